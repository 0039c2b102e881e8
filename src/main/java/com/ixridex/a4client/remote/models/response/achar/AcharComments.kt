/*
 * Holds one page of comments as Gson decodes it from a paged list response. The counts and the
 * next and previous markers sit beside the results, which become Comment objects. Each Comment
 * links its text and creation time to an order.
 */
package com.ixridex.a4client.remote.models.response.achar

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder

class AcharComments {
    @SerializedName("recordsFiltered")
    @Expose
    var recordsFiltered: Int? = null

    /**
     * Typed Any? so Gson keeps whatever JSON value arrives here without converting it, and next is
     * handled the same way.
     */
    @SerializedName("next")
    @Expose
    var next: Any? = null

    @SerializedName("recordsTotal")
    @Expose
    var recordsTotal = 0

    @SerializedName("previous")
    @Expose
    var previous: Any? = null

    @SerializedName("results")
    @Expose
    var comments: List<Comment> = ArrayList()

    /**
     * As an inner class, each Comment needs an enclosing AcharComments instance when Kotlin code
     * creates one.
     */
    inner class Comment(content: String? = null, myOrder: MyOrder? = null, dateTimeCreate: String? = null) {
        @SerializedName("datetime_create")
        @Expose
        var dateTimeCreate: String? = dateTimeCreate

        @SerializedName("content")
        @Expose
        var content: String? = content

        @SerializedName("order")
        @Expose
        var myOrder: MyOrder? = myOrder
    }
}
