/*
 * Gson model of a subcategory's display and pricing fields, with its parent base category embedded
 * as a full object and two tag strings.
 */
package com.ixridex.a4client.remote.models.response.services

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SubCategory {
    @SerializedName("id") @Expose var id: Int = 0
    @SerializedName("uuid") @Expose val uuid: String = ""
    @SerializedName("title") @Expose var title: String = ""
    @SerializedName("banner") @Expose var banner: String = ""
    @SerializedName("image") @Expose var image: String? = null
    @SerializedName("price") @Expose var price: Int = 0
    /**
     * Defaults to an empty BaseCategory, whose subCategories may again hold SubCategory objects,
     * so the JSON can nest these two types inside each other.
     */
    @SerializedName("base_category") @Expose var baseCategory: BaseCategory = BaseCategory()
    @SerializedName("hour_base") @Expose var hourBase: Boolean = false
    @SerializedName("campaign_text") @Expose var campaignText: String = ""
    @SerializedName("base_tag_unique") @Expose var baseTagUnique:String = ""
    @SerializedName("tag_unique") @Expose var tagUnique:String = ""
}
