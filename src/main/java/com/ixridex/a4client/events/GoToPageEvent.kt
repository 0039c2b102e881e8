/*
 * Carries a page index and an optional subPage that is null when absent.
 */
package com.ixridex.a4client.events

class GoToPageEvent(val page: Int, val subPage: Int?)
