/*
 * Gson request body holding one mutable gift code, sent as gift_code.
 */
package com.ixridex.a4client.remote.models.body

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GiftBody (
    @SerializedName("gift_code")
    @Expose
    var giftCode:String
)
