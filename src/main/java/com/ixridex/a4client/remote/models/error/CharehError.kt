/*
 * Adds no members; behaves exactly like the BaseResponse it extends.
 */
package com.ixridex.a4client.remote.models.error

import com.ixridex.a4client.remote.BaseResponse

class CharehError : BaseResponse()
