package com.ixridex.a4client.remote

import android.os.Handler
import android.os.Looper
import com.ixridex.a4client.gson.GsonUtil
import com.ixridex.a4client.remote.newbackend.APIs
import com.ixridex.a4client.utils.PrefUtil
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit clients on PrefUtil's base IP, sending the stored token on each call.
 * setNewBaseUrl saves a new base IP and drops the clients, so the next use builds them on it.
 */
object ApiFactory {

    private var apiInstance: APIs? = null
    private var apiLegacyInstance: Apis? = null
    private var apiUploadInstance: Apis? = null

    /** The new backend. */
    @get:JvmName("api")
    val api: APIs
        @Synchronized get() = apiInstance ?: retrofit(30).create(APIs::class.java).also { apiInstance = it }

    /** The legacy /api backend. */
    @get:JvmName("apiLegacy")
    val apiLegacy: Apis
        @Synchronized get() = apiLegacyInstance ?: retrofit(30).create(Apis::class.java).also { apiLegacyInstance = it }

    /** The legacy interface with longer timeouts, for image uploads. */
    val apiUpload: Apis
        @Synchronized get() = apiUploadInstance ?: retrofit(120).create(Apis::class.java).also { apiUploadInstance = it }

    fun getApi(): APIs = api

    fun getApiLegacy(): Apis = apiLegacy

    @Synchronized
    fun setNewBaseUrl(url: String) {
        PrefUtil.setBaseIP(url)
        apiInstance = null
        apiLegacyInstance = null
        apiUploadInstance = null
    }

    /** Another interface on the same base URL and token, for the later screens' clients. */
    internal fun <T> create(service: Class<T>, timeoutSeconds: Long = 30): T = retrofit(timeoutSeconds).create(service)

    private fun retrofit(timeoutSeconds: Long): Retrofit {
        val baseUrl = PrefUtil.getBaseIP().let { if (it.endsWith("/")) it else "$it/" }
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client(timeoutSeconds))
            .addConverterFactory(GsonConverterFactory.create(GsonUtil.defaultGson))
            // Callbacks on the main thread, as Retrofit does on a device (on a plain JVM it would use OkHttp's threads).
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
    }

    private fun client(timeoutSeconds: Long): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .addInterceptor(authInterceptor)
        .build()

    /**
     * The token is read on each call, so a login or logout takes effect without rebuilding.
     * PrefUtil keeps it with its "Bearer " prefix.
     */
    private val authInterceptor = Interceptor { chain ->
        val request = chain.request().newBuilder()
        // Before a new user has a name, the token from verification is held as the temporary one.
        (PrefUtil.getAuth() ?: PrefUtil.getAuthTemp())?.let { request.header("Authorization", it) }
        request.header("Accept-Language", PrefUtil.getLanquage())
        chain.proceed(request.build())
    }
}
