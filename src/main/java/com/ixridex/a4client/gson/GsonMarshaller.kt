package com.ixridex.a4client.gson

import com.google.gson.Gson

object GsonMarshaller {

    /**
     * Gson turns a null obj into the string "null".
     */
    fun marshal(obj: Any?): String = marshal(GsonUtil.defaultGson, obj)

    /**
     * Takes an object and converts it to a JSON string using the
     * given Gson object.
     *
     * @param gson  the GSON instance to be used
     * @param obj   the object to be converted
     * @return      the JSON representation of the object
     */
    fun marshal(gson: Gson, obj: Any?): String = gson.toJson(obj)

}
