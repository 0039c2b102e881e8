/*
 * Score data parsed from JSON, whose text form is a vote count label.
 */
package com.ixridex.a4client.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Score {

    @Expose
    @SerializedName("weight")
    var weight: Float = 0f

    @Expose
    @SerializedName("rate")
    var rate: Float = 0f

    override fun toString(): String {
        // Weight 12.7 with rate 4.5 gives "12 رأی" because toInt truncates; a zero weight or zero
        // rate gives an empty string.
        return if (weight != 0f && rate != 0f) {
            String.format("%s رأی", weight.toInt())
        }else{
            ""
        }
    }
}
