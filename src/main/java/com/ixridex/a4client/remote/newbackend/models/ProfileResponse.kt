/*
 * Carries a user profile: nested user data, optional gender, birth date and avatar.
 */
package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ProfileResponse(
    val pkey: Int = 0,

    @SerializedName("user") @Expose
    val user: UserBody,

    @SerializedName("gender") @Expose
    val gender: String?,

    @SerializedName("birth_date") @Expose
    val birthDate: String?,

    @SerializedName("avatar") @Expose
    val avatar: String? = null
)
