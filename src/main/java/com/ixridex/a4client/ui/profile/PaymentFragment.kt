/*
 * Shows the user's credit balance and lets them top up credit through one of two checkbox-selected
 * gateways, mellat or saman, or redeem a gift code. One shared button acts as either charge or
 * gift. Which one depends on the input that last gained focus (isChargeAction), and each mode
 * keeps its own remembered enabled state. Charge requests go through ChargeCreditViewModel, whose
 * two LiveData streams are observed in onViewCreated, and a success opens the returned redirect
 * address with ACTION_VIEW. Gift redemption and balance loading call Gift.post and
 * TransactionsLoader.load directly. The balance reloads on every onStart, on pull-to-refresh, on a
 * tap of the balance row and after a successful gift.
 */
package com.ixridex.a4client.ui.profile

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.bold
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.color
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.hide
import com.ixridex.a4client.extensions.hideKeyboard
import com.ixridex.a4client.extensions.sep
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.extensions.toastGift
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.methods.get.TransactionsLoader
import com.ixridex.a4client.remote.methods.post.Gift
import com.ixridex.a4client.remote.models.body.GiftBody
import com.ixridex.a4client.remote.models.body.TransactionBody
import com.ixridex.a4client.remote.models.error.GiftError
import com.ixridex.a4client.remote.models.error.TransactionError
import com.ixridex.a4client.remote.models.response.GiftResponse
import com.ixridex.a4client.remote.models.response.transactions.TransactionsResponse
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.ui.common.widget.inputs.SanaInput
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4client.ui.dialogs.TransactionsDialog
import com.ixridex.a4client.ui.home.HomeActivity
import com.ixridex.a4client.ui.home.widget.HomeTabBar
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.viewmodels.ChargeCreditViewModel
import com.ixridex.a4client.utils.FeedbackUtil
import com.ixridex.a4client.utils.HumanReadableInteger
import com.ixridex.a4client.utils.Language
import com.wang.avi.AVLoadingIndicatorView

import org.koin.androidx.viewmodel.ext.android.viewModel

import kotlin.math.abs

/**
 * Hosted by HomeActivity through BaseFragment, whose hostActivity is used to reach the activity's
 * tab bar.
 */
class PaymentFragment : BaseFragment<HomeActivity>(R.layout.fragment_creadit_payment) {

    companion object {
        fun newInstance(): Fragment {
            return PaymentFragment()
        }
    }

    /**
     * Last enabled state of chargeBtn in charge mode, restored when the amount input regains focus
     * because both modes share the one button.
     */
    var buttonEnabledCharge = false
    /**
     * Same remembered state for gift mode, restored when the gift input regains focus.
     */
    var buttonEnabledGift = false
    val humanReadableInteger = HumanReadableInteger()
    /**
     * True makes chargeBtn call serverCallForCharge, false makes it call serverCallForGift; only
     * the two focus listeners change it.
     */
    var isChargeAction = true
    val viewModel: ChargeCreditViewModel by viewModel()
    /**
     * Chooses which view model call serverCallForCharge makes; only the mellat checkbox listener
     * writes it, and the saman listener reaches it by toggling mellat.
     */
    var isMellatBank = true

    /**
     * bindViews runs before listeners, so the initial checkbox states are set before their change
     * listeners exist and do not fire them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindViews()
        listeners()

        // Only values for which getContentIfNotHandled returns non-null are acted on.
        viewModel.chargeCreditMellat.observe(viewLifecycleOwner, Observer { data ->
            data?.getContentIfNotHandled()?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        // Assumes a SUCCESS result always carries data; a null throws here.
                        val uri: Uri = Uri.parse(it.data!!.redirectAddress)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    }
                    Status.ERROR -> {
                        // The server's error detail is preferred, with the generic connection
                        // message as fallback.
                        val detail = it.error?.detail
                        if (detail != null) {
                            FeedbackUtil.snackbar(activity, detail, isError = true)
                        } else {
                            FeedbackUtil.snackbar(activity, getString(R.string.error_connecting), isError = true)
                        }
                    }
                    else -> {
                    }
                }
                // The progress overlay is visible only while the status is LOADING, so success and
                // error both hide it.
                requireView().findViewById<FrameLayout>(R.id.progressView)?.showGone(it.status == Status.LOADING)
            }
        })

        // Same handling as the mellat stream, used when isMellatBank is false.
        viewModel.chargeCreditSaman.observe(viewLifecycleOwner, Observer { data ->
            data?.getContentIfNotHandled()?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        val uri: Uri = Uri.parse(it.data!!.redirectAddress)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    }
                    Status.ERROR -> {
                        val detail = it.error?.detail
                        if (detail != null) {
                            FeedbackUtil.snackbar(activity, detail, isError = true)
                        } else {
                            FeedbackUtil.snackbar(activity, getString(R.string.error_connecting), isError = true)
                        }
                    }
                    else -> {
                    }
                }
                requireView().findViewById<FrameLayout>(R.id.progressView)?.showGone(it.status == Status.LOADING)
            }
        })
    }

    private fun listeners() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener {
            // The balance is hidden until the reload succeeds, so a stale value is not shown
            // during refresh.
            requireView().findViewById<MyTextView>(R.id.currentCredit)?.hide()
            getTransactions()
        }


        requireView().findViewById<MyTextView>(R.id.trans_btn).click {
            // Requires the fragment to be attached; a new dialog is built on every tap.
            val view = TransactionsDialog(context!!)
            view.show()
        }


        requireView().findViewById<LinearLayout>(R.id.ll_balance).click {
            getTransactions()
        }

        requireView().findViewById<MyMaterialButton>(R.id.chargeBtn).click {
            if (isChargeAction)
                serverCallForCharge()
            else
                serverCallForGift()
        }
        requireView().findViewById<AppCompatImageButton>(R.id.back_btn).click { activity?.onBackPressed() }
        requireView().findViewById<SanaInput>(R.id.amount).setValueChangedListener(object : SanaInput.ValueChangedListener {
            override fun onValueChanged(sanaInput: SanaInput, value: String) {
                // Grouping commas are stripped before parsing, e.g. "12,500" becomes 12500.
                val valueTmp = value.replace(",", "")
                // Empty input clears the spelled-out words and disables the button.
                if (valueTmp.isEmpty()) {
                    sanaInput.setWords(SpannableString(""))
                    requireView().findViewById<MyMaterialButton>(R.id.chargeBtn)?.isEnabled = false
                    buttonEnabledCharge = false
                    return
                }
                try {
                    // toInt throws on non-digits or values above 2147483647; the catch below
                    // treats that like empty input.
                    val number = valueTmp.toInt()
                    // Minimum charge is 1000: "999" disables the button, "1000" enables it.
                    requireView().findViewById<MyMaterialButton>(R.id.chargeBtn).isEnabled = number >= 1000
                    buttonEnabledCharge = requireView().findViewById<MyMaterialButton>(R.id.chargeBtn).isEnabled
                    // The number is spelled out in Persian with the currency word appended, then
                    // made bold and red.
                    var text = humanReadableInteger.numberToText(number, Language.Persian)
                    text += " تومان"
                    val bold = text.bold("تومان")
                    val color = bold.color("تومان", Color.RED)
                    sanaInput.setWords(color as SpannableString)

                } catch (e: Exception) {
                    sanaInput.setWords(SpannableString(""))
                    requireView().findViewById<MyMaterialButton>(R.id.chargeBtn)?.isEnabled = false
                    buttonEnabledCharge = false
                    e.printStackTrace()
                }
            }
        })
        // Focusing the amount switches to charge mode: bank choices shown, button relabelled and
        // its charge-mode enabled state restored.
        requireView().findViewById<SanaInput>(R.id.amount).focusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<View>(R.id.bankLayout).show()
                requireView().findViewById<MyMaterialButton>(R.id.chargeBtn).show()
                requireView().findViewById<MyMaterialButton>(R.id.chargeBtn).text = getString(R.string.online_payment)
                requireView().findViewById<MyMaterialButton>(R.id.chargeBtn).isEnabled = buttonEnabledCharge
                isChargeAction = true
            }
        }
        // Focusing the gift input switches to gift mode and hides the bank choices, which do not
        // apply to gifts.
        requireView().findViewById<SanaInput>(R.id.gift).focusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<View>(R.id.bankLayout).gone()
                requireView().findViewById<MyMaterialButton>(R.id.chargeBtn).show()
                requireView().findViewById<MyMaterialButton>(R.id.chargeBtn).text = getString(R.string.apply_gift)
                requireView().findViewById<MyMaterialButton>(R.id.chargeBtn).isEnabled = buttonEnabledGift
                isChargeAction = false
            }
        }
        requireView().findViewById<SanaInput>(R.id.gift).setValueChangedListener(object : SanaInput.ValueChangedListener {
            override fun onValueChanged(sanaInput: SanaInput, value: String) {
                // Any non-blank code enables the button; no format check is made.
                requireView().findViewById<MyMaterialButton>(R.id.chargeBtn).isEnabled = value.isNotBlank()
                buttonEnabledGift = value.isNotBlank()
            }

        })
        // Hide the tab bar while the keyboard takes up part of the screen
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).viewTreeObserver.addOnGlobalLayoutListener {
            Log.d("tree", (requireView().findViewById<SwipeRefreshLayout>(R.id.swipe) == null).toString())
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe)?.let {
                // A height gap larger than dp(200) counts as keyboard open; e.g. root 2000 and
                // swipe 1200 give 800, which exceeds a threshold of 400 and hides the tab bar.
                val heightDiff = it.height - it.rootView.height
                if (abs(heightDiff) > dp(200)) {
                    hostActivity.findViewById<HomeTabBar>(R.id.tabBar)?.showGone(false)
                } else {
                    hostActivity.findViewById<HomeTabBar>(R.id.tabBar)?.showGone(true)
                }
            }
        }

        // Keeps the two boxes mutually exclusive. CompoundButton only calls the listener on an
        // actual change, so the cross-updates stop after one round.
        requireView().findViewById<AppCompatCheckBox>(R.id.mellat).setOnCheckedChangeListener { _, isChecked ->
            isMellatBank = isChecked
            requireView().findViewById<AppCompatCheckBox>(R.id.saman).isChecked = !isChecked
        }
        requireView().findViewById<AppCompatCheckBox>(R.id.saman).setOnCheckedChangeListener { _, isChecked ->
            requireView().findViewById<AppCompatCheckBox>(R.id.mellat).isChecked = !isChecked
        }
    }


    private fun serverCallForGift() {
        // The keyboard is closed before the request starts.
        requireView().findViewById<SanaInput>(R.id.gift).hideKeyboard()
        Gift.post(context, GiftBody(requireView().findViewById<SanaInput>(R.id.gift).value), object : OnServerResponseListener<GiftResponse, GiftError> {
            override fun loading(isLoading: Boolean) {
                // Uses the nullable view because the callback may arrive after the view is
                // destroyed.
                view?.findViewById<FrameLayout>(R.id.progressView)?.showGone(isLoading)
            }

            override fun onSuccess(response: GiftResponse) {
                // The gift amount is announced before the view check, so it appears even if the
                // screen is gone.
                context.toastGift(response.amount)
                if (view == null) return
                // Clears the used code and reloads the balance to include the gift.
                requireView().findViewById<SanaInput>(R.id.gift)?.value = ""
                getTransactions()
            }

            override fun onError(error: GiftError) {
                // Shows only the first detail entry, so the server's detail list must be
                // non-empty.
                toast(error.detail[0])
            }

            override fun onFailure(error: Throwable) {
                toast(error.message)
            }
        })
    }

    /**
     * Sends the amount without commas, choosing the gateway by isMellatBank; the result comes back
     * through the observers set up in onViewCreated.
     */
    private fun serverCallForCharge() {
        requireView().findViewById<SanaInput>(R.id.amount).hideKeyboard()
        if (isMellatBank) {
            viewModel.chargeCreditMellat(requireView().findViewById<SanaInput>(R.id.amount)!!.value.replace(",", ""))
        } else {
            viewModel.chargeCreditSaman(requireView().findViewById<SanaInput>(R.id.amount)!!.value.replace(",", ""))
        }
    }

    /**
     * Hides the balance and currency label until the first load succeeds, and disables the button
     * until valid input arrives.
     */
    private fun bindViews() {

        requireView().findViewById<AppCompatCheckBox>(R.id.mellat).isChecked = isMellatBank
        requireView().findViewById<AppCompatCheckBox>(R.id.saman).isChecked = !isMellatBank
        requireView().findViewById<MyTextView>(R.id.currentCredit)?.hide()
        requireView().findViewById<MyTextView>(R.id.tooman)?.hide()
        requireView().findViewById<MyTextView>(R.id.currentCredit)?.hide()
        requireView().findViewById<MyMaterialButton>(R.id.chargeBtn)?.isEnabled = false

    }

    /**
     * Runs each time the fragment becomes visible: clears any previous amount and refreshes the
     * balance.
     */
    override fun onStart() {
        super.onStart()
        requireView().findViewById<SanaInput>(R.id.amount)?.value = ""
        getTransactions()
    }


    /**
     * Only response.balance is used from the response.
     */
    private fun getTransactions() {
        requireView().findViewById<MyTextView>(R.id.tooman)?.hide()
        requireView().findViewById<MyTextView>(R.id.currentCredit)?.hide()
        TransactionsLoader.load(context, TransactionBody(true, null, null), object : OnServerResponseListener<TransactionsResponse, TransactionError> {
            override fun loading(isLoading: Boolean) {
                // Guards against a callback arriving after the view is destroyed.
                if (view == null) return

                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe)?.isRefreshing = isLoading

                // The swipe spinner and the avl indicator both follow the loading flag.
                if (!isLoading) stopAnimation() else startAnimation()
            }

            override fun onSuccess(response: TransactionsResponse) {
                if (view == null) return
                requireView().findViewById<MyTextView>(R.id.tooman)?.show()
                // The balance is shown as formatted by sep(), together with the currency label.
                requireView().findViewById<MyTextView>(R.id.currentCredit)?.text = response.balance.sep()
                requireView().findViewById<MyTextView>(R.id.currentCredit)?.show()
            }

            // Errors and failures leave the balance and currency label hidden, with no message.
            override fun onError(error: TransactionError) {
                /* Nothing */
            }

            override fun onFailure(error: Throwable) {
                /* Nothing */
            }
        })
    }

    /**
     * Hides the loading indicator once loading ends.
     */
    private fun stopAnimation() {
        requireView().findViewById<AVLoadingIndicatorView>(R.id.avl)?.gone()
        requireView().findViewById<AVLoadingIndicatorView>(R.id.avl)?.hide()
    }

    /**
     * Shows the loading indicator while the request runs.
     */
    private fun startAnimation() {
        requireView().findViewById<AVLoadingIndicatorView>(R.id.avl)?.show()
        requireView().findViewById<AVLoadingIndicatorView>(R.id.avl)?.show()
    }

    override fun onDestroyView() {
        // Shows the tab bar again, since the layout listener may have hidden it while the keyboard
        // was open.
        hostActivity.findViewById<HomeTabBar>(R.id.tabBar)?.showGone(true)
        super.onDestroyView()
    }


}
