/*
 * User record read from JSON that extends BaseResponse and can check whether both name parts are
 * filled in.
 */
package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.BaseResponse

data class UserResponse(
        @Expose @SerializedName("id") val id: String,
        @Expose @SerializedName("phone") val phone: String,
        @Expose @SerializedName("first_name") val firstName: String,
        @Expose @SerializedName("last_name") val lastName: String,
        @Expose @SerializedName("email") val email: String
): BaseResponse() {
        /**
         * True only when both names contain a non-whitespace character, so a first name "Ann" with
         * a last name " " gives false.
         */
        fun hasName(): Boolean {
                return firstName.isNotBlank() && lastName.isNotBlank()
        }
}
