package common

import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.gson.GsonUnmarshaller

/**
 * Small app helpers under one name: dp to pixels (extensions.dp) and JSON reading with the app's
 * Gson (GsonUnmarshaller).
 */
object AppUtils {
    @JvmStatic
    fun dpToPx(value: Int): Int = dp(value)

    @JvmStatic
    fun <T> fromJson(clazz: Class<T>, json: String?): T? = GsonUnmarshaller.unmarshal(clazz, json)
}
