/*
 * Error body that adds a nullable detail text, read from the detail key, to the inherited
 * BaseResponse fields.
 */
package com.ixridex.a4client.remote.models.error

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.BaseResponse

class QuestionnaireError : BaseResponse() {
    @SerializedName("detail")
    @Expose
    var detail: String? = null
}
