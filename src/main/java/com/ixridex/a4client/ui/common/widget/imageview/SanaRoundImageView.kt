package com.ixridex.a4client.ui.common.widget.imageview

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet

import com.makeramen.roundedimageview.RoundedImageView

import oc.e_2
import oc.s_2
import oc.w_2

class SanaRoundImageView(context: Context, attrs: AttributeSet) : RoundedImageView(context,
        attrs
    ) {
    /**
     * A null or empty url never starts a request. Instead callback.b is called at once with a
     * plain Exception.
     */
    fun loadImage(url: String?, callback: e_2) {
        if (!TextUtils.isEmpty(url)) {
            val request = s_2.d().f(url!!)
            request.d = true
            request.c = true
            request.b.e = true
            request.b(this, ForwardingCallback(callback))
        } else {
            callback.b(Exception())
        }
    }

    fun setImage(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            val request = s_2.d().f(url!!)
            request.d = true
            request.c = true
            request.b.e = true
            request.b(this, null)
        } else {
            // super is called because the override below would start a request for resource 0.
            super.setImageResource(0)
        }
    }

    override fun setImageResource(url: Int) {
        val request = s_2.d().e(url)
        request.d = true
        request.c = true
        request.b.e = true
        request.b(this, null)
    }

    override fun setImageURI(url: Uri?) {
        // A null uri leaves the current image unchanged.
        if (url == null) {
            return
        }
        val request = w_2(s_2.d(), url, 0)
        request.d = true
        request.c = true
        request.b.e = true
        request.b(this, null)
    }

    /**
     * Takes a nullable callback and forwards each call only when one is present.
     */
    class ForwardingCallback(private val callback: e_2?) :
        e_2 {
        override fun b(e: Exception) {
            if (callback != null) {
                callback.b(e)
            }
        }

        override fun c() {
            if (callback != null) {
                callback.c()
            }
        }
    }
}
