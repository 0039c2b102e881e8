/*
 * Request body with a user's first and last name under snake_case JSON keys and a phone that
 * defaults to an empty string.
 */
package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UserBody(
        @Expose @SerializedName("first_name") var firstName: String,
        @Expose @SerializedName("last_name") var lastName: String,
        @Expose @SerializedName("phone") val phone: String = ""
)
