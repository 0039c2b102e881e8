/*
 * Gson request body carrying an amount and a redirect URL as strings, plus a constant user_device
 * value of android.
 */
package com.ixridex.a4client.remote.models.body

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("MemberVisibilityCanBePrivate")
class PaymentBody (
    @SerializedName("amount")
    @Expose
    private val amount:String,
    @SerializedName("redirect_url")
    @Expose
    private val redirectUrl:String){

    @SerializedName("user_device")
    @Expose
    private val user_device = "android"
}
