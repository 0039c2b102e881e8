/*
 * Opens a fixed profile page through a view intent pinned to the Instagram app.
 */
package com.ixridex.a4client.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object Instagram {
    fun goToAcharehPage(context: Context?) {
        val uri: Uri = Uri.parse("https://www.instagram.com/example.official/")
        val likeIng = Intent(Intent.ACTION_VIEW, uri)
        likeIng.setPackage("com.instagram.android")
        // If that app is missing, the launch throws and nothing opens.
        try {
            context?.startActivity(likeIng)
        } catch (e: Exception) {
        }
    }
}
