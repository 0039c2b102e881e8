/*
 * Carries a BaseCategory that may be null, so receivers must check.
 */
package com.ixridex.a4client.events

import com.ixridex.a4client.remote.models.response.services.BaseCategory

class ShowSubCatsEvent(var baseCategory: BaseCategory?)
