package callbacks

import android.view.View
import com.ixridex.a4client.remote.models.response.Quote

/**
 * What the pro's profile screen offers its parts.
 */
object AcharProfileCallbacks {
    interface QuoteAcceptListener {
        /** The user accepted this pro's quote from the profile. */
        fun onQuoteAccepted(quote: Quote)

        /** A view of the screen by id, looked up once. */
        fun getCachedView(id: Int): View?
    }
}
