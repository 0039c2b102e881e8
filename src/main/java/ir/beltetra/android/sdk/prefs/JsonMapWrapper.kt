/*
 * Key-value pair that Gson writes and reads under the field names k and v.
 */
package ir.beltetra.android.sdk.prefs

import com.google.gson.annotations.SerializedName

data class JsonMapWrapper<Key, Value>(
    @field:SerializedName("k") val key: Key,
    @field:SerializedName("v") val value: Value,
)
