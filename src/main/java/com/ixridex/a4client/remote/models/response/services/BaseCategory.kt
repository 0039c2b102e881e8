/*
 * Gson model of a top-level service category with its title, subtitle, optional image strings,
 * unique tag and the subcategories nested under it.
 */
package com.ixridex.a4client.remote.models.response.services

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, which
 * SubCategory calls for its baseCategory default.
 */
data class BaseCategory(
    @SerializedName("id") @Expose val id: Int = 0,
    @SerializedName("uuid") @Expose val uuid: String = "",
    @SerializedName("title") @Expose var title: String = "",
    @SerializedName("image_web") @Expose val imageWeb: String? = null,
    @SerializedName("image_android") @Expose var imageAndroid: String? = null,
    @SerializedName("subtitle") @Expose val subtitle: String? = null,
    @SerializedName("image") @Expose val image: String? = null,
    @SerializedName("subcategories") @Expose val subCategories:List<SubCategory> = ArrayList(),
    @SerializedName("tag_unique") @Expose val tagUnique:String = ""

) {
}
