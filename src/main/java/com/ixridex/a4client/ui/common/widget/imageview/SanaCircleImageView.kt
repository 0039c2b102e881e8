package com.ixridex.a4client.ui.common.widget.imageview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet

import com.ixridex.a4f3client.R

import oc.s_2

import pc.a_2

import helpers.CoroutineLauncher

class SanaCircleImageView : a_2 {
    constructor(context: Context?) : super(context)

    /**
     * A null or empty url loads R.drawable.man instead. Only url loads pass a CoroutineLauncher as
     * the second argument.
     */
    fun loadImage(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            val request = s_2.d().f(url!!)
            request.d = true
            request.c = true
            request.e = R.color.divider
            request.b.e = true
            request.b(this, CoroutineLauncher())
        } else {
            val request = s_2.d().e(R.drawable.man)
            request.d = true
            request.c = true
            request.e = R.color.divider
            request.b.e = true
            request.b(this, null)
        }
    }

    /**
     * Any exception while building or starting the request is swallowed, and the current image
     * stays.
     */
    fun setImage(url: Int) {
        try {
            val request = s_2.d().e(url)
            request.d = true
            request.c = true
            request.e = R.color.divider
            request.b.e = true
            request.b(this, null)
        } catch (e: Exception) {
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
