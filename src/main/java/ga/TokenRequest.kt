package ga

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The push token sent to the backend, with the device's ad id and device id when known.
 */
class TokenRequest(
    @SerializedName("token")
    @Expose
    val token: String,

    @SerializedName("google_ad_id")
    @Expose
    val googleAdId: String,

    @SerializedName("device_id")
    @Expose
    val deviceId: String
)
