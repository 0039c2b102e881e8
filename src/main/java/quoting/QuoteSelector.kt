package quoting

import com.ixridex.a4client.remote.models.response.Quote

/**
 * The screen a pro's profile reports the chosen quote to (null when none was chosen).
 */
object QuoteSelector {
    interface Listener {
        fun onQuoteResult(request: Quote?)
    }
}
