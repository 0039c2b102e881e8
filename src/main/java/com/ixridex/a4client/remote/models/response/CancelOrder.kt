/*
 * Cancel-order reply that adds a nullable detail text, read from the detail key, to the
 * BaseResponse fields.
 */
package com.ixridex.a4client.remote.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.BaseResponse

class CancelOrder : BaseResponse() {
    @SerializedName("detail")
    @Expose
    var detail: String? = null
}
