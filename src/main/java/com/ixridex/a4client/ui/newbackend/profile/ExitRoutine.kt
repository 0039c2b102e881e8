package com.ixridex.a4client.ui.newbackend.profile

import android.content.Intent
import androidx.fragment.app.Fragment
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.ui.home.HomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * After log-out (the preferences are already cleared) the home screen starts afresh in a new
 * task; with no token it opens the log-in screen.
 */
suspend fun onExitRoutine(fragment: Fragment) = withContext(Dispatchers.Main) {
    val context = fragment.activity ?: SanaApp.getInstance()
    context.startActivity(
        Intent(context, HomeActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    )
}
