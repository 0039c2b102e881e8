package ia

import va.NotificationItem

/**
 * The push messages kept for the messages screen, stored as JSON in AppPreferences (inbox).
 */
class NotificationInbox {
    val items: MutableList<NotificationItem> = mutableListOf()
}
