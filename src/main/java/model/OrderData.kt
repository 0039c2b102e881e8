package model

import com.google.gson.annotations.SerializedName

/**
 * An order as the invite screen (ShareAcharToFriend) reads it from its "orderKEY" extra: the
 * order's items, each with its picture, and the invite's title and message.
 */
class OrderData(
    @SerializedName("items")
    val items: List<Item> = emptyList(),
    @SerializedName("invite_title")
    val inviteTitle: String? = null,
    @SerializedName("invite_message")
    val inviteMessage: String? = null
) {
    class Item(
        @SerializedName("image_url")
        val imageUrl: String? = null
    )
}
