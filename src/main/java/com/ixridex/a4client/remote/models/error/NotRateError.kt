/*
 * Subclass of BaseResponse that adds no fields or logic.
 */
package com.ixridex.a4client.remote.models.error

import com.ixridex.a4client.remote.BaseResponse

class NotRateError : BaseResponse()
