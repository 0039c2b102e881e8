/*
 * A circular image view that loads through Picasso, each request fitted to the view,
 * center-cropped, without fade and with the divider colour as placeholder. loadImage and the
 * string setImage load a url and fall back to the man drawable when it is null or empty; the Int
 * setImage loads a resource.
 */
package com.ixridex.a4client.ui.common.widget.imageview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet

import com.ixridex.a4f3client.R

import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import helpers.CoroutineLauncher

class SanaCircleImageView : CircleImageView {
    constructor(context: Context?) : super(context)

    fun loadImage(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            val request = Picasso.get().load(url!!)
            request.fit()
            request.noFade()
            request.placeholder(R.color.divider)
            request.centerCrop()
            // A new CoroutineLauncher is passed as the callback for url loads; the fallback and
            // resource loads pass none.
            request.into(this, CoroutineLauncher())
        } else {
            val request = Picasso.get().load(R.drawable.man)
            request.fit()
            request.noFade()
            request.placeholder(R.color.divider)
            request.centerCrop()
            request.into(this, null)
        }
    }

    fun setImage(url: Int) {
        // Any exception while building or starting the request is caught and ignored.
        try {
            val request = Picasso.get().load(url)
            request.fit()
            request.noFade()
            request.placeholder(R.color.divider)
            request.centerCrop()
            request.into(this, null)
        } catch (e: Exception) {
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /** The url form of [setImage]: loads like [loadImage]. */
    fun setImage(url: String?) = loadImage(url)
}
