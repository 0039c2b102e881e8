/*
 * Loads three typeface weights from bundled assets on first access through lazy, then reuses each
 * instance. The first access needs SanaApp.instance to be set.
 */
package com.ixridex.a4client.utils

import android.graphics.Typeface
import com.ixridex.a4client.SanaApp

object FontSingleton {
    val regular: Typeface by lazy {
        Typeface.createFromAsset(
            SanaApp.instance.assets,
            "fonts/IRANYekanRegular(FaNum).ttf"
        )
    }

    val bold: Typeface by lazy {
        Typeface.createFromAsset(
            SanaApp.instance.assets,
            "fonts/IRANYekanBold(FaNum).ttf"
        )
    }

    val light: Typeface by lazy {
        Typeface.createFromAsset(
            SanaApp.instance.assets,
            "fonts/IRANYekanLight(FaNum).ttf"
        )
    }
}
