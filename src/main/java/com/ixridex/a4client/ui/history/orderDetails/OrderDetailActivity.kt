/*
 * Shows the details of one order, found by a numeric id or a UUID string taken from intent extras
 * or from a deep link's query. onCreate attaches one handler object to each view model LiveData
 * and then starts the load, or restores the order saved in onSaveInstanceState when the activity
 * is recreated. onNewIntent swaps in the new intent and runs the same load through reloadActivity.
 * Paying goes createOrder, then the gateway bottom sheet, then onGatewaySelected, which starts the
 * payment in the view model scope. The other-services and category listener callbacks pass user
 * choices on to the view model.
 */
package com.ixridex.a4client.ui.history.orderDetails

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.ixridex.a4client.extensions.sep
import com.ixridex.a4f3client.R
import eb.OtherServicesFragment
import kotlinx.coroutines.launch
import prefs.AppPreferences
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.extensions.dial
import com.ixridex.a4client.ui.viewmodels.OrderDetailsViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire
import ta.GatewayRequest
import wb.GatewayBottomSheet
import xb.CategoryHandler
import xb.ErrorHandler
import xb.GatewayHandler
import xb.LoadingHandler
import xb.OrderHandler
import xb.PaymentHandler
import xb.RetryClick
import xb.ServiceHandler
import com.ixridex.a4client.ui.activities.BaseActivity
import json.JsonConfig
import json.JsonUtils

/**
 * Acts as the listener for OtherServicesFragment and GatewayBottomSheet, so those fragments call
 * back into the methods at the end of this class.
 */
class OrderDetailActivity : BaseActivity(),
    OtherServicesFragment.OtherServicesListener,
    GatewayBottomSheet.GatewayListener {

    /**
     * Resolved lazily, so the first access in onCreate creates or looks up the view model after
     * the activity exists.
     */
    private val viewModel: OrderDetailsViewModel by lazy {
        getViewModel(OrderDetailsViewModel::class)
    }


    /**
     * The extra keys written here must match the ones read in onCreate, reloadActivity and
     * handleDeepLink.
     */
    companion object OrderDetailIntents {
        fun newIntent(context: Context, orderId: Int, questionNumber: Int? = null, quoteIndex: Int? = null) =
            createIntent(context, orderId, questionNumber, quoteIndex)

        /**
         * A null questionNumber or quoteIndex adds no extra at all, so readers see the extra as
         * absent rather than as a value.
         */
        fun createIntent(context: Context, orderId: Int,questionNumber: Int?=null, quoteIndex: Int?=null, reOrder:Boolean?=false): Intent {
            return Intent(context, OrderDetailActivity::class.java).apply {
                putExtra("ORDERIDKEY", orderId)
                putExtra("REORDERKEY", reOrder)
                questionNumber?.let { putExtra("an_integer", it) }
                quoteIndex?.let { putExtra("QuoteKEY", it) }
            }
        }
        /**
         * otherServicesData travels as JSON, and onCreate parses it back to decide whether to open
         * OtherServicesFragment.
         */
        fun createIntentForUuid(context: Context, orderId: String, questionNumber: Int?=null, reOrder:Boolean?=false, otherServicesData: Questionnaire.Question?=null): Intent {
            return Intent(context, OrderDetailActivity::class.java).apply {
                putExtra("ORDERUUIDKEY", orderId)
                putExtra("REORDERKEY", reOrder)
                questionNumber?.let { putExtra("an_integer", it) }
                otherServicesData?.let { putExtra("otherServicesKey", JsonUtils.toJson(it)) }
            }
        }
    }

    /**
     * The URI's first path segment is checked against two names. If it matches, the orderUUID
     * query value is copied into the intent's extras, so the UUID load branch can find it. For
     * example, a link with path prePayment and orderUUID=abc gives ORDERUUIDKEY = "abc". The
     * callback URL built in onGatewaySelected has this prePayment path and orderUUID parameter.
     */
    private fun handleDeepLink() {
            val appLinkIntent = intent
            if (appLinkIntent != null) {
                val appLinkData = appLinkIntent.data
                if (appLinkData != null) {
                    if (appLinkData.pathSegments?.get(0) == "updatedUpFront" || appLinkData.pathSegments?.get(0) == "prePayment") {

                        val parsedLink = intent.data
                        parsedLink?.getQueryParameter("orderUUID")?.let {
                            getIntent().putExtra("ORDERUUIDKEY", it)
                        }
                    }
                }
            }
    }

    /**
     * Clears the view model and every fragment, then loads again from whatever the current intent
     * holds.
     */
    fun reloadActivity() {
        viewModel.reset()
        // popBackStackImmediate runs at once, so the count drops on each pass and the loop ends
        // when the stack is empty.
        while ((supportFragmentManager.backStackEntryCount) > 0) {
            supportFragmentManager.popBackStackImmediate()
        }
        val mFragment = supportFragmentManager.findFragmentById(
            R.id.fragment_container)
        // A fragment placed without a back stack entry survives the popping, so it has to be
        // removed on its own.
        if (mFragment != null) {
            supportFragmentManager
                .beginTransaction()
                .remove(mFragment)
                .commit()
        }

        // -1 stands for "no id". The numeric id is checked first, so it wins over a UUID when both
        // are present.
        if (intent.getIntExtra("ORDERIDKEY", -1) != -1) {
            viewModel.loadOrder(intent.getIntExtra("ORDERIDKEY", -1))
        } else if (intent.getStringExtra("ORDERUUIDKEY") != null) {
            val orderUuid: String? = intent.getStringExtra("ORDERUUIDKEY")
            viewModel.loadOrderByUuid(orderUuid!!)
        }
    }

    /**
     * The observers are attached before any load starts, so the handlers receive the first
     * loading, order and error updates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details)
        viewModel.loadingState.observe(this, Observer(LoadingHandler(this)))
        viewModel.order.observe(this, Observer(OrderHandler(this)))
        viewModel.errorState.observe(this, Observer(ErrorHandler(this)))
        viewModel.paymentState.observe(this, Observer(PaymentHandler(this)))
        viewModel.gatewayState.observe(this, Observer(GatewayHandler(this)))
        viewModel.serviceState.observe(this, Observer(ServiceHandler(this)))
        viewModel.categoryState.observe(this, Observer(CategoryHandler(this)))

        findViewById<ConstraintLayout>(R.id.noResponse)?.setOnClickListener(RetryClick(this))

        // Must run before the load below, so that a deep link's UUID is already in the extras.
        handleDeepLink()

        // On recreation the order comes from saved JSON and no request is made. Setting the value
        // notifies OrderHandler in the same way a fresh load does.
        if (savedInstanceState == null) {
            if (intent.getIntExtra("ORDERIDKEY", -1) != -1) {
                viewModel.loadOrder(intent.getIntExtra("ORDERIDKEY", -1))
            } else if (intent.getStringExtra("ORDERUUIDKEY") != null) {
                val orderUuid: String? = intent.getStringExtra("ORDERUUIDKEY")
                viewModel.loadOrderByUuid(orderUuid!!)
            }
        } else {
            // Restore the order stored in onSaveInstanceState
            viewModel.order.value =
                JsonConfig.gson.fromJson(savedInstanceState.getString("orderKEY"), MyOrder::class.java)
        }

        // Gson returns null for a null string, so the dialog opens only when the extra is present.
        // This code runs on every onCreate, including recreation.
        val otherServicesData: Questionnaire.Question? =
            JsonConfig.gson.fromJson(intent.getStringExtra("otherServicesKey"), Questionnaire.Question::class.java)
        otherServicesData?.let { data ->
            val supportFragmentManager = supportFragmentManager
            val otherServicesFragment = OtherServicesFragment().apply {
                arguments = Bundle().apply {
                    putString("otherServicesKey", JsonUtils.toJson(data))
                }
            }
            otherServicesFragment.show(supportFragmentManager, OtherServicesFragment::class.java.simpleName)
        }
    }

    /**
     * setIntent makes later intent reads see the new extras. The deep link is parsed before
     * reloadActivity reads them.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleDeepLink()
        reloadActivity()
    }

    /**
     * Does nothing until an order is loaded. The price stored on the view model is what
     * onGatewaySelected later uses for the amount and the callback URL.
     */
    fun createOrder(){
        viewModel.order.value?.let {

            viewModel.price = it.price
            val mBundle = Bundle().apply {
                putString("price", it.price.sep())
                putBoolean("notice", false)
                putString("text", it.description)
                putString("title", getString(R.string.create_order))
                putString("gateways", JsonUtils.toJson(GatewayRequest().apply { gateways = listOf("mellat", "saman") }))
            }
            val bottomSheetFragment = GatewayBottomSheet().apply { arguments = mBundle }
            val fm = supportFragmentManager

            // Any sheet already showing under the same tag is dismissed first, so only one stays
            // open. Both checks skip the fragment work once state is saved or the manager is
            // destroyed, because committing a transaction after onSaveInstanceState throws
            // IllegalStateException.
            if (!fm.isStateSaved && !fm.isDestroyed) {
                val prev = fm.findFragmentByTag("bottom_sheet_fragment") as DialogFragment?
                prev?.dismiss()
            }
            if (!fm.isStateSaved && !fm.isDestroyed) {
                bottomSheetFragment.show(fm, "bottom_sheet_fragment")
            }
        }
    }

    /**
     * The order is written before super, so it is in the bundle that onCreate later reads under
     * orderKEY.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        viewModel.order.value?.let { outState.putString("orderKEY", JsonUtils.toJson(it)) }
        super.onSaveInstanceState(outState)
    }

    /** Contacting the done order's pro: the dialer opens on the pro's number. */
    fun createBottomSheet(mobile: String?) = dial(mobile)

    /**
     * The dialog is shown in a transaction with a back stack entry, so pressing back removes it.
     */
    fun showCustomDialogFragment(title: String?, message: String?, image: Int?, vararg buttons: Pair<String, View.OnClickListener>) {
        val dialog = CustomDialogFragment().also {
            it.title = title
            it.message = message
            it.buttons = buttons.toList()
        }
        dialog.show(supportFragmentManager.beginTransaction().addToBackStack(null), "custom_dialog")
    }

    /**
     * Any exception, such as a commit after state is saved, is printed and swallowed, and the
     * fragment simply does not appear.
     */
    fun showFragment(fragment: Fragment, addToBackStack: Boolean) {

        try {
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.fragment_container, fragment)
                if (addToBackStack) this.addToBackStack(null)
                commit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The values are saved to AppPreferences before the request starts. A null quantity writes
     * nothing, and a non-null one is stored as text, so 3 is saved as "3".
     */
    override fun submitRequest(
        id: String,
        itemValue: String?,
        inputValue: String?,
        quantity: Int?
    ) {
        AppPreferences.setItemValue(itemValue)
        AppPreferences.setInputValue(inputValue)
        quantity?.let { AppPreferences.setQuantity(it.toString()) }

        // Runs in viewModelScope, so the request outlives activity recreation and is cancelled
        // only when the view model is cleared.
        viewModel.viewModelScope.launch {
            viewModel.submitOrderRequest(
                id,
                itemValue,
                inputValue,
                quantity
            )
        }
    }

    override fun onCategoryChosen(
        categoryID: Int,
        categoryUUID: String,
        shortCategoryName: String?
    ) {
        viewModel.viewModelScope.launch {
            viewModel.submitCategory(
                categoryID,
                categoryUUID,
                shortCategoryName
            )
        }
    }

    /**
     * The chosen gateway is stored first, and the branches then compare that stored name. A name
     * that matches neither branch does nothing. The callback URL carries the price and the order
     * UUID and is percent-encoded as a whole. For example, price 1500 and uuid u1 give the
     * prePayment URL with prePaymentPrice=1500&orderUUID=u1 before encoding. If no order is
     * loaded, the uuid part becomes the text "null".
     */
    override fun onGatewaySelected(charge: Int?, gateway: String?) {
        viewModel.selectedGateway = gateway
        if (viewModel.selectedGateway == "mellat") {
            val amount = viewModel.price.toString()
            val callbackUrl =
                Uri.encode(
                    "exampleapp://charge/prePayment?prePaymentPrice=" +
                            viewModel.price +
                            "&orderUUID=" +
                            viewModel.order.value?.uuid
                )
            viewModel.viewModelScope.launch {
                startMellatPayment(viewModel,
                    amount,
                    callbackUrl)
            }
        } else if (viewModel.selectedGateway == "saman") {
            val amount = viewModel.price.toString()
            val callbackUrl =
                Uri.encode(
                    "exampleapp://charge/prePayment?prePaymentPrice=" +
                            viewModel.price +
                            "&orderUUID=" +
                            viewModel.order.value?.uuid
                )
            viewModel.viewModelScope.launch {
                startSamanPayment(viewModel,
                    amount,
                    callbackUrl)
            }
        }
    }
}
