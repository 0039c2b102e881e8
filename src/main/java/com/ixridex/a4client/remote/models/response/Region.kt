/*
 * Gson-mapped region record with city, numeric id, optional coordinates, display name, priority,
 * state and a visibility flag, plus a local selection flag that is kept outside the constructor.
 */
package com.ixridex.a4client.remote.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Region(
    @SerializedName("city")
    @Expose
    val city: String,
    @SerializedName("id")
    @Expose
    val id: Int,
    @SerializedName("location")
    @Expose
    val location: Location?,
    @SerializedName("name")
    @Expose
    val name: String,
    @SerializedName("priority")
    @Expose
    val priority: Int,
    @SerializedName("state")
    @Expose
    val state: String,
    @SerializedName("visible")
    @Expose
    val visible: Boolean
) {
    /**
     * Location is nullable on Region, so a region may arrive without coordinates.
     */
    data class Location(
        @SerializedName("lat")
        @Expose
        val lat: Double,
        @SerializedName("lng")
        @Expose
        val lng: Double
    )

    /**
     * Declared in the body, so data-class equals, hashCode and copy ignore it, and a copied region
     * starts unselected.
     */
    var selected = false
    override fun toString(): String {
        // For example, city "X" and name "Y" render as "X Y".
        return "$city $name"
    }
}
