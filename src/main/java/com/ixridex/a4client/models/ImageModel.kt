package com.ixridex.a4client.models

import android.net.Uri

class ImageModel {
    var uri: Uri? = null
    var id: String? = null
    var isUploaded: Boolean = false
    var isUploading: Boolean = false
    var isFailed: Boolean = false
    var progress: Int = 0
    /** The uploaded picture's address on the server (the rating screen's comment images). */
    var url: String? = null
    /** A failed upload offers a retry. */
    var canRetry: Boolean
        get() = isFailed
        set(value) { isFailed = value }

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
