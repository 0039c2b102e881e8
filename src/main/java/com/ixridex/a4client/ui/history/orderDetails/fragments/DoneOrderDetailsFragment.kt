/*
 * Renders the detail screen of a finished order from the order held in a view model shared with
 * the host activity. It also lets the user favorite or unfavorite the achar, rate it, request an
 * invoice email and download the agreement file. Each emission of viewModel.myOrder reruns the
 * same chain of binder methods, so each binder resets the views it touches. The favorite calls go
 * through the legacy API, change the Achar object in place, then rerun listeners to refresh the
 * button. EventBus subscriptions, held between onViewCreated and onDestroyView, open bottom sheets
 * whose callbacks this fragment implements, and a scroll listener built with the fragment toggles
 * the toolbar divider.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import android.animation.ObjectAnimator
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout

import androidx.lifecycle.Observer

import com.ixridex.a4client.R
import com.ixridex.a4client.enums.OrderStatus
import com.ixridex.a4client.events.SetRateEvent
import com.ixridex.a4client.events.ShowCafebazaarRatingEvent
import com.ixridex.a4client.events.ShowInstagramEvent
import com.ixridex.a4client.events.ShowInviteDialogEvent
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.dpF
import com.ixridex.a4client.gson.GsonUnmarshaller
import com.ixridex.a4client.extensions.sep
import com.ixridex.a4client.extensions.eqIc
import com.ixridex.a4client.extensions.isCredit
import com.ixridex.a4client.extensions.toPersianDateTimeStringWithMonthNameAndDayOfWeek
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.methods.get.MeLoader
import com.ixridex.a4client.remote.models.body.FavoriteAcharBody
import com.ixridex.a4client.remote.models.error.FavoriteAcharError
import com.ixridex.a4client.remote.models.error.MeError
import com.ixridex.a4client.remote.models.response.UserInfo
import com.ixridex.a4client.remote.models.response.achar.Achar
import com.ixridex.a4client.remote.models.response.favoriteAchar.FavoriteAcharDeleteResponse
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.remote.newbackend.SanaServer
import com.ixridex.a4client.remote.newbackend.ServerResponseListener
import com.ixridex.a4client.remote.newbackend.models.ScoresResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.ui.BottomSheetPresenter
import com.ixridex.a4client.ui.common.widget.ExpandableTextView
import com.ixridex.a4client.ui.common.widget.InvoiceEmailView
import com.ixridex.a4client.ui.common.widget.achar.DoneAcharInfoView
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4client.ui.common.widget.toolbars.SanaOrderDetailsToolbar
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity
import com.ixridex.a4client.ui.history.orderDetails.bottomsheets.GoToInstagramConfirmationExpandedBottomSheet
import com.ixridex.a4client.ui.history.orderDetails.bottomsheets.InviteFriendsExpandedBottomSheet
import com.ixridex.a4client.ui.history.orderDetails.bottomsheets.RateOnBazaarBottomSheet
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.newbackend.rating.RatingActivity
import com.ixridex.a4client.ui.viewmodels.OrderDetailsViewModel
import com.ixridex.a4client.utils.Cafebazaar
import com.ixridex.a4client.utils.FeedbackUtil
import com.ixridex.a4client.utils.FontSingleton
import com.ixridex.a4client.utils.Instagram
import com.ixridex.a4client.utils.PrefUtil
import com.ixridex.a4client.utils.ReleaseUtil
import com.ixridex.a4client.utils.ShareUtil

import kotlinx.android.synthetic.main.fragment_done_order_details.*

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import retrofit2.Call
import retrofit2.Response

/**
 * Hosted by OrderDetailActivity through BaseFragment, and implements the three bottom-sheet
 * callbacks so the sheets it shows report the user's choice back here.
 */
class DoneOrderDetailsFragment : BaseFragment<OrderDetailActivity>(R.layout.fragment_done_order_details), RateOnBazaarBottomSheet.Callback, InviteFriendsExpandedBottomSheet.Callback, GoToInstagramConfirmationExpandedBottomSheet.Callback {

    /**
     * Every bottom sheet of this screen is shown through this one presenter on
     * childFragmentManager.
     */
    private var bottomSheetPresenter: BottomSheetPresenter = BottomSheetPresenter()

    /**
     * Obtained with sharedViewModel, so it is the host activity's instance and its myOrder and
     * invoice data are the ones the activity holds.
     */
    val viewModel by sharedViewModel<OrderDetailsViewModel>()

    /**
     * Built once with the fragment and kept in a field so the same instance can be removed from
     * the scroll view's observer in onDestroyView; it reads view and scrollView only when a scroll
     * happens.
     */
    internal var listener : ViewTreeObserver.OnScrollChangedListener = getListener()

    companion object {
        fun newInstance(): DoneOrderDetailsFragment {
            return DoneOrderDetailsFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registered here and unregistered in onDestroyView, so events arrive only while a view
        // exists; EventBus throws on a second registration of the same subscriber, which this
        // pairing avoids.
        EventBus.getDefault().register(this)

        // Observed with viewLifecycleOwner so the observer ends with the view; a null order is
        // ignored and every non-null emission reruns all the binders below.
        viewModel.myOrder.observe(viewLifecycleOwner, Observer {
            it?.let { myOrder ->
                acharInfo(myOrder)

                toolbar(myOrder)

                status(myOrder)

                title(myOrder)

                tvTrackingCode.text = myOrder.trackingCode

                price(myOrder)

                // checkInvoice hides the invoice box and may ask the view model for invoice state;
                // the box only reappears through the invoice observer below.
                checkInvoice(myOrder)

                parseSummary(myOrder)

                paymentMethod(myOrder)

                // Runs after acharInfo and reads the same first achar, so the favorite button and
                // the achar card start from the same isFavorite value.
                listeners(myOrder)

                checkAgreement(myOrder)
            }
        })

        // A null from getContentIfNotHandled skips the event. On success the box is shown, and its
        // message only when the data says an invoice is needed, with whether it was sent and to
        // which address.
        viewModel.invoice.observe(viewLifecycleOwner, Observer {
            it?.getContentIfNotHandled()?.let {
                when (it.status) {
                    Status.SUCCESS -> {

                        invoiceMail?.show()

                        it.data!!.let {
                            if (it.isInvoiceNeeded) {
                                invoiceMail?.showMessage(it.isInvoiceSent, it.invoiceEmail)
                            }
                        }
                    }
                    Status.ERROR -> {

                    }
                    Status.LOADING -> {

                    }
                }
            }
        })

        // Attached after the observers; onDestroyView removes this same listener instance.
        scrollView.viewTreeObserver.addOnScrollChangedListener(listener)
    }

    private fun checkAgreement(myOrder: MyOrder) {
        // Only an explicit true shows the agreement section; null and false hide it.
        agreementPack.showGone(myOrder.isAgreementNeeded == true)
    }

    private fun status(myOrder: MyOrder) {
        orderTitle.findViewById<MyTextView>(R.id.tvStatus).text = myOrder.toPersianStatus
    }

    private fun title(myOrder: MyOrder) {
        // Title "A" with subtitle "B" becomes "A (B)"; the same text is used for the achar card
        // category and passed to the rating screen.
        orderTitle.findViewById<MyTextView>(R.id.tvTitle).text = "${myOrder.title} (${myOrder.subTitle})"
    }

    /**
     * Rebuilds the favorite button's click and label from the first achar; it is called again
     * after a favorite call succeeds so the label and icon follow the new isFavorite.
     */
    private fun listeners(myOrder: MyOrder) {
        // An order without an achar has no favorite action.
        val achar = myOrder.achars.firstOrNull()
        btnAddToFavorite.click {
            if (achar == null)
                return@click
            // isFavorite is read at click time from the same Achar object that the favorite calls
            // update, so the next tap goes the other way.
            if (achar.isFavorite)
                removeFromFavorites(achar)
            else {
                addToFavorites(myOrder)
            }
        }

        if (achar?.isFavorite == true) {
            tvFavoriteBtn.text = getString(R.string.delete_from_favourite)
            imageViewHeart2?.setImageResource(R.drawable.ic_delete_fav)
        } else {
            tvFavoriteBtn.text = getString(R.string.add_to_favorite)
            imageViewHeart2?.setImageResource(R.drawable.ic_add_to_fav)
        }

        btnDownloadAgreement.click {
            viewModel.downloadAgreementFile()
        }
    }

    private fun paymentMethod(it: MyOrder) {
        switchHider.show()
        switchPayment.setTypeface(FontSingleton.regular)
        // The switch is on when the payment method passes isCredit, off otherwise.
        switchPayment.setOn(it.paymentMethod.isCredit())
    }

    private fun parseSummary(myOrder: MyOrder) {
        // The clicked view is the show-details link itself, so it hides while the details section
        // appears.
        tvShowDetails.click {
            it.gone()
            detailsPack.show()
        }
        // A repeated order redraws the rows rather than adding them again.
        gridKeyValueView!!.removeAllViews()

        // Orders without summaries carry their details as "key:value" lines in the description
        if (myOrder.summaries.isEmpty() && myOrder.description.isNotBlank()) {
            // Example: "Color:Red" splits into two parts and adds a row; "Time:10:30" gives three
            // parts and is dropped; "Note:" loses its empty tail to dropLastWhile, leaves one part
            // and is dropped. Lines without a colon are ignored.
            for (line in myOrder.description.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                if (line.contains(":")) {
                    val split = line.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (split.size == 2) {
                        gridKeyValueView!!.add(split[0], split[1])
                    }
                }
            }
        } else if (myOrder.summaries.isNotEmpty()) {

            // Summaries with no answers add nothing; the ADDRESS, UPLOAD and REGION types,
            // compared with eqIc, are always skipped.
            for (orderSummary in myOrder.summaries) {
                val key = orderSummary.question
                if (orderSummary.answers.isNotEmpty()) {

                    if (orderSummary.type.eqIc("ADDRESS"))
                        continue

                    if (orderSummary.type.eqIc("UPLOAD"))
                        continue

                    if (orderSummary.type.eqIc("REGION"))
                        continue

                    // A DATETIME summary shows the order's own startDateTime, not its answer text.
                    if (orderSummary.type.eqIc("DATETIME")) {
                        gridKeyValueView!!.add(key, myOrder.startDateTime.toPersianDateTimeStringWithMonthNameAndDayOfWeek())
                        continue
                    }

                    if (orderSummary.type.eqIc("DESCRIPTION")) {
                        val value = orderSummary.answers[0].value
                        // Only the first answer is used: under 20 characters it becomes a grid
                        // row, longer text gets an ExpandableTextView appended to container.
                        if (value.length < 20) {
                            gridKeyValueView!!.add(key, value)
                        } else {
                            val expandableTextView = ExpandableTextView(requireContext(), null)
                            expandableTextView.setTitle(key)
                            expandableTextView.setText(value)
                            container.addView(expandableTextView)
                            // The params are read after addView because a newly built view has
                            // none until its parent assigns them; the cast needs container to be a
                            // LinearLayout, and the margins change that same params object.
                            val layoutParams = expandableTextView.layoutParams as LinearLayout.LayoutParams
                            layoutParams.bottomMargin = dp(24)
                            layoutParams.topMargin = dp(24)
                            layoutParams.leftMargin = dp(24)
                            layoutParams.rightMargin = dp(24)
                        }
                        continue
                    }

                    // Several answers are joined in order, each but the last followed by the
                    // separator string and a space, so answers A, B, C give one row A, separator,
                    // B, separator, C.
                    if (orderSummary.answers.size == 1) {
                        gridKeyValueView!!.add(key, orderSummary.answers[0].value)
                    } else {
                        val value = StringBuilder()
                        for (i in orderSummary.answers.indices) {
                            value.append(orderSummary.answers[i].value)
                            if (i < orderSummary.answers.size - 1) {
                                value.append("\u060c ")
                            }
                        }
                        gridKeyValueView!!.add(key, value.toString())
                    }
                }
            }
        }
    }

    private fun checkInvoice(myOrder: MyOrder) {
        // Hidden first so an order with one of the statuses listed below, or whose invoice check
        // has not returned, shows no invoice box.
        invoiceMail.gone()

        // The status is lowercased before it is compared with the three OrderStatus values; those
        // three statuses never query the invoice and never get the button callback.
        val status = myOrder.status.toLowerCase()
        if (status != OrderStatus.not_found.toString() &&
            status != OrderStatus.client_not_selected_achar.toString() &&
            status != OrderStatus.late_cancellation_by_achar.toString()
        ) {
            viewModel.checkInvoice(myOrder.id)

            invoiceMail.onInvoiceButtonClickListener = (object : InvoiceEmailView.InvoiceButtonCallback {
                override fun onInvoiceButtonClick() {
                    // A null email ends the click; a non-null one is sent with this order's id
                    // only after validateEmail passes.
                    val email = invoiceMail.getEmail() ?: return
                    if (invoiceMail.validateEmail()) viewModel.prepareForInvoice(email, myOrder.id)
                }
            })
        }
    }

    private fun price(myOrder: MyOrder) {
        // A zero price hides every price and discount row, collapses both guidelines to 0 and
        // shows an agreement text chosen by hasDiscount.
        if (myOrder.price == 0) {
            discountGroup.gone()
            priceGroup.gone()
            tvTooman.gone()

            guideline1?.setGuidelinePercent(0f)
            guideline2?.setGuidelinePercent(0f)

            priceForYou?.text = getString(if (myOrder.hasDiscount()) R.string.agreementally_with_discount else R.string.agreementally)
        } else {
            // The background is mutated before its corners change so the edit applies to this
            // view's drawable alone; a background that is not a GradientDrawable leaves shape null
            // and the corner edits are skipped.
            var shape: GradientDrawable? = null
            if (greenView != null) {
                shape = greenView!!.background?.mutate() as? GradientDrawable
            }

            // Shows the net amount: price 100000 with discount 20000 gives 80000, passed through
            // sep.
            priceForYou?.text = (myOrder.price - myOrder.discount).sep()

            // With a discount the guidelines split the row at 33% and 66% for total, discount and
            // net, and the green block gets square top corners.
            if (myOrder.discount > 0) {
                guideline1!!.setGuidelinePercent(0.33f)
                guideline2!!.setGuidelinePercent(0.66f)
                discountGroup.show()
                priceGroup.show()
                tvTotalPrice?.text = (myOrder.price).sep()
                tvDiscount?.text = (myOrder.discount).sep()

                // cornerRadii holds x,y pairs for top-left, top-right, bottom-right and
                // bottom-left, so indices 0 to 3 (the top corners) get 0 and the last four values
                // get dpF(4).
                shape?.cornerRadii = FloatArray(8) { if (it < 4) 0f else dpF(4) }
            } else {
                // Without a discount the guidelines collapse and all eight radii get dpF(4),
                // rounding every corner.
                guideline1?.setGuidelinePercent(0f)
                guideline2?.setGuidelinePercent(0f)
                discountGroup.gone()
                priceGroup.gone()

                shape?.cornerRadii = FloatArray(8) { dpF(4) }
            }

            greenView?.background = shape
        }
    }

    private fun toolbar(myOrder: MyOrder) {
        val toolbar = requireView().findViewById<SanaOrderDetailsToolbar>(R.id.toolbar)
        // The divider starts hidden; the scroll listener turns it on once scrollY is above 0.
        toolbar.showLine(false)
        toolbar.setOnBackPressedListener(object : SanaOrderDetailsToolbar.OnBackPressedListener {
            override fun onBackPressed() {
                activity?.onBackPressed()
            }
        })
        toolbar.setOnRebroadcastClickListener(object : SanaOrderDetailsToolbar.OnRebroadcastClickListener {
            override fun onRebroadcastClick() {

            }
        })
    }

    private fun getListener(): ViewTreeObserver.OnScrollChangedListener {
        return object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                // Looks the toolbar up on each scroll and does nothing while there is no view;
                // scrollY 0 hides the line, any greater value shows it.
                view?.findViewById<SanaOrderDetailsToolbar>(R.id.toolbar)?.showLine(scrollView.scrollY > 0)
            }
        }
    }

    private fun acharInfo(myOrder: MyOrder) {
        // With no achars the card is hidden and none of its callbacks are set; otherwise only the
        // first achar is shown.
        if (myOrder.achars.isEmpty()) {
            doneAcharView.gone()
            return
        }
        val achar = myOrder.achars.first()

        doneAcharView.acharImage = achar.profileImage
        doneAcharView.acharName = achar.toString()
        doneAcharView.category = "${myOrder.title} (${myOrder.subTitle})"
        doneAcharView?.setFavorite(achar.isFavorite)

        // A missing score or rate shows as 0; toInt truncates, so 4.7 becomes 4.
        val rate = myOrder.score?.rate?.toInt() ?: 0
        doneAcharView?.rate = rate

        // The rate button opens the rating screen for this order, for editing once it is rated.
        doneAcharView.canRate = true
        doneAcharView.edit = achar.isRated
        // The callback's flag is passed on as editMode; the scores for the order's serviceUUID are
        // fetched first and the rating screen opens only on success, with them.
        doneAcharView.callback = object : DoneAcharInfoView.RateCallback {
            override fun onRateChanged(value: Boolean) {
                SanaServer.getScores(context, myOrder.serviceUUID, object : ServerResponseListener<ScoresResponse, ServerError>() {
                    override fun onSuccess(response: ScoresResponse) {
                        startActivity(RatingActivity.newIntent(requireContext(), response, myOrder.uuid, achar,
                            "${myOrder.title} (${myOrder.subTitle})", myOrder.uuid, editMode = value))
                    }
                })
            }
        }

        doneAcharView.setCallback(object : DoneAcharInfoView.Callback {
            // The contact action hands the achar's mobile to the activity's bottom sheet, casting
            // activity to OrderDetailActivity as the BaseFragment type implies.
            override fun onContactClicked(): Boolean {
                (activity as OrderDetailActivity).createBottomSheet(achar.mobile)
                return true
            }

            override fun onUserClick(): Boolean {
                return false
            }

        })
    }

    /**
     * These subscribers run on the main thread because they touch views and childFragmentManager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ShowCafebazaarRatingEvent) {
        bottomSheetPresenter.show(childFragmentManager, RateOnBazaarBottomSheet.newInstance())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ShowInstagramEvent) {
        bottomSheetPresenter.show(childFragmentManager, GoToInstagramConfirmationExpandedBottomSheet.newInstance())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ShowInviteDialogEvent) {
        showInviteDialog()
    }

    override fun onGoToInstagramRequested() {
        // The Instagram prompt is switched off in preferences before the page is opened.
        PrefUtil.goToInstagramEnabled = false
        Instagram.goToAcharehPage(this.context)
    }

    override fun onRateCafebazaarRequested() {
        // Stores the negation of showRating's result, so the prompt stays enabled only when
        // showRating returns false.
        PrefUtil.rateCafebazaarEnabled = !Cafebazaar.showRating(this.context)
    }

    override fun onInvite(userInfo: UserInfo) {
        ShareUtil.shareText(userInfo)
    }

    /**
     * The user is loaded first because the invite sheet is built from that UserInfo; errors and
     * failures show a snackbar only outside production builds, and loading changes are ignored.
     */
    private fun showInviteDialog() {
        MeLoader.load(context, object : OnServerResponseListener<UserInfo, MeError> {
            override fun onSuccess(result: UserInfo) {
                bottomSheetPresenter.show(childFragmentManager, InviteFriendsExpandedBottomSheet.newInstance(result))
            }

            override fun loading(loading: Boolean) {}

            override fun onError(error: MeError) {
                if (!ReleaseUtil.isProduction) {
                    // Falls back to the connection-error string when the error carries no message.
                    FeedbackUtil.snackbar(activity, error.error
                        ?: getString(R.string.error_connecting), isError = true)
                }
            }

            override fun onFailure(t: Throwable) {
                if (!ReleaseUtil.isProduction) {
                    FeedbackUtil.snackbar(activity, getString(R.string.error_connecting), isError = true)
                }
            }
        })
    }

    /**
     * Unregisters and detaches the listener before super; scrollView is null-checked before
     * reaching its observer.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        scrollView?.viewTreeObserver?.removeOnScrollChangedListener(listener)
        super.onDestroyView()
    }

    /**
     * Starts both heart animations and disables the card's favorite click until a response or
     * failure re-enables it; the body's second value is 0 here, where addToFavorites sends the
     * order id.
     */
    private fun removeFromFavorites(achar: Achar) {
        val call = ApiFactory.getApiLegacy().removeFavoriteAchar(FavoriteAcharBody(achar.id, 0))

        doneAcharView.animateHeart(true)
        doneAcharView.setFavoriteClickEnabled(false)

        animateHeart(true)

        call.enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // With the view gone only the pulse stops; the card and the Achar keep their
                // state.
                if (view == null) {
                    animateHeart(false)
                    return
                }
                // ignorePopAnimation is set before setFavorite, which gets the inverse of success:
                // success marks the achar not favorite, an error status restores favorite.
                doneAcharView.ignorePopAnimation = true
                doneAcharView.setFavorite(!response.isSuccessful)
                doneAcharView.setFavoriteClickEnabled(true)

                if (response.isSuccessful) {
                    // The body's detail becomes the snackbar text, or empty when missing; the
                    // shared Achar is marked not favorite and listeners reruns on the view model's
                    // current order.
                    FeedbackUtil.snackbar(activity, GsonUnmarshaller.unmarshal(FavoriteAcharDeleteResponse::class.java, response.body()?.string())?.detail ?: "")
                    achar.isFavorite = false
                    viewModel.myOrder.value?.let { listeners(it) }
                } else {
                    // An error status shows the first detail from the error body, or the
                    // connection-error string when there is none.
                    FeedbackUtil.snackbar(activity, GsonUnmarshaller.unmarshal(FavoriteAcharError::class.java, response.errorBody()?.string())?.detail?.firstOrNull() ?: getString(R.string.error_connecting), isError = true)
                }

                doneAcharView.animateHeart(false)

                animateHeart(false)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (view == null) {
                    animateHeart(false)
                    return
                }
                doneAcharView.ignorePopAnimation = true
                // A network failure puts the card back to favorite.
                doneAcharView.setFavorite(true)
                doneAcharView.setFavoriteClickEnabled(true)
                FeedbackUtil.snackbar(activity, getString(R.string.error_connecting), isError = true)
                doneAcharView.animateHeart(false)

                animateHeart(false)
            }
        })
    }

    private fun addToFavorites(myOrder: MyOrder) {
        // The first achar always exists here, since the button click returns early when the order
        // has none.
        val call = ApiFactory.getApiLegacy().postFavoriteAchar(FavoriteAcharBody(myOrder.achars.first().id, myOrder.id))

        doneAcharView.animateHeart(true)
        doneAcharView.setFavoriteClickEnabled(false)

        animateHeart(true)

        call.enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (view == null) {
                    animateHeart(false)
                    return
                }
                doneAcharView.ignorePopAnimation = true
                doneAcharView.setFavoriteClickEnabled(true)

                // On success setFavorite is not called; the first Achar is marked favorite and
                // listeners reruns on this same order to refresh the button.
                if (response.isSuccessful) {
                    FeedbackUtil.snackbar(activity, GsonUnmarshaller.unmarshal(FavoriteAcharDeleteResponse::class.java, response.body()?.string())?.detail ?: "")
                    myOrder.achars.first().isFavorite = true
                    listeners(myOrder)
                } else {
                    // An error status puts the card back to not favorite.
                    doneAcharView.setFavorite(false)
                    FeedbackUtil.snackbar(activity, GsonUnmarshaller.unmarshal(FavoriteAcharError::class.java, response.errorBody()?.string())?.detail?.firstOrNull() ?: getString(R.string.error_connecting), isError = true)
                }

                doneAcharView.animateHeart(false)

                animateHeart(false)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (view == null) {
                    animateHeart(false)
                    return
                }
                doneAcharView.setFavorite(false)
                doneAcharView.setFavoriteClickEnabled(true)
                FeedbackUtil.snackbar(activity, getString(R.string.error_connecting), isError = true)
                doneAcharView.animateHeart(false)

                animateHeart(false)
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SetRateEvent) {
        // A rate sent by event updates the card and switches it to edit mode, as for an achar
        // already rated.
        doneAcharView?.rate = event.rate
        doneAcharView?.edit = true
    }

    /**
     * The current heart pulse, kept so a later call can stop it before a new one starts.
     */
    internal var set: android.animation.AnimatorSet? = null

    /**
     * true starts a pulse on imageViewHeart2 that repeats until a call with false; the favorite
     * calls start it and stop it on every outcome.
     */
    fun animateHeart(animate: Boolean) {
        if (animate) {

            // A running pulse is ended first so two sets never drive the same view; end fires
            // onAnimationEnd, which resets the scale.
            if (set != null && set!!.isRunning) {
                set!!.end()
                set!!.cancel()
            }

            // Each axis scales from 1.0 to 1.5 and back (REVERSE) forever, taking the 400 ms the
            // set gives each child animation per pass.
            val objectAnimator1 = ObjectAnimator.ofFloat(imageViewHeart2, "scaleX", 1.0f, 1.5f)
            val objectAnimator2 = ObjectAnimator.ofFloat(imageViewHeart2, "scaleY", 1.0f, 1.5f)

            objectAnimator1.repeatCount = ObjectAnimator.INFINITE
            objectAnimator2.repeatCount = ObjectAnimator.INFINITE

            objectAnimator1.repeatMode = ObjectAnimator.REVERSE
            objectAnimator2.repeatMode = ObjectAnimator.REVERSE

            set = android.animation.AnimatorSet()
            set?.duration = 400
            set?.addListener(object : android.animation.Animator.AnimatorListener {
                // Resets both scales to 1 whenever the set ends, so a stopped pulse leaves the
                // heart at normal size.
                override fun onAnimationEnd(animation: android.animation.Animator?) {
                    imageViewHeart2?.scaleX = 1f
                    imageViewHeart2?.scaleY = 1f
                }

                override fun onAnimationRepeat(animation: android.animation.Animator?) {}
                override fun onAnimationCancel(animation: android.animation.Animator?) {}
                override fun onAnimationStart(animation: android.animation.Animator?) {}

            })

            set?.play(objectAnimator1)?.with(objectAnimator2)

            set?.start()
        } else {

            // Stopping ends then cancels; with no set yet started this does nothing.
            set?.end()
            set?.cancel()
        }
    }
}
