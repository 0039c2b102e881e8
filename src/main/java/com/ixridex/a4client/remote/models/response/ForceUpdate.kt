/*
 * Holds a support phone number and the splash promo text, title and image value, each defaulting
 * to an empty string when its key is absent.
 */
package com.ixridex.a4client.remote.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ForceUpdate {
    @SerializedName("support_phone_number")
    @Expose
    var supportPhoneNumber: String = ""

    @SerializedName("splash_promo_text")
    @Expose
    var splashPromoText: String = ""

    @SerializedName("splash_promo_title")
    @Expose
    var splashPromoTitle: String = ""

    @SerializedName("splash_promo_img")
    @Expose
    var splashPromoImg: String = ""
}
