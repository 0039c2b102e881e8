package com.ixridex.a4client.ui.history

/**
 * Relative paths. The state query picks ongoing or past demands.
 */
private const val endPointOngoing = "/v2/orders/customer/demands?state=ongoing"
private const val endPointPast = "/v2/orders/customer/demands?state=past"
