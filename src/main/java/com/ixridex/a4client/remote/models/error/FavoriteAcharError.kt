/*
 * Adds the list of messages read from the achar key. It is stored in a field named detail and is
 * empty when the key is absent.
 */
package com.ixridex.a4client.remote.models.error

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.BaseResponse

class FavoriteAcharError : BaseResponse() {
    @Expose
    @SerializedName("achar")
    var detail: List<String> = arrayListOf()
}
