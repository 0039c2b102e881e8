/*
 * Carries one read-only, non-null name string fixed at construction.
 */
package com.ixridex.a4client.events

class FinishActivityEvent(val name: String)
