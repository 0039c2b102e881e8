package events

import com.ixridex.a4client.remote.models.response.Quote

/**
 * Posted when a pro's profile closes with a quote chosen (or null).
 */
class QuoteResultEvent(val quote: Quote?)
