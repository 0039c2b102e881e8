/*
 * Gson request body carrying one city id under the key city_id.
 */
package com.ixridex.a4client.remote.models.body

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DefaultCity(
    @Expose
    @SerializedName("city_id")
    private val cityId: Int)
