/*
 * A date and quota pair read from JSON. The quota is held as text and defaults to "0".
 */
package com.ixridex.a4client.remote.models.error

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AvailableDate(@Expose
                         @SerializedName("date")
                         var date: String = "",

                         @Expose
                         @SerializedName("quota")
                         var quota: String = "0") {
    /**
     * Has no Expose annotation, so Gson set to require Expose skips it when reading or writing.
     */
    var selected = false
}
