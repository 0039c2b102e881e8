/*
 * A base activity that wraps its context with the user's stored language and toggles a full-screen
 * progress overlay.
 */
package com.ixridex.a4client.ui.activities

import android.content.Context
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.getColorEx
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.utils.LocaleUtil
import com.ixridex.a4client.utils.PrefUtil

abstract class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        // attachBaseContext runs before onCreate, so every resource the activity loads uses the
        // locale from PrefUtil.lanquage.
        super.attachBaseContext(LocaleUtil.setLocale(newBase, PrefUtil.lanquage))
    }

    /**
     * The safe calls make this a no-op on layouts without progressViewDimBack; semiTransparent
     * picks the dim colour or the transparent one.
     */
    fun showFullProgress(show: Boolean, semiTransparent: Boolean = true) {
        findViewById<FrameLayout>(R.id.progressViewDimBack)?.showGone(show)
        findViewById<FrameLayout>(R.id.progressViewDimBack)?.setBackgroundColor(
            getColorEx(if (semiTransparent) R.color.dim else R.color.transparent)
        )
    }
}
