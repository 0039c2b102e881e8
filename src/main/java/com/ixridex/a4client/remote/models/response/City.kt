/*
 * Describes a city with its id, state number, local and English names and a visibility flag, as
 * parsed from JSON. Unlike the other fields, pkey carries no serialization annotations and
 * defaults to 0.
 */
package com.ixridex.a4client.remote.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class City(
    val pkey: Int = 0,

    @SerializedName("id")
    @Expose
    val id: Int,

    @SerializedName("state")
    @Expose
    val state: Int,

    @SerializedName("name")
    @Expose
    val name: String,

    @SerializedName("english_name")
    @Expose
    val englishName: String,

    @SerializedName("visible")
    @Expose
    val isVisible: Boolean
)
