package json

import com.google.gson.Gson

/**
 * The same Gson instance as JsonConfig.
 */
object GsonProvider {
    val gson: Gson
        get() = JsonConfig.gson
}
