/*
 * Gson model of a search response that keeps matching base categories and subcategories in two
 * separate lists.
 */
package com.ixridex.a4client.remote.models.response.search

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.models.response.services.BaseCategory
import com.ixridex.a4client.remote.models.response.services.SubCategory

class SearchResult {
    /**
     * Both lists are mutable and start empty, so callers can add or drop results in place.
     */
    @SerializedName("base_categories")@Expose var baseCats:MutableList<BaseCategory> = ArrayList()
    @SerializedName("sub_categories")@Expose var subCats:MutableList<SubCategory> = ArrayList()
}
