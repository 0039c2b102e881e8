/*
 * Gson request body for a push token and an optional advertising id. The token may be null, and
 * the ad id defaults to null when omitted.
 */
package com.ixridex.a4client.remote.models.body

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NewPushNotifToken(
    @SerializedName("token")
    @Expose
    private val token: String?,

	@SerializedName("google_ad_id")
	@Expose
	private val googleAdId: String? = null,
)
