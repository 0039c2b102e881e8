/*
 * Search error type with no fields of its own, so it parses only what BaseResponse holds.
 */
package com.ixridex.a4client.remote.models.error

import com.ixridex.a4client.remote.BaseResponse

class SearchError : BaseResponse()
