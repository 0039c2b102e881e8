/*
 * Gson request body with no inputs: every instance serializes the same constant os and role
 * values, and the property rol goes out as role.
 */
package com.ixridex.a4client.remote.models.body

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("MemberVisibilityCanBePrivate")
class ForceUpdateBody {

    @SerializedName("os")
    @Expose
    private val os: String = "android"

    @SerializedName("role")
    @Expose
    private val rol: String = "karfarma"
}
