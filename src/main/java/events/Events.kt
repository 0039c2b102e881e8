package events

import androidx.lifecycle.Observer
import com.ixridex.a4client.events.AcceptQuoteEvent
import com.ixridex.a4client.events.GoToNextPageEvent
import com.ixridex.a4client.events.ShowCafebazaarRatingEvent
import com.ixridex.a4client.events.ShowInviteDialogEvent
import com.ixridex.a4client.ui.Event

// Bus events of the later screens that are the app's events under another name.

/** Accept this quote (the order detail's quote list handles it). */
typealias QuoteAcceptedEvent = AcceptQuoteEvent

/** Go on to the next step (sticky, posted after logging in). */
typealias NextStepEvent = GoToNextPageEvent

/** Offer the invite-a-friend dialog. */
typealias InviteEvent = ShowInviteDialogEvent

/** Ask for a rating on Cafebazaar. */
typealias RateCafeBazaarEvent = ShowCafebazaarRatingEvent

/** Ask for a store rating after a five-star score. */
class RateFiveStarEvent

/** Ask for a rating on Myket. */
class RateMyketEvent

/** The order chat was closed. */
class ChatClosedEvent

/** Asks the screen named [target] to close. */
class NavigationEvent(val target: String)

/**
 * Observes LiveData of one-time events: [handler] gets each content once. [id] names the
 * observer for its owner.
 */
class EventObserver<T>(private val handler: (T) -> Unit, val id: Int = 0) : Observer<Event<T>> {
    override fun onChanged(value: Event<T>) {
        value.getContentIfNotHandled()?.let(handler)
    }
}
