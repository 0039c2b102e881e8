/*
 * Push token reply with no fields beyond those it inherits from BaseResponse.
 */
package com.ixridex.a4client.remote.models.response

import com.ixridex.a4client.remote.BaseResponse

class PushNotifToken : BaseResponse()
