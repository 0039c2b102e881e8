/*
 * A rounded image view that loads images with Picasso, fitted, center-cropped and without fade.
 * loadImage passes results to the caller's Callback through ForwardingCallback, while setImage
 * clears the image when the url is missing. The resource and Uri setters are overridden to load
 * through Picasso as well, and a null Uri is ignored.
 */
package com.ixridex.a4client.ui.common.widget.imageview

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet

import com.makeramen.roundedimageview.RoundedImageView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class SanaRoundImageView(context: Context, attrs: AttributeSet) : RoundedImageView(context,
        attrs
    ) {
    /**
     * A null or empty url never starts a request. Instead callback.onError is called at once with a
     * plain Exception.
     */
    fun loadImage(url: String?, callback: Callback) {
        if (!TextUtils.isEmpty(url)) {
            val request = Picasso.get().load(url!!)
            request.fit()
            request.noFade()
            request.centerCrop()
            request.into(this, ForwardingCallback(callback))
        } else {
            callback.onError(Exception())
        }
    }

    fun setImage(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            val request = Picasso.get().load(url!!)
            request.fit()
            request.noFade()
            request.centerCrop()
            request.into(this, null)
        } else {
            // Calling super keeps the zero id away from the Picasso-based override below.
            super.setImageResource(0)
        }
    }

    override fun setImageResource(url: Int) {
        val request = Picasso.get().load(url)
        request.fit()
        request.noFade()
        request.centerCrop()
        request.into(this, null)
    }

    override fun setImageURI(url: Uri?) {
        // A null Uri leaves the current image in place.
        if (url == null) {
            return
        }
        val request = Picasso.get().load(url)
        request.fit()
        request.noFade()
        request.centerCrop()
        request.into(this, null)
    }

    /**
     * Passes each Picasso result straight to the wrapped callback, and does nothing when that
     * callback is null.
     */
    class ForwardingCallback(private val callback: Callback?) :
        Callback {
        override fun onError(e: Exception) {
            if (callback != null) {
                callback.onError(e)
            }
        }

        override fun onSuccess() {
            if (callback != null) {
                callback.onSuccess()
            }
        }
    }
}
