/*
 * Base for parsed models; RestResponse copies the HTTP status into statusCode.
 */
package com.ixridex.a4client.remote

abstract class BaseResponse {
    var statusCode: Int = 0
}
