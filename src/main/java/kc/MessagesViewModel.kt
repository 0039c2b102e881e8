package kc

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.ixridex.a4client.remote.models.response.City
import com.ixridex.a4client.ui.home.HomeActivity
import ia.NotificationInbox
import json.JsonConfig
import prefs.AppPreferences
import va.NotificationItem

/**
 * The messages screen's state: the inbox the push service keeps, and the in-app links of its
 * messages, which the home screen opens through its deep links.
 */
class MessagesViewModel(application: Application) : AndroidViewModel(application) {

    /** The last link handed to the home screen. */
    val message = MutableLiveData<String?>()

    /** The inbox as stored. */
    val messages = MutableLiveData<List<NotificationItem>>(inbox())

    /** The city that order links without one are placed in, when known. */
    val order = MutableLiveData<City?>()

    suspend fun loadService(serviceId: String) {
        open("https://a4/service?id=${Uri.encode(serviceId)}")
    }

    suspend fun loadSubCategory(cityId: Int, categoryUUID: String, task: String?) {
        val link = StringBuilder("https://a4/sub?id=").append(Uri.encode(categoryUUID))
        task?.let { link.append("&title=").append(Uri.encode(it)) }
        if (cityId != 0) link.append("&city=").append(cityId)
        open(link.toString())
    }

    private fun open(link: String) {
        val context = getApplication<Application>()
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(link), context, HomeActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        )
        message.postValue(link)
    }

    companion object {
        /** The stored inbox, newest first. */
        fun inbox(): List<NotificationItem> =
            JsonConfig.gson.fromJson(AppPreferences.getInboxJson(), NotificationInbox::class.java)
                ?.items?.reversed() ?: emptyList()
    }
}
