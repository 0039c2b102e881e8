package x9

import com.ixridex.a4client.events.RefreshOrdersListEvent

/** A push about an order came: the order lists reload. */
typealias OrderNotifiedEvent = RefreshOrdersListEvent

/** The stored message inbox changed. */
class InboxUpdatedEvent
