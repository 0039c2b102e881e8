/*
 * Adds a detail message to BaseResponse. It stays an empty string when the JSON has no detail key.
 */
package com.ixridex.a4client.remote.models.error

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.BaseResponse

class ForceUpdateError : BaseResponse() {
    @Expose
    @SerializedName("detail")
    var detail = ""
}
