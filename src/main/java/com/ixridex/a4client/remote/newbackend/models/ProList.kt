/*
 * Holds pros parsed from the achars JSON array: biography, approval and availability flags, lead
 * limit, phone and working-since value.
 */
package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ProList(

    @SerializedName("achars") @Expose
    val achars: List<Achar>
) {
    data class Achar(

        @SerializedName("biography") @Expose
        val biography: String,

        @SerializedName("is_approved") @Expose
        val isApproved: Boolean,

        @SerializedName("is_available") @Expose
        val isAvailable: Boolean,

        @SerializedName("max_leads") @Expose
        val maxLeads: Int,

        @SerializedName("phone") @Expose
        val phone: String,

        @SerializedName("working_since") @Expose
        val workingSince: Any
    )
}
