package ir.beltetra.android.sdk.prefs

import com.google.gson.annotations.SerializedName as b_2

/**
 * Holds one entry; the "k" and "v" tags stay fixed if the properties are renamed.
 */
data class JsonMapWrapper<Key, Value>(
    @field:b_2("k") val key: Key,
    @field:b_2("v") val value: Value,
)
