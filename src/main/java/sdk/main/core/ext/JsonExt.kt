/*
 * JSON conversion through Gson, where a parse failure gives null instead of throwing.
 */
package sdk.main.core.ext

import com.google.gson.Gson
import java.lang.reflect.Type

fun <T> String.fromJson(cls: Type): T? {
    return try {
        gson.fromJson(this as String, cls)
    } catch (e: Exception) {
        null
    }
}

fun Any.getJson(): String = gson.toJson(this)

/**
 * Each access builds a new Gson instance.
 */
val gson: Gson get() = Gson()
