/*
 * A response type that adds no fields or behavior to BaseResponse.
 */
package com.ixridex.a4client.remote.models.error

import com.ixridex.a4client.remote.BaseResponse

class AcharCommentsError : BaseResponse()
