/*
 * Gson model of an orders response that puts the "orders" array in myOrders alongside the fields
 * inherited from BaseResponse.
 */
package com.ixridex.a4client.remote.models.response.myOrders

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.BaseResponse

data class MyOrders(@SerializedName("orders") @Expose var myOrders:List<MyOrder> = ArrayList()):BaseResponse()
