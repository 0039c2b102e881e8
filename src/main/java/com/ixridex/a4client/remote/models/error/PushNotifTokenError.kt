/*
 * Inherits everything from BaseResponse and declares no members itself.
 */
package com.ixridex.a4client.remote.models.error

import com.ixridex.a4client.remote.BaseResponse

class PushNotifTokenError : BaseResponse()
