package helpers

import android.app.Activity
import android.widget.Toast
import files.FileUtils
import utils.ViewUtils

/**
 * Told when Google Play services are missing on the new-address screen: the map step is skipped
 * (NewAddressFragment posts the address directly), and the user is told so.
 */
class PlayServicesErrorHandler(private val activity: Activity) {

    fun handle(fileUtils: FileUtils) {
        ViewUtils.showToast(Toast.LENGTH_LONG, activity, "Google Play services are not available: the address is saved without a map point")
    }
}
