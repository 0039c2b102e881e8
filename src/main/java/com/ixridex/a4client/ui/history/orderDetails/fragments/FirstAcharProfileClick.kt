/*
 * On a button click, opens the profile of the order's first achar through ShowProfileClicked;
 * first() throws if the order's achars list is empty.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton

class FirstAcharProfileClick(
    private val showProfileClicked: ShowProfileClicked,
    private val myOrder: MyOrder
) :
    Function1<MyMaterialButton, Unit> {
    override fun invoke(button: MyMaterialButton) {
        showProfileClicked.invoke(
            myOrder.achars.first()
        )
    }

}
