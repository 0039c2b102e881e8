package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The home screen: its service groups and base categories.
 */
data class HomeData2(
    @SerializedName("service_groups") @Expose val serviceGroups: List<ServiceGroup>,
    @SerializedName("base_categories") @Expose val categories: List<CategoriesResponse>
)
