package updater

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.models.response.Update
import com.ixridex.a4f3client.R

/**
 * Takes the user to an available update: the update's own address when it has one, else the app's
 * page in a store app.
 */
object UpdateChecker {
    @JvmStatic
    fun check(activity: Activity, update: Update, packageName: String, packageManager: PackageManager) {
        val uri = if (update.url.isNotBlank()) Uri.parse(update.url)
        else Uri.parse("market://details?id=$packageName")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (intent.resolveActivity(packageManager) != null) {
            activity.startActivity(intent)
        } else {
            activity.toast(R.string.web_view_error)
        }
    }
}
