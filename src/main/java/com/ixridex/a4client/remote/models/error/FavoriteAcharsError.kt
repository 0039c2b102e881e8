/*
 * Declares nothing beyond what BaseResponse already provides to it.
 */
package com.ixridex.a4client.remote.models.error

import com.ixridex.a4client.remote.BaseResponse

class FavoriteAcharsError : BaseResponse()
