/*
 * Wraps one phone number, mapped to the JSON key phone.
 */
package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Phone(
        @SerializedName("phone") @Expose
        val number: String
)
