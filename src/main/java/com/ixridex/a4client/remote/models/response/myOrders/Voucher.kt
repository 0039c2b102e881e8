/*
 * Gson model of a voucher: a code plus a discount percentage and a maximum discount, both zero
 * when not set.
 */
package com.ixridex.a4client.remote.models.response.myOrders

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Voucher{
        @SerializedName("discount_percentage") @Expose var discountPercentage:Float = 0f
        @SerializedName("max_discount") @Expose var maxDiscount:Float = 0f
        @SerializedName("code") @Expose var code:String = ""
    }
