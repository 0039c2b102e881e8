/*
 * Response type identical to BaseResponse, with no fields of its own.
 */
package com.ixridex.a4client.remote.models.error

import com.ixridex.a4client.remote.BaseResponse

class CancelReasonPostError : BaseResponse()
