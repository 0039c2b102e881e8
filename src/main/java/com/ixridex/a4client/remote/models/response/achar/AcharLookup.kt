/*
 * Groups a profile's extra details, namely prices, portfolios, social and external links, and
 * badges, as Gson decodes them from the "lookup" object.
 */
package com.ixridex.a4client.remote.models.response.achar

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.models.response.achar.portfolio.Portfolio
import com.ixridex.a4client.remote.models.response.achar.price.Price
import com.ixridex.a4client.remote.newbackend.models.Badge

class AcharLookup {
    @SerializedName("pricing")
    @Expose
    var prices: List<Price>? = null

    @SerializedName("portfolios")
    @Expose
    var portfolios: List<Portfolio>? = null

    /**
     * Stored exactly as sent, with no link or prefix added.
     */
    @SerializedName("instagram")
    @Expose
    var instagramId: String? = null

    @SerializedName("external_link")
    @Expose
    var externalLink: String? = null

    /**
     * Declared val, yet Gson writes it by reflection, and the list starts empty when the key is
     * absent.
     */
    @SerializedName("badges")
    @Expose
    val badges: List<Badge>? = ArrayList()
}
