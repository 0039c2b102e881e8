/*
 * Models one category entry read by Gson; it extends BaseResponse, so it can be passed wherever
 * that base type is expected.
 */
package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.BaseResponse

data class CategoriesResponse(
    @SerializedName("banner")
    @Expose
    val banner: Any,
    @SerializedName("detail")
    @Expose
    val detail: String,
    @SerializedName("id")
    @Expose
    val id: String,
    @SerializedName("image")
    @Expose
    val image: String,
    @SerializedName("order")
    @Expose
    val order: Int,
    @SerializedName("title")
    @Expose
    val title: String
) : BaseResponse()
