/*
 * Gson model that pairs a warning code with its message text; each stays null when its key is
 * missing from the JSON.
 */
package com.ixridex.a4client.remote.models.error

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WarningMessages {

    @SerializedName("warning_code")
    @Expose
    var warningCode: String? = null

    @SerializedName("warning_msg")
    @Expose
    var warningMsg: String? = null

}
