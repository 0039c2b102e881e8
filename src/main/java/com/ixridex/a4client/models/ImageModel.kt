package com.ixridex.a4client.models

import android.net.Uri

class ImageModel {
    var uri: Uri? = null
    var id: String? = null
    var isUploaded: Boolean = false
    var isUploading: Boolean = false
    var isFailed: Boolean = false
    var progress: Int = 0

    /**
     * Clears the other two flags and the progress, so only isFailed stays true.
     */
    fun setFailed() {
        this.isUploading = false
        this.isUploaded = false
        this.isFailed = true
        this.progress = 0
    }
}
