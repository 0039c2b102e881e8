/*
 * Names positional digit groups, from ones up to thousands.
 */
package com.ixridex.a4client.utils

enum class DigitGroup {
    Ones, Teens, Tens, Hundreds, Thousands
}
