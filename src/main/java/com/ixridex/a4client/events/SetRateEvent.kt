/*
 * Carries one mutable Int rate, stored exactly as given at construction.
 */
package com.ixridex.a4client.events

class SetRateEvent(var rate: Int)
