/*
 * A BaseResponse subclass that declares no fields or methods.
 */
package com.ixridex.a4client.remote.models.error

import com.ixridex.a4client.remote.BaseResponse

class CancelReasonQuestionsError : BaseResponse()
