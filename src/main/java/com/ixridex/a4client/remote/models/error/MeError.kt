/*
 * Adds the detail text as a nullable error, plus an id that stays 0 when the JSON lacks it.
 */
package com.ixridex.a4client.remote.models.error

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.BaseResponse

class MeError : BaseResponse() {
    @Expose
    @SerializedName("detail")
    var error: String? = null

    @Expose
    @SerializedName("id")
    var id: Int = 0
}
