package prefs

import android.content.Context
import android.content.SharedPreferences
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.utils.PrefUtil

/**
 * The app's settings under the names the later screens use. They live in the same "MyPrefs" file
 * as [PrefUtil], and where a value is one PrefUtil already keeps (token, language, push token,
 * base address) PrefUtil is asked.
 */
object AppPreferences {

    val prefs: SharedPreferences
        get() = SanaApp.getInstance().getSharedPreferences(prefsKey, Context.MODE_PRIVATE)

    val preferences: SharedPreferences
        get() = prefs

    val editor: SharedPreferences.Editor
        get() = prefs.edit()

    fun editor(): SharedPreferences.Editor = prefs.edit()

    /**
     * The user's access token, the same one PrefUtil keeps as "auth"; null when nobody is logged in.
     */
    var token: String?
        @JvmName("token") get() = PrefUtil.getAuth()
        @JvmName("token") set(value) = PrefUtil.setAuth(value)

    val accessToken: String?
        get() = token

    fun getToken(): String? = token

    fun getUserToken(): String? = token

    var userId: String?
        get() = prefs.getString(userIdKey, null)
        set(value) = editor().putString(userIdKey, value).apply()

    /**
     * The logged-in user, known by id or, before the profile was read, by token; null when logged out.
     */
    fun getUser(): String? = userId ?: token

    fun hasCredentials(): Boolean = token != null || userId != null

    /**
     * False only until the first start of a fresh install has run ([setFirstLaunch]); credentials
     * found then (restored from an old install) are cleared by SanaApp.
     */
    fun isDataCleared(): Boolean = !prefs.getBoolean(firstLaunchKey, true)

    fun setFirstLaunch(firstLaunch: Boolean) {
        editor().putBoolean(firstLaunchKey, firstLaunch).apply()
    }

    fun isCrashReportingEnabled(): Boolean = prefs.getBoolean(crashReportingKey, false)

    fun setCrashReportingEnabled(enabled: Boolean) {
        editor().putBoolean(crashReportingKey, enabled).apply()
    }

    fun getLanguage(): String = PrefUtil.getLanquage()

    fun getFcmToken(): String? = PrefUtil.getFirebaseToken()

    fun setFcmToken(token: String?) = PrefUtil.setFirebaseToken(token)

    /**
     * The push messages inbox as JSON; null before the first message.
     */
    fun getInboxJson(): String? = prefs.getString(inboxKey, null)

    fun setInboxJson(json: String?) {
        editor().putString(inboxKey, json).apply()
    }

    /**
     * Files the server sends by path (chat images) are under the same address as the API.
     */
    fun getMediaUrl(): String = PrefUtil.getBaseIP()

    fun setOrderSource(source: String?) {
        editor().putString(orderSourceKey, source).apply()
    }

    fun setItemValue(value: String?) {
        editor().putString(itemValueKey, value).apply()
    }

    fun setInputValue(value: String?) {
        editor().putString(inputValueKey, value).apply()
    }

    fun setQuantity(quantity: String?) {
        editor().putString(quantityKey, quantity).apply()
    }

    private const val prefsKey = "MyPrefs"
    private const val userIdKey = "user_id"
    private const val firstLaunchKey = "first_launch"
    private const val crashReportingKey = "crash_reporting_enabled"
    private const val inboxKey = "inbox"
    private const val orderSourceKey = "order_source"
    private const val itemValueKey = "item_value"
    private const val inputValueKey = "input_value"
    private const val quantityKey = "quantity"
}
