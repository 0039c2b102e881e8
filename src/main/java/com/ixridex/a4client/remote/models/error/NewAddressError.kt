/*
 * Address error from the server. Besides the detail inherited from ServerError, it may carry lists
 * of messages for the whole request and for lat and lng. getError2 reduces these to one display
 * string.
 */
package com.ixridex.a4client.remote.models.error

import android.text.TextUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.utils.ListUtil

class NewAddressError : ServerError() {

    @Expose
    @SerializedName("non_field_errors")
    var nonFieldErrors: List<String>? = null

    @Expose
    @SerializedName("lat")
    var lat: List<String>? = null

    @Expose
    @SerializedName("lng")
    var lng: List<String>? = null

    /**
     * Checks detail first, then nonFieldErrors, lat and lng, as ListUtil.hasItem judges them. It
     * returns only the first source with content, joining that list's entries with newlines. It
     * returns null when none qualifies.
     */
    fun getError2(): String? {

        return if (!TextUtils.isEmpty(detail)) {
            detail
        } else if (ListUtil.hasItem(nonFieldErrors)) {
            val builder = StringBuilder()
            for (s in nonFieldErrors!!) {
                builder.append(s).append("\n")
            }
            // Trimming drops the trailing newline, so ["a", "b"] becomes "a\nb".
            builder.toString().trim { it <= ' ' }
        } else if (ListUtil.hasItem(lat)) {
            val builder = StringBuilder()
            for (s in lat!!) {
                builder.append(s).append("\n")
            }
            builder.toString().trim { it <= ' ' }
        } else if (ListUtil.hasItem(lng)) {
            val builder = StringBuilder()
            for (s in lng!!) {
                builder.append(s).append("\n")
            }
            builder.toString().trim { it <= ' ' }
        } else null
    }
}
