/*
 * One category entry that ties an id to a base category name, an optional sub category and a
 * display title.
 */
package com.ixridex.a4client.remote.models.response.achar

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BaseAndSub {
    @SerializedName("id")
    @Expose
    var id = 0

    /**
     * Nullable, while baseCategory and title fall back to empty strings.
     */
    @SerializedName("sub_category")
    @Expose
    var subCategory: String? = null

    @SerializedName("base_category")
    @Expose
    var baseCategory: String = ""

    @SerializedName("title")
    @Expose
    var title: String = ""
}
