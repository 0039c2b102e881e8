package json

import com.ixridex.a4client.gson.GsonMarshaller

/**
 * Turns objects into JSON strings with the app's Gson instance; a null object gives "null".
 */
object JsonUtils {
    @JvmStatic
    fun toJson(obj: Any?): String = GsonMarshaller.marshal(obj)
}

fun toJson(obj: Any?): String = JsonUtils.toJson(obj)

@JvmName("toJsonOf")
fun Any?.toJson(): String = JsonUtils.toJson(this)
