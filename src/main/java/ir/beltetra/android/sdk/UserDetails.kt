/*
 * Types the core UserDetails with ApiUserGender, handing any JSONObject to the parent constructor.
 */
package ir.beltetra.android.sdk

import org.json.JSONObject

class UserDetails : sdk.main.core.UserDetails<ApiUserGender?> {
    constructor()
    constructor(jsonObject: JSONObject) : super(jsonObject)
}
