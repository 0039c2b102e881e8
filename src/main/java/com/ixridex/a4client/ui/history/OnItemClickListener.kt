/*
 * Callbacks that an order row uses to report clicks, carrying the order id and the row position.
 */
package com.ixridex.a4client.ui.history

interface OnItemClickListener {
    fun onMyOrderItemClicked(orderId: Int, position: Int)
    fun onRateToAcharClicked(orderId: Int, position: Int)
}
