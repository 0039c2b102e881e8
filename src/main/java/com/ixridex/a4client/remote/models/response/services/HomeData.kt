/*
 * Gson model of home data that pairs a service groups object with a list of category responses
 * from the newbackend models.
 */
package com.ixridex.a4client.remote.models.response.services

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.newbackend.models.CategoriesResponse
import com.ixridex.a4client.remote.newbackend.models.ServiceGroupResponse

data class HomeData(
    @SerializedName("service_groups") @Expose var serviceGroups: ServiceGroupResponse,
    @SerializedName("base_categories") @Expose var categories: List<CategoriesResponse> = ArrayList()
) {
}
