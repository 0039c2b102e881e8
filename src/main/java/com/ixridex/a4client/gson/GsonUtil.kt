/*
 * Holds one shared default-configured Gson, used by both marshallers.
 */
package com.ixridex.a4client.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonUtil {
    private val DEFAULT_GSON_BUILDER = GsonBuilder()
    val defaultGson: Gson = DEFAULT_GSON_BUILDER.create()
}
