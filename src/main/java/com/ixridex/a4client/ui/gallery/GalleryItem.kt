package com.ixridex.a4client.ui.gallery

/**
 * One picture of the full-screen gallery: its image and the link it came from.
 */
class GalleryItem(val image: Image? = null, val url: String? = null) {
    class Image(val url: String?)
}
