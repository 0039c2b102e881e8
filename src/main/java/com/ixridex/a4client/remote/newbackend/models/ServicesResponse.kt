/*
 * Holds one page of a paged service listing read from JSON: the total count, the next and previous
 * page references, and the "results" array as nested Service entries.
 */
package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * previous is typed Any, so its runtime type follows whatever JSON value arrives in it.
 */
data class ServicesResponse(
        @Expose @SerializedName("count") val count: Int,
        @Expose @SerializedName("next") val next: String,
        @Expose @SerializedName("previous") val previous: Any,
        @Expose @SerializedName("results") val services: List<Service>) {

    /**
     * Only id is non-nullable; newWorkFlow defaults to null when a Service is built in Kotlin, so
     * null must be handled apart from false.
     */
    data class Service(
            @Expose @SerializedName("agreement") val agreement: String?,
            @Expose @SerializedName("created") val created: String?,
            @Expose @SerializedName("description") val description: String?,
            @Expose @SerializedName("detail") val detail: String?,
            @Expose @SerializedName("help") val help: String?,
            @Expose @SerializedName("id") val id: String,
            @Expose @SerializedName("image") val image: String?,
            @Expose @SerializedName("pricing") val pricing: String?,
            @Expose @SerializedName("slug") val slug: String?,
            @Expose @SerializedName("title") val title: String?,
            @Expose @SerializedName("updated") val updated: String?,
            @Expose @SerializedName("campaign_notice") val campaignNotice: String?,
            @Expose @SerializedName("new_work_flow") val newWorkFlow: Boolean? = null
    )
}
