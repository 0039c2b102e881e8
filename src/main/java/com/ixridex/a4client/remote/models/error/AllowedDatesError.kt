/*
 * Adds nothing to BaseResponse; only the inherited fields are read into it.
 */
package com.ixridex.a4client.remote.models.error

import com.ixridex.a4client.remote.BaseResponse

class AllowedDatesError : BaseResponse()
