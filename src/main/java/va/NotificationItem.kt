package va

/**
 * One push message of the inbox: its texts, an optional image and link, and when it expires
 * ("yyyy-MM-dd HH:mm" as the push sends it).
 */
data class NotificationItem(
    val title: String,
    val body: String,
    val image: String?,
    val link: String?,
    val expireDate: String
)
