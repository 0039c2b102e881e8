/*
 * Stores the app's settings and session values in one private SharedPreferences file, which is
 * opened lazily through the application instance. Each getter reads one key with a fixed default.
 * Each setter opens a fresh editor for a single change and saves it with apply(), except the base
 * IP and clear(), which use commit(). The property block near the end routes Kotlin property
 * access through the same get and set functions, so both forms read and write the same stored
 * values.
 */
package com.ixridex.a4client.utils

import android.content.Context
import android.content.SharedPreferences

import com.ixridex.a4client.R
import com.ixridex.a4client.SanaApp

object PrefUtil {
    /**
     * The file opens on first access, so SanaApp.getInstance() must already return the application
     * before any accessor runs; later calls reuse this one instance.
     */
    private val pref: SharedPreferences by lazy {
        context.getSharedPreferences(
            prefsKey,
            Context.MODE_PRIVATE
        )
    }
    private val context: Context
        get() = SanaApp.getInstance()

    fun getBaseIP(): String {
        // The resource value is returned whenever the key is absent. SharedPreferences treats
        // putString with null as a removal, so after setBaseIP(null) this also falls back to the
        // resource.
        return pref.getString(baseIPKey, context.getString(R.string.server_ip))!!
    }

    fun setBaseIP(ip: String?) {
        // commit() writes synchronously on the calling thread, so the address is on disk before
        // this returns; its boolean result is ignored.
        edit().putString(baseIPKey, ip).commit()
    }

    fun clear() {
        // Removes every key, including auth and base IP, so every getter returns its default
        // afterwards.
        pref.edit().clear().commit()
    }

    fun getAuth(): String? {
        return pref.getString(authKey, null)
    }

    fun setAuth(auth: String?) {
        edit().putString(authKey, auth).apply()
    }

    fun getAuthTemp(): String? {
        return pref.getString(authTempKey, null)
    }

    fun setAuthTemp(auth: String?) {
        edit().putString(authTempKey, auth).apply()
    }

    fun getLanquage(): String {
        return pref.getString(appLanguageKey, "fa")!!
    }

    fun setLanquage(lang: String) {
        edit().putString(appLanguageKey, lang).apply()
    }

    fun setFirebaseToken(token: String?) {
        edit().putString(firebaseTokenKey, token).apply()
    }

    fun getFirebaseToken(): String? {
        // The fallback is an empty string, not null as in the other nullable string getters here.
        return pref.getString(firebaseTokenKey, "")
    }

    fun getUpdateId(): String? {
        return pref.getString(ignoredUpdateKey, null)
    }

    fun setUpdateId(id: String?) {
        edit().putString(ignoredUpdateKey, id).apply()
    }

    fun isRateCafebazaarEnabled(): Boolean {
        // Boolean flags here default to true until false is stored; getGoogleAdIdSent is the only
        // one defaulting to false.
        return pref.getBoolean(isRateCafebazaarEnabledKey, true)
    }

    fun setRateCafebazaarEnabled(enabled: Boolean) {
        edit().putBoolean(isRateCafebazaarEnabledKey, enabled).apply()
    }

    fun isGoToInstagramEnabled(): Boolean {
        return pref.getBoolean(isGoToInstagramEnabledKey, true)
    }

    fun setGoToInstagramEnabled(enabled: Boolean) {
        edit().putBoolean(isGoToInstagramEnabledKey, enabled).apply()
    }

    fun getSupportNumber(): String? {
        return pref.getString(supportNumberKey, Constants.supportNumber)
    }

    fun setSupportNumber(supportNumber: String?) {
        edit().putString(supportNumberKey, supportNumber).apply()
    }

    fun getAvatar(): String? {
        return pref.getString(avatarUrlKey, null)
    }

    fun setAvatar(url: String?) {
        edit().putString(avatarUrlKey, url).apply()
    }

    fun isNavbarTutorialEnabled(): Boolean {
        return pref.getBoolean(isNavbarTutorialEnabledKey, true)
    }

    fun setNavbarTutorialEnabled(enabled: Boolean) {
        edit().putBoolean(isNavbarTutorialEnabledKey, enabled).apply()
    }

    fun isFirstOrderEventEnabled(): Boolean {
        return pref.getBoolean(isFirstOrderEventEnabledKey, true)
    }

    fun setFirstOrderEventEnabled(enabled: Boolean) {
        edit().putBoolean(isFirstOrderEventEnabledKey, enabled).apply()
    }

    fun isPaymentMethodTutorialEnabled(): Boolean {
        return pref.getBoolean(isPaymentMethodTutorialEnabledKey, true)
    }

    fun setPaymentMethodTutorialEnabled(enabled: Boolean) {
        edit().putBoolean(isPaymentMethodTutorialEnabledKey, enabled).apply()
    }

    fun isInviteFriendEnabled(): Boolean {
        val viewAdInterval: Long = 2592000000 // 2592000000 milli is 30 days
        val currentTimeInMillis = System.currentTimeMillis()
        // A missing timestamp reads as 0, so before any invite the difference is the whole epoch
        // time and the check passes.
        val lastViewAdTime = pref.getLong(lastInviteMillisKey, 0)
        // Example: saved at T and checked at T + 29 days gives 2505600000, below the interval, so
        // the result is false; at exactly T + 30 days the values are equal and it returns true; a
        // clock set back before T gives a negative difference and false.
        return currentTimeInMillis - lastViewAdTime >= viewAdInterval
    }

    fun saveLastInviteMillis() {
        // Restarts from now the 30-day window that isInviteFriendEnabled measures.
        edit().putLong(lastInviteMillisKey, System.currentTimeMillis()).apply()
    }

    fun isSegmentIdentifyEnabled(): Boolean {
        return pref.getBoolean(isSegmentIdentifyEnabledKey, true)
    }

    fun setSegmentIdentifyEnabled(enabled: Boolean) {
        edit().putBoolean(isSegmentIdentifyEnabledKey, enabled).apply()
    }

    fun getGoogleAdIdSent(): Boolean {
        return pref.getBoolean(googleAdIdSentKey, false)
    }

    fun setGoogleAdIdSent(sent: Boolean) {
        edit().putBoolean(googleAdIdSentKey, sent).apply()
    }

    // Property forms of the accessors above, as Kotlin callers read and write them.
    var baseIP: String?
        @JvmName("baseIP") get() = getBaseIP()
        @JvmName("baseIP") set(value) = setBaseIP(value)
    var lanquage: String
        @JvmName("lanquage") get() = getLanquage()
        @JvmName("lanquage") set(value) = setLanquage(value)
    var firebaseToken: String?
        @JvmName("firebaseToken") get() = getFirebaseToken()
        @JvmName("firebaseToken") set(value) = setFirebaseToken(value)
    var rateCafebazaarEnabled: Boolean
        @JvmName("rateCafebazaarEnabled") get() = isRateCafebazaarEnabled()
        @JvmName("rateCafebazaarEnabled") set(value) = setRateCafebazaarEnabled(value)
    var goToInstagramEnabled: Boolean
        @JvmName("goToInstagramEnabled") get() = isGoToInstagramEnabled()
        @JvmName("goToInstagramEnabled") set(value) = setGoToInstagramEnabled(value)
    var supportNumber: String?
        @JvmName("supportNumber") get() = getSupportNumber()
        @JvmName("supportNumber") set(value) = setSupportNumber(value)
    var avatar: String?
        @JvmName("avatar") get() = getAvatar()
        @JvmName("avatar") set(value) = setAvatar(value)
    var googleAdIdSent: Boolean
        @JvmName("googleAdIdSent") get() = getGoogleAdIdSent()
        @JvmName("googleAdIdSent") set(value) = setGoogleAdIdSent(value)

    private fun edit(): SharedPreferences.Editor {
        // Each call returns a new Editor, so every setter saves only its own key.
        return pref.edit()
    }

    /**
     * These strings are the stored key names; changing one leaves values written under the old
     * name unread.
     */
    private const val authKey = "auth"
    private const val authTempKey = "authTemp"
    private const val appLanguageKey = "lang"
    private const val firebaseTokenKey = "pushid"
    private const val ignoredUpdateKey = "update_id"
    private const val isRateCafebazaarEnabledKey = "isRateCafebazaarEnabled"
    private const val isGoToInstagramEnabledKey = "isGoToInstagramEnabled"
    private const val supportNumberKey = "supportNumber"
    private const val avatarUrlKey = "avatar"
    private const val isNavbarTutorialEnabledKey = "isNavbarTutorialEnabled"
    private const val isFirstOrderEventEnabledKey = "isFirstOrderEventEnabled"
    private const val isPaymentMethodTutorialEnabledKey = "isPaymentMethodTutorialEnabled"
    /**
     * This is the name of the preferences file itself, not a key in it; changing it opens an empty
     * file, so every getter returns its default.
     */
    private const val prefsKey = "MyPrefs"
    private const val baseIPKey = "baseIp"
    private const val lastInviteMillisKey = "LastInviteMillis"
    private const val isSegmentIdentifyEnabledKey = "isSegmentIdentifyEnabled"
    private const val googleAdIdSentKey = "googleAdIdSent"

}
