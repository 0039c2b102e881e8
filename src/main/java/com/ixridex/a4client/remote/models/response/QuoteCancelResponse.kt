/*
 * One quote entry with an id, a price, selection and visibility flags, and two texts. The id,
 * price, select and visible fields have private setters, so outside Kotlin code can only read
 * them, while Gson still writes their fields by reflection.
 */
package com.ixridex.a4client.remote.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class QuoteCancelResponse {
    @SerializedName("id")
    @Expose
    var id: Int = 0
        private set

    @SerializedName("price")
    @Expose
    var price: Int = 0
        private set

    @SerializedName("select")
    @Expose
    var select: Boolean = false
        private set

    @SerializedName("description")
    @Expose
    val description: String = ""

    @SerializedName("detail")
    @Expose
    val detail: String = ""

    @SerializedName("visible")
    @Expose
    var visible: Boolean = false
        private set

}
