package com.ixridex.a4client.gson

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object GsonUnmarshaller {

    /**
     * Takes a JSON string, converts it to the given type using the
     * default Gson instance and returns it.
     *
     * @param json      the JSON string to be converted
     * @return          the converted object
     */
    fun <T> unmarshal(clazz: Class<T>, json: String?) = unmarshal(GsonUtil.defaultGson, clazz, json)
    fun <T> unmarshal(typeToken: TypeToken<T>, json: String?) = unmarshal(GsonUtil.defaultGson, typeToken, json)

    /**
     * Takes a JSON string, converts it to a TypeToken<T>'s type and returns
     * it. Works for generics where repeating the entire genericized type
     * signature is impractical.
     *
     * @param gson      the GSON instance to be used
     * @param json      the JSON string to be converted
     * @return          the converted object
     */
    fun <T> unmarshal(gson: Gson, clazz: Class<T>, json: String?): T = gson.fromJson(json, clazz)

    /**
     * Use this overload for generic targets such as List<Foo>; a Class loses the type arguments. A
     * null json gives null, while malformed JSON throws.
     */
    fun <T> unmarshal(gson: Gson, typeToken: TypeToken<T>, json: String?): T = gson.fromJson(json, typeToken.type)

}
