package com.ixridex.a4client.ui.common.widget.imageview

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import oc.s_2
import oc.w_2

class SanaImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(
    context, attrs
) {
    /**
     * A null or empty url clears the image through the base class, not through the override below.
     */
    fun setImage(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            val request = s_2.d().f(url!!)
            request.d = true
            request.c = true
            request.b.e = true
            request.b(this, null)
        } else {
            super.setImageResource(0)
        }
    }

    /**
     * Overridden so resource ids go through the same request path as urls.
     */
    override fun setImageResource(url: Int) {
        val request = s_2.d().e(url)
        request.d = true
        request.c = true
        request.b.e = true
        request.b(this, null)
    }

    override fun setImageURI(url: Uri?) {
        val request = w_2(s_2.d(), url, 0)
        request.d = true
        request.c = true
        request.b.e = true
        request.b(this, null)
    }
}
