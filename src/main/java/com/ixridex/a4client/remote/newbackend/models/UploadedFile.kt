package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A file kept on the server (a rating comment's picture): its id and the address it is read from,
 * which is also the address that deletes it.
 */
data class UploadedFile(
    @Expose
    @SerializedName("id")
    val id: String,
    @Expose
    @SerializedName("url")
    val url: String
)
