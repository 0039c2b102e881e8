/*
 * Carries a mutable Quote; a plain class, so instances compare by identity.
 */
package com.ixridex.a4client.events

import com.ixridex.a4client.remote.models.response.Quote

class AcceptQuoteEvent(var quote: Quote)
