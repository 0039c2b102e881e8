/*
 * Describes a keyed asset payload as Gson reads it: an outer key paired with a value that bundles
 * a list of avatar entries and one set of named color strings. Each property's JSON key is fixed
 * by @SerializedName, so Kotlin names such as mainText can be renamed without changing what is
 * parsed.
 */
package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Assets(
    @SerializedName("key")
    @Expose
    val key: String,
    @SerializedName("value")
    @Expose
    val value: Value
) {
    /**
     * Avatars and colors are reached only through this value, never directly from Assets.
     */
    data class Value(
        @SerializedName("avatars")
        @Expose
        val avatars: List<Avatar>,
        @SerializedName("colors")
        @Expose
        val colors: Colors
    ) {
        /**
         * Size is held as a string, exactly as the JSON supplies it.
         */
        data class Avatar(
            @SerializedName("gender")
            @Expose
            val gender: String,
            @SerializedName("name")
            @Expose
            val name: String,
            @SerializedName("size")
            @Expose
            val size: String,
            @SerializedName("url")
            @Expose
            val url: String
        )

        /**
         * Each color is a string as sent; main_text maps to mainText.
         */
        data class Colors(
            @SerializedName("active")
            @Expose
            val active: String,
            @SerializedName("devider")
            @Expose
            val devider: String,
            @SerializedName("hint")
            @Expose
            val hint: String,
            @SerializedName("main_text")
            @Expose
            val mainText: String,
            @SerializedName("primary")
            @Expose
            val primary: String,
            @SerializedName("secondary")
            @Expose
            val secondary: String
        )
    }
}
