package json

import com.google.gson.Gson
import com.ixridex.a4client.gson.GsonUtil

/**
 * The app's Gson instance (the default one of GsonUtil).
 */
object JsonConfig {
    val gson: Gson
        get() = GsonUtil.defaultGson
}
