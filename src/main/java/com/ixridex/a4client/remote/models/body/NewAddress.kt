/*
 * Mutable Gson model for an address with coordinates, contact phones, a region and recipient name
 * fields. Every property has a default, so it can be built empty and filled in field by field.
 */
package com.ixridex.a4client.remote.models.body

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode and copy cover all ten properties. lat and lng stay null until
 * set, and regionId is serialized as region.
 */
data class NewAddress(

    @SerializedName("id")
    @Expose
    var id: Int = 0,

    @SerializedName("address")
    @Expose
    var address: String = "",

    @SerializedName("lat")
    @Expose
    var lat: Double? = null,

    @SerializedName("lng")
    @Expose
    var lng: Double? = null,

    @SerializedName("coordinate_mobile")
    @Expose
    var coordinateMobile: String? = null,

    @SerializedName("coordinate_phone_number")
    @Expose
    var coordinatePhoneNumber: String = "",

    @SerializedName("region")
    @Expose
    var regionId: Int = 0,

    @SerializedName("last_name")
    @Expose
    var lastName: String? = null,

    @SerializedName("first_name")
    @Expose
    var firstName: String? = null,

    @SerializedName("gender")
    @Expose
    var gender: String? = null
)
