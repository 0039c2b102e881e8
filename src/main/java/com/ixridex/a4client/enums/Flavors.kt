/*
 * Eight lowercase constants; valueOf lookups against them are case-sensitive.
 */
package com.ixridex.a4client.enums

enum class Flavors {
    production,
    productionMashhad, productionIsfhan,
    staging, cafebazaar,
    play, myket, direct;
}
