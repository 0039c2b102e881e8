/*
 * An image view whose url, resource and Uri setters all load through Picasso, fitting the image to
 * the view's measured size, center-cropping and skipping the fade. A null or empty url never
 * starts a request and clears the image instead.
 */
package com.ixridex.a4client.ui.common.widget.imageview

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class SanaImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(
    context, attrs
) {
    fun setImage(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            val request = Picasso.get().load(url!!)
            request.fit()
            request.noFade()
            request.centerCrop()
            request.into(this, null)
        } else {
            // Calling super lets the zero id clear the drawable directly rather than going through
            // the Picasso-based override below.
            super.setImageResource(0)
        }
    }

    /**
     * As setImage(url), telling the callback when the image is in place or failed; a null or empty
     * url counts as failed.
     */
    fun setImage(url: String?, callback: Callback?) {
        if (!TextUtils.isEmpty(url)) {
            val request = Picasso.get().load(url!!)
            request.fit()
            request.noFade()
            request.centerCrop()
            request.into(this, callback)
        } else {
            super.setImageResource(0)
            callback?.onError(IllegalArgumentException("no image url"))
        }
    }

    /**
     * Because this is overridden, every setImageResource call on the view, not only those from app
     * code, becomes an asynchronous Picasso load.
     */
    override fun setImageResource(url: Int) {
        val request = Picasso.get().load(url)
        request.fit()
        request.noFade()
        request.centerCrop()
        request.into(this, null)
    }

    override fun setImageURI(url: Uri?) {
        val request = Picasso.get().load(url)
        request.fit()
        request.noFade()
        request.centerCrop()
        request.into(this, null)
    }
}
