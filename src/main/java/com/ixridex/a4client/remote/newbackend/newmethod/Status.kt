/*
 * Three states, SUCCESS, ERROR and LOADING, with no fields or methods.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
