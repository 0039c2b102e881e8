/*
 * Runs an order questionnaire one question per page, then submits it as an order or sends it to a
 * payment gateway. onCreate builds one fragment per question, in question order, and adds an
 * invoice and email page at the end. It also fills the view model's questions and answers maps,
 * keyed by question index. The next button (onClick) reads the current fragment's answer, pushes
 * it on viewModel.answerStack and picks the next index, following child questions before later
 * top-level ones. Back navigation pops that stack. On the last page the flow moves through login,
 * the gateway bottom sheet and onGatewaySelected into submitOrder or startGatewayPayment.
 */
package com.ixridex.a4client.ui.addorder.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import api.ApiClient
import api.ResponseCallback
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.hideKeyboard
import com.ixridex.a4client.extensions.isVisible
import com.ixridex.a4client.extensions.sep
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.ui.activities.BaseActivity
import bottomsheet.GatewayBottomSheet
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.reflect.TypeToken
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.ui.common.widget.InvoiceEmailView2
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.ui.common.widget.inputs.SanaInput
import com.ixridex.a4client.ui.common.widget.radio.MyRadioButton
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar
import com.ixridex.a4client.ui.common.widget.voucher.VoucherInputView
import com.ixridex.a4f3client.R
import config.AppComponent
import db.AddOrderBaseFragment
import db.AddressQuestionFragment
import db.AreaQuestionFragment
import db.DateQuestionFragment
import db.FavouriteWorkmanFragment
import db.FileQuestionFragment
import db.FinishFragment
import db.InvoiceEmailFragment
import db.MultiSelectFragment
import db.NameQuestionFragment
import db.NewFlowWorkmanFragment
import db.NumberQuestionFragment
import db.NumericalMultiSelectFragment
import db.NumericalSingleSelectFragment
import db.PhoneQuestionFragment
import db.SingleSelectFragment
import db.TextQuestionFragment
import db.TimestampQuestionFragment
import db.WebViewQuestionFragment
import errors.ApiError
import events.NextStepEvent
import ext.color
import ext.getViewModel
import gateway.GatewayRequest
import json.JsonConfig
import json.JsonUtils
import order.OrderRequest
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import prefs.AppPreferences
import questionnaire.Questionnaire
import requests.ConfigRequest
import util.StringUtils
import viewmodel.AddOrderViewModel

/**
 * Carries the whole add-order flow: question navigation, sending answers, the invoice page and the
 * gateway choice. It also takes toolbar callbacks and sticky NextStepEvent posts, which it handles
 * as next-button taps.
 */
class AddOrderActivity : BaseActivity(), View.OnClickListener, SanaProgressToolbar.ProgressToolbarCallback, GatewayBottomSheet.GatewayListener {
    /**
     * Keeps the views that findViewByIdCached has found, keyed by view id. It holds only non-null
     * results.
     */
    private val viewCache = LinkedHashMap<Int, View?>()
    /**
     * Created on first use through getViewModel, so it must not be read before the activity can
     * supply a view model. Navigation state (currentIndex, answerStack, questionnaire) lives here
     * rather than in the activity.
     */
    private val viewModel: AddOrderViewModel by lazy { getViewModel(AddOrderViewModel::class) }

    /**
     * Holds one page per question that got a fragment, in question order, with
     * InvoiceEmailFragment always added last. onClick and onBackPressed index it with
     * viewModel.currentIndex, so they expect its positions to match question indices.
     */
    private val fragments = arrayListOf<Fragment>()

    /**
     * Saves the chosen gateway name first, because startGatewayPayment reads viewModel.gateway. A
     * prepayment order (non-blank UUID and an amount above zero) goes to the gateway. Anything
     * else is submitted straight away as an order.
     */
    override fun onGatewaySelected(integer: Int?, s: String?) {
        viewModel.gateway = s
        if (viewModel.prePaymentOrderUUID.isNotBlank() && viewModel.amount > 0) {
            startGatewayPayment()
        } else {
            submitOrder()
        }
    }

    /**
     * Hides the keyboard before finishing so it does not stay open over the previous screen.
     */
    override fun onCloseClick() {
        window?.decorView?.hideKeyboard()
        finish()
    }

    override fun onBackClick() {
        onBackPressed()
    }

    /**
     * While isVisible() reports true for the dim overlay, the back press is consumed.
     */
    override fun onBackPressed() {
        // Ignores back presses entirely while the progress dim overlay is shown, so a request in
        // flight cannot be interrupted by navigation.
        if ((findViewByIdCached(R.id.progressViewDimBack) as FrameLayout?).isVisible())
            return

        window?.decorView?.hideKeyboard()
        val fm = supportFragmentManager
        // Runs pending fragment transactions first so findFragmentById returns the page actually
        // on screen, not the one being replaced.
        fm.executePendingTransactions()
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment is FinishFragment) {
            finish()
            return
        } else if (fragment is AddOrderBaseFragment) {
            // Lets the current page handle back itself. When isVisibleBack() returns true, the
            // activity does nothing more.
            if (fragment.isVisibleBack())
                return
        }
        // Each pushed answer stores its page, so popping one returns to the question it answered.
        // An empty stack means the user is on the first page, and the activity closes.
        if (viewModel.answerStack.isNotEmpty()) {
            // Only child questions (non-null parentId) move the page counter back. It is clamped
            // at 1: a value of 3 becomes 2, and a value of 1 stays 1.
            if (viewModel.currentIndex.value!! < viewModel.questionnaire.questions.size && viewModel.questionnaire.questions[viewModel.currentIndex.value!!].parentId != null) {
                viewModel.pageLiveData.value?.let {
                    if (it <= 1)
                        viewModel.pageLiveData.value = 1
                    else
                        viewModel.pageLiveData.value = it - 1
                }
            }
            // Marks this as backward movement so resolvePage pops or steps back past auto-answered
            // pages instead of answering them again.
            viewModel.isBackNavigating = true

            viewModel.currentIndex.value = viewModel.answerStack.pop().page
            // With a web-view questionnaire, the frame overlay is shown again when returning to
            // any index below fragments.size - 2. For example, with 5 fragments that means indices
            // 0 to 2.
            if (viewModel.isWebView && viewModel.currentIndex.value!! < fragments.size - 2) {
                (findViewByIdCached(R.id.frame) as FrameLayout?).show()
            }
            return
        } else {
            finish()
        }
    }


    /**
     * Builds the final OrderRequest from the payment info, the invoice email (stored as the note),
     * the service, the source, the optional filter, the saved search info and every non-empty
     * answer, then passes it to viewModel.submit.
     */
    fun submitOrder() {
        val analyticsKey: String = viewModel.questionnaire.id + "_AddOrder"
        // The questionnaire-specific key is sent at most once per view model: it is recorded in
        // analyticsEvents after the first call. Any exception from the analytics call is printed
        // and otherwise ignored.
        if (!viewModel.analyticsEvents.contains(analyticsKey)) {
            try {
                FirebaseAnalytics.getInstance(SanaApp.getApp()).a(analyticsKey)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            viewModel.analyticsEvents.add(analyticsKey)
        }

        val service = viewModel.questionnaire.service
        val orderRequest = OrderRequest().apply {
            payment = viewModel.paymentInfo?.payment
            note = viewModel.email
            services.add(service)
            source = viewModel.source
            if (viewModel.questionnaire.filter != null) {
                filter = viewModel.questionnaire.filter
            }
        }

        val sharedPref: SharedPreferences = AppPreferences.prefs

        // Search info comes from app preferences. A missing position becomes null, and a stored
        // position that is not an integer makes Integer.parseInt throw.
        val searchedPosition: String? = sharedPref.getString("searchedPosition", null)

        val source: String? = sharedPref.getString("utmSource", null)
        val searchedWOrd: String? = sharedPref.getString("searchedWord", null)
        val searchInfo: OrderRequest.OrderSearchInfo
        if (searchedPosition == null) {
            searchInfo = OrderRequest.OrderSearchInfo(source, searchedWOrd, null)

        } else {
            searchInfo = OrderRequest.OrderSearchInfo(source, searchedWOrd, Integer.parseInt(searchedPosition))
        }
        orderRequest.searchInfo = searchInfo

        // Copies the stack so the inserts below do not change viewModel.answerStack.
        val answerListItems =
                viewModel.answerStack.map { it }.toMutableList()

        // Extra answers go in front of the user's answers
        viewModel.extraItem?.let {
            if (it.value != "")
                answerListItems.add(0, it)
        }
        viewModel.questionnaire.presetItem?.let {
            if (it.value != "")
                answerListItems.add(0, it)
        }
        viewModel.otherItem?.let {
            if (it.value != "")
                answerListItems.add(0, it)
        }

        // Answers with an empty value are dropped here as well, so unanswered questions never
        // reach the request.
        for (item in answerListItems) {
            if (item.value != "")
                orderRequest.items.add(item)
        }


        viewModel.submit(orderRequest)
        // Passing true disables the next button, which blocks a second submit while this one is
        // running.
        setNextButtonEnabled(true)
    }

    /**
     * Looks each id up once and serves later calls from viewCache. A null lookup is not cached, so
     * the next call searches the layout again.
     */
    override fun findViewByIdCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }


    /**
     * On success, stores the returned AppComponent in the application. Any error or failure sends
     * a new request, so this keeps retrying until one call succeeds.
     */
    fun fetchConfig() {
        ApiClient.getInstance().execute(ConfigRequest(this, object : ResponseCallback<AppComponent> {

            override fun onSuccess(response: AppComponent) {
                SanaApp.setComponent(response)
            }

            override fun onError(error: ApiError) {
                fetchConfig()
            }

            override fun onFailure(e: Throwable) {
                fetchConfig()
            }

            override fun onLoading(loading: Boolean) {

            }

        }))
    }

    /**
     * Both supported gateway names start a payment with the same amount and the same URI-encoded
     * return link, which carries the amount and the prepayment order UUID. They differ only in
     * which view model method is called. Any other gateway value starts nothing.
     */
    fun startGatewayPayment() {
        if (viewModel.gateway == "mellat") {
            viewModel.startPayment(
                    viewModel.amount.toString(),
                    Uri.encode(
                            "achareh://charge/prePayment?upfrontPrice=" + viewModel.amount + "&orderUUID=" + viewModel.prePaymentOrderUUID
                    )
            )
        } else if (viewModel.gateway == "saman") {
            viewModel.startSamanPayment(
                    viewModel.amount.toString(),
                    Uri.encode(
                            "achareh://charge/prePayment?upfrontPrice=" + viewModel.amount + "&orderUUID=" + viewModel.prePaymentOrderUUID
                    )
            )
        }
    }

    /**
     * Handles the next button and also NextStepEvent (with a null view). The cast expects the
     * container to hold an AddOrderBaseFragment, and any other fragment there throws
     * ClassCastException.
     */
    override fun onClick(view: View?) {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as AddOrderBaseFragment

        // On the last page, the invoice email is checked before anything is sent. When an invoice
        // is wanted and the email fails validation, the method returns early without submitting.
        // If the email field is fully scrolled out of view, it also takes focus and the scroll
        // view moves to the top of the voucher view.
        if (fragment is InvoiceEmailFragment) {
            viewModel.email = if (((fragment.findCachedViewById(R.id.invoiceMail) as InvoiceEmailView2)
                            .findChildById(R.id.wantInvoice) as MyRadioButton).checkedState) {
                if (((fragment.findCachedViewById(R.id.invoiceMail) as InvoiceEmailView2)
                                .findChildById(R.id.emailInput) as SanaInput?)?.validate() != true) {
                    val scrollBounds = Rect()
                    (fragment.findCachedViewById(R.id.scroll) as ScrollView?)?.getHitRect(scrollBounds)

                    val emailInput = fragment.findCachedViewById(R.id.emailInput) as SanaInput?
                    if (emailInput != null && !emailInput.getLocalVisibleRect(scrollBounds)) {
                        (fragment.findCachedViewById(R.id.emailInput) as SanaInput?)?.requestInputFocus()
                        (fragment.findCachedViewById(R.id.scroll) as ScrollView?)?.smoothScrollTo(0,
                                (fragment.findCachedViewById(R.id.voucherView) as VoucherInputView).top)
                    }
                    return
                }
                (fragment.findCachedViewById(R.id.invoiceMail) as InvoiceEmailView2).email
            } else
                null

            // A logged-in user whose payment info has non-blank text must pick a gateway first.
            // The amount is saved and the bottom sheet is shown, and onGatewaySelected continues
            // from there. A user who is not logged in is sent to the login screen. Otherwise the
            // order is submitted directly.
            if (AppPreferences.getUser() != null) {
                viewModel.paymentInfo?.let { pi ->
                    if (pi.text.isNotBlank()) {
                        viewModel.paymentInfo?.let {
                            viewModel.amount = it.price
                            val args = Bundle()
                            args.putString("price", it.price.sep())
                            args.putBoolean("notice", false)
                            args.putString("text", it.text)
                            args.putString("title", getString(R.string.create_order))
                            val gateway = GatewayRequest()
                            gateway.setGateways(it.gateways)

                            // The sheet receives its gateways as a JSON string of a
                            // GatewayRequest, not as objects.
                            args.putString("gateways", JsonUtils.toJson(gateway))
                            val bottomSheetDialog = GatewayBottomSheet()
                            bottomSheetDialog.arguments = args
                            val fragmentManager = supportFragmentManager
                            // Showing a dialog after the fragment manager has saved its state
                            // would throw IllegalStateException, so the sheet is skipped in that
                            // case. Any sheet already shown under the same tag is dismissed first,
                            // so at most one is open.
                            if (!fragmentManager.isStateSaved && !fragmentManager.isDestroyed) {
                                if (!fragmentManager.isStateSaved && !fragmentManager.isDestroyed) {
                                    val previous = fragmentManager.findFragmentByTag("bottom_sheet_fragment") as DialogFragment?
                                    previous?.dismiss()
                                }
                                bottomSheetDialog.show(fragmentManager, "bottom_sheet_fragment")
                            }
                        }

                        return
                    }
                }
            } else {
                startActivity(
                        Intent()
                                .setClass(this, AddOrderLoginActivity::class.java)
                                .putExtra("FromAddOrderKEY", true))
                overridePendingTransition(R.anim.enter, R.anim.exit)
                return
            }


            submitOrder()
            return
        }

        // A null answer means the page rejected the input, so the user stays on the current
        // question.
        val orderItem = fragment.getAnswer() ?: return

        if (orderItem.values.size > 0) {
            // Finds a child question to jump to. The first choice is a child of the current
            // question with no parent values. Next, on a single-select page, it is the first
            // question whose parentValues contain the chosen value. Last, on a date page with
            // subtype SERVICE_DATE, it is the first child with no parent values. indexOf gives -1
            // when firstOrNull found nothing.
            val anotherSingleSelectAnswer =
                if (viewModel.questionnaire.questions.firstOrNull {
                            it.parentId == viewModel.questionnaire.questions[viewModel.currentIndex.value!!].id && it.parentValues.isEmpty()
                        } != null)
                    viewModel.questionnaire.questions.firstOrNull {
                        it.parentId == viewModel.questionnaire.questions[viewModel.currentIndex.value!!].id && it.parentValues.isEmpty()
                    }!!.let {
                        viewModel.questionnaire.questions.indexOf(it)
                    }
                else
                    if (fragments[viewModel.currentIndex.value!!] is SingleSelectFragment) {
                        val ans = orderItem.values[0] as String
                        viewModel.questionnaire.questions.indexOf(viewModel.questionnaire.questions.firstOrNull {
                            it.parentValues.contains(ans)
                        })
                    } else if (fragments[viewModel.currentIndex.value!!] is DateQuestionFragment) {
                        val service_date = viewModel.questionnaire.questions[viewModel.currentIndex.value!!]
                        viewModel.questionnaire.questions.indexOf(viewModel.questionnaire.questions.firstOrNull {
                            it.parentValues.isEmpty() && it.parentId == service_date.id && service_date.subtypes.contains("SERVICE_DATE")

                        })
                    } else -1



            // Jumping into a child question keeps the current answer on the stack so back returns
            // here. It also adds a step to the progress count.
            if (anotherSingleSelectAnswer != -1) {
                viewModel.answerStack.push(orderItem)
                viewModel.incrementStep()
                viewModel.currentIndex.value = (anotherSingleSelectAnswer)
                return
            }

        }

        // The current question is the last step unless a later top-level question exists
        var showNoPointer: Boolean
        if ((viewModel).currentIndex.value == (viewModel).questionnaire.questions.size - 1)
            showNoPointer = true
        else {
            showNoPointer = true
            for (i in (viewModel).currentIndex.value!! + 1 until (viewModel).questionnaire.questions.size) {
                val question = (viewModel).questionnaire.questions[i]
                if ((question.parentValues.isEmpty() &&
                                !question.subtypes.contains("SERVICE_ROUGH_TIME") &&
                                (question.parentValues.isNotEmpty() || question.parentId == null))) {
                    showNoPointer = false
                    break
                }
            }
        }

        // With no later top-level question, all answers are built into one request and sent. The
        // next button is disabled until the view model enables it again.
        if (showNoPointer) {
            viewModel.isAnswering = false

            val task1 = viewModel.buildAnswerRequest(orderItem)
            viewModel.submitAnswers(task1, orderItem)
            setNextButtonEnabled(true)
        } else {
            // Skips conditional questions, SERVICE_ROUGH_TIME questions and child questions,
            // stopping at the first top-level one. The loop also stops at the last index, even if
            // that question would be skipped.
            var index = viewModel.currentIndex.value!! + 1
            while (viewModel.questionnaire.questions[index].parentValues.isNotEmpty() ||
                    (viewModel.questionnaire.questions[index].subtypes.contains("SERVICE_ROUGH_TIME") &&
                            viewModel.questionnaire.questions[index].parentValues.isEmpty()) ||

                    (viewModel.questionnaire.questions[index].parentValues.isEmpty() && viewModel.questionnaire.questions[index].parentId != null)
            )
            {
                index++
                if (viewModel.questionnaire.questions.size - 1 == index)
                    break
            }
            // If the target question requires login and no user is stored, the login screen opens.
            // The answer is not pushed and the index does not change, so the user returns to the
            // same page.
            if (AppPreferences.getUser() == null && viewModel.questionnaire.questions[index].requiresLogin) {
                startActivity(
                        Intent()
                                .setClass(this, AddOrderLoginActivity::class.java)
                                .putExtra("FromAddOrderKEY", true))
                overridePendingTransition(R.anim.enter, R.anim.exit)
            } else {
                viewModel.answerStack.push(orderItem)
                viewModel.currentIndex.value = index

            }
        }
    }

    /**
     * The parameter means disabled: true turns the button off and gray, false turns it on with
     * green text and stroke.
     */
    fun setNextButtonEnabled(disabled: Boolean) {
        (findViewByIdCached(R.id.next_btn) as MyMaterialButton).isEnabled = !disabled
        if (!disabled) {
            (findViewByIdCached(R.id.next_btn) as MyMaterialButton).setTextColor(color(R.color.green))
            (findViewByIdCached(R.id.next_btn) as MyMaterialButton).strokeColor =
                    ColorStateList.valueOf(color(R.color.green))
        } else {
            (findViewByIdCached(R.id.next_btn) as MyMaterialButton).setTextColor(color(R.color.gray))
            (findViewByIdCached(R.id.next_btn) as MyMaterialButton).strokeColor =
                    ColorStateList.valueOf(color(R.color.gray))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a questionnaire extra, the view model keeps whatever questionnaire it already
        // holds, and the filter, notice answer and forceOldFlow extras are not read.
        val parcelableExtra = intent.getParcelableExtra<Questionnaire>("questions")
        if (parcelableExtra != null) {
            viewModel.questionnaire = parcelableExtra
            if (intent.extras?.keySet()?.contains("filter_questions") == true) {
                // Filter questions arrive as a JSON list and are parsed with a type token, because
                // a List's element type cannot be given as a plain class.
                val type = TypeToken.getParameterized(List::class.java, Questionnaire.Question::class.java).type
                viewModel.filterQuestions = JsonConfig.gson.fromJson(intent.getStringExtra("filter_questions"), type)
            }
            if (intent.extras?.keySet()?.contains("ansFromNoticeKey") == true) {
                viewModel.extraItem = JsonConfig.gson.fromJson(intent.getStringExtra("ansFromNoticeKey"), OrderRequest.OrderItem::class.java)
            }
            viewModel.forceOldFlow = intent.getBooleanExtra("forceOldFlow", false)
        }
        setContentView(R.layout.activity_add_order)
        val toolbar = findViewByIdCached(R.id.toolbar) as SanaProgressToolbar
        toolbar.setBackVisible(true)
        toolbar.setCloseVisible(true)
        toolbar.setProgressVisible(true)
        toolbar.setProgress2(0, false)
        toolbar.animateLine(true)
        toolbar.setTitle(StringUtils.cleanTitle(viewModel.questionnaire.title + " - " + (viewModel.category.value?.title ?: ""), viewModel.category.value?.title ?: ""))
        toolbar.setCallback(this)

        (findViewByIdCached(R.id.next_btn) as MyMaterialButton).setOnClickListener(this)
        (findViewByIdCached(R.id.frame) as FrameLayout?).click { }
        findViewByIdCached(R.id.next_btn_shadow).click { }

        // Counts one step per top-level question, plus one more for the final invoice page. For
        // example, 3 questions of which one has a parentId give 3 steps.
        for (question in viewModel.questionnaire.questions) {
            if (question.parentId == null) {
                viewModel.incrementStep()
            }
        }
        viewModel.incrementStep()
        // Both maps are cleared and refilled so indices always match questionnaire.questions. Each
        // answer starts empty and records its page, which back navigation later reads from the
        // stack.
        viewModel.questions.clear()
        viewModel.answers.clear()
        viewModel.questionnaire.questions.forEachIndexed { i, q ->
            viewModel.questions.put(i, q)

            viewModel.answers.put(
                    i,
                    OrderRequest.OrderItem().also {
                        it.id = q.id
                        it.title = q.title
                        it.type = q.type
                        it.subtypes = q.subtypes
                        it.values = ArrayList()
                        it.page = i

                    })
            // This is overwritten for every question, so after the loop it reflects only the last
            // question's type.
            viewModel.isWebView = StringUtils.equals(q.type, "WEB_VIEW")

            // The branch order decides the page type. SINGLE_SELECT checks FAVOURITE_WORKMAN, then
            // DATE_QUESTION, then options (a first option with a workman id gives the workman
            // page). Address and area subtypes are excluded there and caught further down. TEXT
            // checks phone, then name, then destination address, before plain text.
            val fragment: Fragment? = if (StringUtils.equals(q.type, "SINGLE_SELECT") && q.subtypes.contains("FAVOURITE_WORKMAN"))
                FavouriteWorkmanFragment.newInstance(i)
            else if (StringUtils.equals(q.type, "SINGLE_SELECT") && q.subtypes.contains("DATE_QUESTION"))
                DateQuestionFragment().apply { arguments = bundleOf("PageKEY" to i) }


            else if (StringUtils.equals(q.type, "SINGLE_SELECT") && (q.options.isNotEmpty()) &&
                    !q.subtypes.contains("CUSTOMER_ADDRESS") && !q.subtypes.contains("WORKMAN_AREA"))
                when {
                    q.options[0].workman?.id != null -> FavouriteWorkmanFragment.newInstance(i)
                    else -> SingleSelectFragment().apply { arguments = bundleOf("PageKEY" to i) }
                }
            else if (StringUtils.equals(q.type, "MULTI_SELECT") && (q.options.isNotEmpty()))
                when {
                    q.options[0].workman?.id != null -> FavouriteWorkmanFragment.newInstance(i)
                    else -> MultiSelectFragment().apply { arguments = bundleOf("PageKEY" to i) }
                }
            else if (StringUtils.equals(q.type, "NUMERICAL_MULTI_SELECT") && (q.options.isNotEmpty()))
                NumericalMultiSelectFragment().apply { arguments = bundleOf("PageKEY" to i) }
            else if (StringUtils.equals(q.type, "NUMERICAL_SINGLE_SELECT") && (q.options.isNotEmpty()))
                NumericalSingleSelectFragment().apply { arguments = bundleOf("PageKEY" to i) }

            else if (StringUtils.equals(q.type, "TEXT") &&
                    (q.subtypes.contains("CLIENT_PHONE_NUMBER")))
                PhoneQuestionFragment().apply { arguments = bundleOf("PageKEY" to i) }
            else if (StringUtils.equals(q.type, "TEXT") &&
                    (q.subtypes.contains("CLIENT_FIRST_NAME") || q.subtypes.contains("CLIENT_LAST_NAME")))
                NameQuestionFragment().apply { arguments = bundleOf("PageKEY" to i) }

            else if (StringUtils.equals(q.type, "TEXT") &&
                    (q.subtypes.contains("DESTINATION_ADDRESS")))

                AddressQuestionFragment().apply { arguments = bundleOf("PageKEY" to i) }

            else if (StringUtils.equals(q.type, "TEXT"))
                TextQuestionFragment().apply { arguments = bundleOf("PageKEY" to i) }
            else if (StringUtils.equals(q.type, "NUMBER"))
                NumberQuestionFragment().apply { arguments = bundleOf("PageKEY" to i) }
            else if (StringUtils.equals(q.type, "FILE"))
                FileQuestionFragment().apply { arguments = bundleOf("PageKEY" to i) }

            else if (StringUtils.equals(q.type, "WEB_VIEW"))
                WebViewQuestionFragment().apply { arguments = bundleOf("PageKEY" to i) }

            else if (StringUtils.equals(q.type, "TIMESTAMP") &&
                    (q.subtypes.contains("SERVICE_DATE")) &&
                    (viewModel.questionnaire.dateType == "just_date" || viewModel.questionnaire.dateType == "rough_interval"))
                DateQuestionFragment().apply { arguments = bundleOf("PageKEY" to i) }

            else if (StringUtils.equals(q.type, "TIMESTAMP"))
                TimestampQuestionFragment().apply { arguments = bundleOf("PageKEY" to i) }

            else if (StringUtils.equals(q.type, "SINGLE_SELECT") &&
                    (q.subtypes.contains("CUSTOMER_ADDRESS")))

                AddressQuestionFragment().apply { arguments = bundleOf("PageKEY" to i) }

            else if (StringUtils.equals(q.type, "SINGLE_SELECT") &&
                    (q.subtypes.contains("WORKMAN_AREA")))

                AreaQuestionFragment().apply { arguments = bundleOf("PageKEY" to i) }

            else if (StringUtils.equals(q.type, "REGION"))
                AreaQuestionFragment().apply { arguments = bundleOf("PageKEY" to i) }


            else if (StringUtils.equals(q.type, "NEW_FLOW_WORKMAN"))
                NewFlowWorkmanFragment().apply { arguments = bundleOf("PageKEY" to i) }

            else
                null


            // A question that matches no branch gets no page. This includes a SINGLE_SELECT with
            // no options and no address or area subtype.
            if (fragment != null) {
                fragments.add(fragment)
            }
        }

        // The invoice and email page is always the last entry, which is the page onClick checks
        // for before building the order.
        fragments.add(InvoiceEmailFragment())

        viewModel.nextButtonDisabled.observe(this@AddOrderActivity) { disabled ->

            setNextButtonEnabled(disabled)

        }
        viewModel.stepInfo.observe(this@AddOrderActivity) {
        }
        viewModel.currentIndex.observe(this@AddOrderActivity) {
        }
        viewModel.submitResult.observe(this@AddOrderActivity) {
        }
        viewModel.paymentResult.observe(this@AddOrderActivity) {
        }
        // Starts loading the app configuration as soon as the screen is built.
        fetchConfig()
    }



    /**
     * Sticky delivery lets an event posted while the activity was stopped run on the next register
     * in onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: NextStepEvent) {
        val stickyEvent = EventBus.getDefault().getStickyEvent(NextStepEvent::class.java)
        if (stickyEvent != null) {
            // The sticky copy is removed before acting, so a later register does not run the same
            // step twice. Then the event acts as a next-button tap.
            EventBus.getDefault().removeStickyEvent(stickyEvent)
            onClick(null)
        }

    }

    override fun onStart() {
        super.onStart()
        // Events are received only between onStart and onStop, and unregistering before
        // super.onStop balances this registration.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    companion object IntentFactory {
        fun createIntent(
                context: Context,
                questionnaire: Questionnaire,
                anAnsFromNotice: OrderRequest.OrderItem?,
                isFromNotice: Boolean):
                Intent {
            // Puts the extras that onCreate reads. The questionnaire is passed as a parcelable,
            // and its isFilter questions are passed as a JSON list, which may be empty but is
            // always present.
            return Intent(context, AddOrderActivity::class.java).apply {
                putExtra("questions", questionnaire)
                val fqs: MutableList<Questionnaire.Question> = mutableListOf()
                for (qu in questionnaire.questions) {
                    if (qu.isFilter) {
                        fqs.add(qu)
                    }
                }
                putExtra("filter_questions", JsonUtils.toJson(fqs))

                // An answer from a notice is added only when given. isFromNotice is stored as
                // forceOldFlow.
                anAnsFromNotice?.let { putExtra("ansFromNoticeKey", JsonUtils.toJson(it)) }
                putExtra("forceOldFlow", isFromNotice)
            }

        }

        fun createIntent(
                context: Context,
                questionnaire: Questionnaire
        ):
                Intent {
            // Opens the flow with no notice answer and with forceOldFlow false.
            return createIntent(context, questionnaire, null, false)

        }

        // Answers or skips pages that need no input from the user and returns the page to show
        @JvmStatic
        fun resolvePage(activity: AddOrderActivity, nextPage: Int): Int {
            // Returns the page to show after moving to nextPage. It is nextPage itself when the
            // page needs input, nextPage + 1 when the page was answered or skipped going forward,
            // and nextPage - 1 for some pages when going back.
            var page = nextPage
            val viewModel = activity.viewModel
            val question = viewModel.questionnaire.questions[page]
            // When the questionnaire has a filter, FAVOURITE_WORKMAN is not a special subtype, so
            // those questions can be auto-answered below.
            val specialSubtype: String? = if (viewModel.questionnaire.filter != null) {
                question.subtypes.firstOrNull { it == "CUSTOMER_ADDRESS" || it == "WORKMAN_AREA" }
            } else {
                question.subtypes.firstOrNull { it == "FAVOURITE_WORKMAN" || it == "CUSTOMER_ADDRESS" || it == "WORKMAN_AREA" }
            }
            if (StringUtils.equals(question.type, "SINGLE_SELECT")) {
                // Auto-answers a single-select page in two cases. One is a page with no special
                // subtype, exactly one option and isAutoSelectable set. The other is a filtered
                // questionnaire with an AUTO_ALLOCATION, REVEAL_CUSTOMER or FAVOURITE_WORKMAN
                // subtype.
                if (specialSubtype == null && question.options.size == 1 && viewModel.questions[page].isAutoSelectable ||
                        viewModel.questionnaire.filter != null && (question.subtypes.contains("AUTO_ALLOCATION") ||
                                question.subtypes.contains("REVEAL_CUSTOMER") ||
                                question.subtypes.contains("FAVOURITE_WORKMAN"))) {
                    // Going back over an auto-answered page removes its answer from the stack and
                    // moves one more page back. From page 4, this returns 3.
                    if (viewModel.isBackNavigating) {
                        viewModel.answerStack.pop()
                        page--
                        return page
                    }
                    val answer = viewModel.answers[page]
                    // The stored answer is reset and filled with the first option's value and
                    // title, then pushed as if the user had chosen it. With no options, nothing is
                    // pushed, but the page is still skipped.
                    answer.values.clear()
                    val options = question.options
                    if (options.isNotEmpty()) {
                        answer.values.add(options.first().value)
                        answer.value = options.first().title!!
                        val loggedEvents = viewModel.analyticsEvents
                        val pageQuestion = viewModel.questions[page]
                        // Each question's analytics key is sent once, and exceptions from the call
                        // are printed and ignored.
                        if (!loggedEvents.contains(pageQuestion.analyticsKey)) {
                            val event = pageQuestion.analyticsKey
                            try {
                                FirebaseAnalytics.getInstance(SanaApp.getApp()).a(event!!)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            loggedEvents.add(pageQuestion.analyticsKey)
                        }
                        viewModel.answerStack.push(answer)
                    }
                } else if (specialSubtype == null && question.isFilter && viewModel.answers[page].values.isNotEmpty()) {
                    if (viewModel.isBackNavigating) {
                        return page
                    }
                } else {
                    // The page is shown unless it has SPECIFIC_WORKMAN, no special subtype, no
                    // questionnaire filter and isAutoSelectable unset. Such a page is always
                    // passed over: one page back when going back, one page on otherwise.
                    if (!question.subtypes.contains("SPECIFIC_WORKMAN") || specialSubtype != null ||
                            viewModel.questionnaire.filter != null || viewModel.questions[page].isAutoSelectable) {
                        return page
                    }
                    if (viewModel.isBackNavigating) {
                        page--
                        return page
                    }
                }
            } else if (!StringUtils.equals(question.type, "MULTI_SELECT") || specialSubtype != null ||
                    !question.isFilter || viewModel.answers[page].values.isEmpty() || viewModel.isBackNavigating) {
                return page
            }
            page++
            return page
        }
    }
}
