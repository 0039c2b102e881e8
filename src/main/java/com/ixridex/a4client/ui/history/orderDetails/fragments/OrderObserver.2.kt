package com.ixridex.a4client.ui.history.orderDetails.fragments

import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton

internal class OrderObserver(private val fragment: QuotesOrObsoleteAcharsFragment): Observer<MyOrder?> {

    override fun onChanged(order: MyOrder?) {
        // A null order is ignored and the screen keeps its current state.
        order?.let {
            // Assigned first because the render calls below read fragment.myOrder.
            fragment.myOrder = it

            fragment.toolbar()
            fragment.showTitle()
            fragment.showStatus()

            fragment.quotesTitle()
            fragment.showQuotes()

            fragment.obsoleteProsTitle()
            fragment.showObsoletePros()

            fragment.showTrackingCode()
            fragment.priceDetails()
            fragment.checkAgreement(fragment.myOrder)

            // The summary is parsed only when the button is pressed. The button then hides itself,
            // so it can only be pressed once.
            fragment.requireView().findViewById<MyMaterialButton>(R.id.tvShowDetails).click {
                fragment.parseSummary()
                it.gone()
                fragment.requireView().findViewById<LinearLayout>(R.id.detailsContainer).show()
            }


            fragment.requireView().findViewById<MyMaterialButton>(R.id.btnDownloadAgreement).click {
                fragment.viewModel.downloadAgreementFile()
            }

            fragment.checkPaymentMethod()
        }
    }

}
