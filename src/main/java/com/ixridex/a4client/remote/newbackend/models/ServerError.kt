/*
 * Gson model of an error response built on BaseResponse, with lists of messages under phone, code,
 * picture and contract, plus a detail string.
 */
package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.BaseResponse

open class ServerError : BaseResponse() {
    /**
     * The lists start empty, so when the no-argument constructor builds the object, a key missing
     * from the JSON leaves an empty list rather than null.
     */
    @Expose
    @SerializedName("phone")
    val phone: List<String> = ArrayList()

    @Expose
    @SerializedName("code")
    val code: List<String> = ArrayList()

    @Expose
    @SerializedName("picture")
    val picture: List<String> = ArrayList()

    @Expose
    @SerializedName("contract")
    val contract: List<String> = ArrayList()

    @Expose
    @SerializedName("detail")
    var detail = ""
}
