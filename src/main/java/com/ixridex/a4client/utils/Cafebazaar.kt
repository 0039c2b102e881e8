/*
 * Opens the rating page for this app in the Cafebazaar store app and reports whether the launch
 * went through.
 */
package com.ixridex.a4client.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.ixridex.a4client.extensions.toast

object Cafebazaar {
    fun showRating(context: Context?): Boolean {
        try {
            var intent = Intent(Intent.ACTION_EDIT);
            intent.setData(Uri.parse("bazaar://details?id=${context?.packageName}"));
            intent.setPackage("com.farsitel.bazaar");
            context?.startActivity(intent);
            return true;
        } catch (e: Exception) {
            context?.toast("کافه‌بازار در دستگاه شما نصب نمی‌باشد!")
            e.printStackTrace();
            return false;
        }
    }
}
