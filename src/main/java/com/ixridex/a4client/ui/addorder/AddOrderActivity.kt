/*
 * Runs a step-by-step order wizard built from a questionnaire that arrives as JSON in the
 * launching intent, with one page fragment per question plus a closing summary page. The next
 * button takes the current page's answer, pushes it onto a stack, and picks the next page: a
 * matching child question first, then a price enquiry if no later top-level question remains, then
 * the next plain question. Back pops the stack to return to the page each answer came from. Price
 * enquiry and order posting go through the view model, and its observers move to the summary page
 * or the success screen. The progress bar is computed from the stack depth and STEP_NO, which
 * grows when a child page is entered and shrinks when one is left.
 */
package com.ixridex.a4client.ui.addorder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.ixridex.a4client.R
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.methods.get.AllowedDatesObj
import com.ixridex.a4client.remote.models.error.AllowedDatesError
import com.ixridex.a4client.remote.models.response.allowedDates.AllowedDates
import com.ixridex.a4client.events.GoToNextPageEvent
import com.ixridex.a4client.extensions.animateWidth
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.eqIc
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.hideKeyboard
import com.ixridex.a4client.extensions.isVisible
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.gson.GsonMarshaller
import com.ixridex.a4client.gson.GsonUnmarshaller
import com.ixridex.a4client.remote.models.body.OrderRequest
import com.ixridex.a4client.remote.models.body.OrderRequest.Answer
import com.ixridex.a4client.remote.models.body.PriceEnquiryBody
import com.ixridex.a4client.remote.models.error.PriceEnquiryError
import com.ixridex.a4client.remote.models.response.OrderResponse
import com.ixridex.a4client.remote.models.response.PriceEnquiryResponse
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire.Question
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.BottomSheetPresenter
import com.ixridex.a4client.ui.activities.BaseActivity
import com.ixridex.a4client.ui.addorder.availabledates.AvailableDatesDialogFragment
import com.ixridex.a4client.ui.addorder.pages.AddOrderBaseFragment
import com.ixridex.a4client.ui.addorder.pages.DateFragment
import com.ixridex.a4client.ui.addorder.pages.DateTimeFragment
import com.ixridex.a4client.ui.addorder.pages.DescriptionFragment
import com.ixridex.a4client.ui.addorder.pages.ImageTypeQuestionFragment
import com.ixridex.a4client.ui.addorder.pages.MultiSelectFragment
import com.ixridex.a4client.ui.addorder.pages.OrderSummaryFragment
import com.ixridex.a4client.ui.addorder.pages.SelectAddressFragment
import com.ixridex.a4client.ui.addorder.pages.SelectRegionFragment
import com.ixridex.a4client.ui.addorder.pages.SingleSelectFragment
import com.ixridex.a4client.ui.addorder.pages.UploadImageFragment
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar
import com.ixridex.a4client.ui.newbackend.login.LoginActivity
import com.ixridex.a4client.ui.viewmodels.AddOrderViewModel
import com.ixridex.a4client.utils.FeedbackUtil
import com.ixridex.a4client.utils.Funnel
import com.ixridex.a4client.utils.PrefUtil
import com.ixridex.a4client.utils.TrackEventsUtil
import com.ixridex.a4client.utils.UserConfig
import java.util.Stack
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Serves as the click listener for the next button and as the toolbar callback for its back and
 * close buttons.
 */
class AddOrderActivity : BaseActivity(), View.OnClickListener, SanaProgressToolbar.Callback {

    // questionnaire parsed from the intent extras
    lateinit var questionnaire: Questionnaire
    /**
     * Extra answer given by the caller; it is put in front of both the price enquiry answers and
     * the order answers, and stays null when the intent has no such extra.
     */
    var answerFromNotice: Answer? = null
    /**
     * Index into fragments, and into questionnaire.questions while it is below questions.size; the
     * summary page is always fragments.size - 1.
     */
    private var currentPage: Int = 0
    /**
     * Divisor of the progress percent: the top-level questions plus one for the summary, raised by
     * one on entering a child page and lowered on backing out of one.
     */
    private var STEP_NO = 0
    private val viewModel by viewModel<AddOrderViewModel>()

    // contain the list of fragments
    var fragments: MutableList<AddOrderBaseFragment> = mutableListOf()

    // contain the list of answers after each choosen page, used with back buttons
    val stack: Stack<Answer> = Stack()

    /**
     * Set by the price observer on success; createNewOrder reads its inquiryId and trackEvent
     * reads its price.
     */
    var priceEnquiryResponse: PriceEnquiryResponse? = null
    /**
     * Copied unchanged into the order request by createNewOrder.
     */
    var voucherCode: String? = null
    /**
     * Funnel event keys already sent, so each key is sent at most once per activity instance.
     */
    val funnelList = mutableListOf<String>()
    /**
     * Invoice email taken from the summary page just before posting; null when no invoice is
     * needed.
     */
    var invoiceMail: String? = null

    /**
     * Flag for determine if PriceEnquiry called from OrderSummaryFragment or AddOrderActivity
     */
    var priceEnquiryCalledFromFragment = false

    /**
     * True when currentPage is the last question, or when every later question has parent
     * requirements or carries the SERVICE_ROUGH_TIME tag. Example: after page 0 come B with
     * parentRequirements [5] and C tagged SERVICE_ROUGH_TIME; both are skipped, so page 0 is last.
     */
    private fun isLastPage(): Boolean {
        var isLast = true
        if (this.currentPage != questionnaire.questions.size - 1) {
            val questionsToCheck = (this.currentPage + 1 until questionnaire.questions.size)
                    .asSequence().map { questionnaire.questions[it] }
            // If every question after the current one has Parent requirement, then it is last else no
            // Questions tagged SERVICE_ROUGH_TIME are not counted
            for (question: Question in questionsToCheck) {
                if (question.parentRequirements.isEmpty() && !question.typeTags.contains("SERVICE_ROUGH_TIME")) {
                    isLast = false
                    break
                }
            }
        }
        return isLast
    }


    /**
     * Order matters: the questionnaire must be parsed before steps and pages are built, the layout
     * must be set before the toolbar and button are looked up, and the pages must exist before
     * showPage reads fragments[0].
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        extractDataFromExtras()
        setContentView(R.layout.activity_add_order)
        loadAllowedDates()
        observers()
        toolbar()
        findViewById<MyMaterialButton>(R.id.next_btn).setOnClickListener(this)
        calculateStepNo()
        createPages()
        // Shows page 0 with the enter animation.
        showPage(false)
    }


    private fun observers() {
        // Price results are ignored while priceEnquiryCalledFromFragment is set, so that an
        // enquiry started from the summary page does not move pages here; only content returned by
        // getContentIfNotHandled is processed.
        viewModel.price.observe(this, Observer {
            if (priceEnquiryCalledFromFragment) return@Observer
            it?.getContentIfNotHandled()?.let { dataVoResource ->
                when (dataVoResource.status) {
                    Status.SUCCESS -> {
                        trackPEEvents(dataVoResource.data!!)
                        // The vo is the answer passed to priceEnquire, the last question's answer;
                        // it is pushed only now, on success, so that back from the summary returns
                        // to that question.
                        stack.push(dataVoResource.vo as Answer)
                        this.priceEnquiryResponse = dataVoResource.data
                        // Jumps straight to the summary page, which is always the last fragment.
                        currentPage = fragments.size - 1
                        showPage(false)
                    }
                    // A 403 PriceEnquiryError opens the available-dates sheet. Otherwise the error
                    // message is shown if not blank, then the detail, then a generic connection
                    // error.
                    Status.ERROR ->
                        if (dataVoResource.error is PriceEnquiryError && dataVoResource.error!!.statusCode == 403) {
                            BottomSheetPresenter().show(supportFragmentManager, AvailableDatesDialogFragment.newInstance(dataVoResource.error!!))
                        } else if (dataVoResource.error != null && dataVoResource.error?.message != null && !dataVoResource.error!!.message!!.isBlank()) {
                            FeedbackUtil.snackbar(this, dataVoResource.error!!.message, null, true, null)
                        } else if (dataVoResource.error != null && dataVoResource.error?.detail != null && !dataVoResource.error!!.detail!!.isBlank()) {
                            FeedbackUtil.snackbar(this, dataVoResource.error!!.detail, null, true, null)
                        } else {
                            FeedbackUtil.snackbar(this, getString(R.string.error_connecting), null, true, null)
                        }
                    else -> {
                    }
                }
                // The dim overlay is visible only while LOADING, and isLoadingVisible uses it to
                // block back presses.
                findViewById<FrameLayout>(R.id.progressViewDimBack)?.showGone(dataVoResource.status == Status.LOADING)
            }
        })

        // Order posting result: on success it logs the tracking events and replaces the wizard
        // with the success screen; on error it shows the detail or a generic message.
        viewModel.addOrder.observe(this, Observer { res ->
            res?.getContentIfNotHandled()?.let { orderDataResource ->
                when (orderDataResource.status) {
                    Status.SUCCESS -> {
                        trackEvent()
                        logFirstOrderEvent()
                        showSuccessFragment(orderDataResource.data!!)
                    }
                    Status.ERROR -> {
                        if (orderDataResource.error != null && orderDataResource.error!!.detail != null) {
                            FeedbackUtil.snackbar(this, orderDataResource.error!!.detail!!, null, true, null)
                        } else {
                            FeedbackUtil.snackbar(this, getString(R.string.error_connecting), null, true, null)
                        }
                    }
                    else -> {
                    }
                }
                findViewById<FrameLayout>(R.id.progressViewDimBack)?.showGone(orderDataResource.status == Status.LOADING)
            }
        })

    }

    /**
     * The date pages offer the dates the server allows (SanaApp.allowedDates); they are asked for
     * once per process, and the pages build a local list until they arrive.
     */
    private fun loadAllowedDates() {
        // Returns at once when the dates are already cached. Errors and failures are dropped and
        // leave the field null, so the next creation of this activity asks again.
        if (SanaApp.allowedDates != null) return
        AllowedDatesObj.load(this, object : OnServerResponseListener<AllowedDates, AllowedDatesError> {
            override fun loading(isLoading: Boolean) {}
            override fun onSuccess(response: AllowedDates) {
                SanaApp.allowedDates = response
            }
            override fun onError(error: AllowedDatesError) {}
            override fun onFailure(error: Throwable) {}
        })
    }

    private fun extractDataFromExtras() {
        // Reads the JSON written by newIntent under QUESTION_LIST.
        questionnaire = GsonUnmarshaller.unmarshal(Questionnaire::class.java, intent.getStringExtra(QUESTION_LIST))
        val extras = intent.extras ?: return
        // The notice answer is parsed only when its key is present, so it stays null when
        // newIntent got no answer.
        if (extras.keySet().contains(ANSWER_FROM_NOTICE)) {
            this.answerFromNotice = GsonUnmarshaller.unmarshal(Answer::class.java, intent.getStringExtra(ANSWER_FROM_NOTICE))
        }
    }

    /**
     * Progress starts at 0 without animation, and the callback routes the toolbar's back and close
     * buttons to onBackButtonPressed and onCloseButtonPressed.
     */
    private fun toolbar() {
        val toolbar = findViewById<SanaProgressToolbar>(R.id.toolbar)
        toolbar.showBack(true)
        toolbar.showClose(true)
        toolbar.showProgressBar(true)
        toolbar.setProgress(0, false)
        toolbar.showLine(false)
        toolbar.setCallback(this)
    }

    /**
     * Counts questions whose parent is null, plus one for the summary page. Example: five
     * questions with two of them child questions gives 3 + 1 = 4.
     */
    private fun calculateStepNo() {
        questionnaire.questions.forEach {
            if (it.parent == null) {
                STEP_NO++
            }
        }
        STEP_NO++
    }

    /**
     * Builds one page per question whose type matches a branch, in questionnaire order, then
     * appends the summary page.
     */
    private fun createPages() {
        questionnaire.questions.forEachIndexed { index, it ->
            when {
                // Select questions use the image layout when the first option has a full image;
                // this reads options[0], so select questions need at least one option.
                it.type.eqIc(SINGLE_SELECT) -> {
                    fragments.add(
                            if (it.options[0].getImage()?.full != null) {
                                ImageTypeQuestionFragment.newInstance(index)
                            } else {
                                SingleSelectFragment.newInstance(index)
                            }
                    )
                }
                it.type.eqIc(MULTI_SELECT) -> {
                    fragments.add(
                            if (it.options[0].getImage()?.full != null) {
                                ImageTypeQuestionFragment.newInstance(index)
                            } else {
                                MultiSelectFragment.newInstance(index)
                            }
                    )
                }
                it.type.eqIc(DESCRIPTION) -> {
                    fragments.add(DescriptionFragment.newInstance(index))
                }
                it.type.eqIc(UPLOAD) -> {
                    fragments.add(UploadImageFragment.newInstance(index))
                }
                // Must come before the plain DATETIME branch: DATETIME questions tagged
                // SERVICE_DATE get DateFragment and all other DATETIME questions get
                // DateTimeFragment.
                it.type.eqIc(DATETIME) && it.typeTags.contains("SERVICE_DATE") -> {
                    fragments.add(DateFragment.newInstance(index))
                }
                it.type.eqIc(DATETIME) -> {
                    fragments.add(DateTimeFragment.newInstance(index))
                }
                it.type.eqIc(ADDRESS) -> {
                    fragments.add(SelectAddressFragment.newInstance(index))
                }
                it.type.eqIc(REGION) -> {
                    fragments.add(SelectRegionFragment.newInstance(index))
                }
                it.type.eqIc(FAVORITEACHAR) -> {
                    fragments.add(ImageTypeQuestionFragment.newInstance(index))
                }
            }
        }
        // Always last; updateButtonTextAndSize and the price observer rely on its index being
        // fragments.size - 1.
        fragments.add(OrderSummaryFragment.newInstance())
    }

    /**
     * Load the current page with pop or enter animation depending on _pop_
     *
     * @param pop need pop animation or enter
     */
    private fun showPage(pop: Boolean) {
        // Any exception is printed and swallowed, so a failed transaction leaves the previous page
        // showing.
        try {
            val transaction = supportFragmentManager.beginTransaction()
            if (pop) {
                transaction.setCustomAnimations(R.anim.pop_enter, R.anim.pop_exit)
            } else {
                transaction.setCustomAnimations(R.anim.enter, R.anim.exit)
            }
            transaction.replace(R.id.fragment_container, fragments[currentPage])
            // Progress and button are updated only once the replacement is committed, so they see
            // the new currentPage.
            transaction.runOnCommit {
                updateProgressBar()
                updateButtonTextAndSize()
            }
            // Commits synchronously, so the new page is in the container when showPage returns.
            transaction.commitNow()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sticky, so an event posted while the activity was stopped is delivered on the next register
     * in onStart. It is removed first so it is not delivered again, then handled as a next-button
     * click.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: GoToNextPageEvent) {
        val stickyEvent = EventBus.getDefault().getStickyEvent(GoToNextPageEvent::class.java)
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent)
            onClick(null)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop, so next-page events arrive only while the
        // activity is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Hides the frame and toolbar and passes the order response to the success page as JSON under
     * "orderKEY"; commitNowAllowingStateLoss lets it commit even after state was saved.
     */
    private fun showSuccessFragment(orderResponse: OrderResponse) {
        try {
            findViewById<FrameLayout>(R.id.frame).gone()
            findViewById<SanaProgressToolbar>(R.id.toolbar).gone()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit)
            val bundle = Bundle()
            bundle.putString("orderKEY", GsonMarshaller.marshal(orderResponse))
            transaction.replace(R.id.fragment_container, SuccessFragment.newInstance(bundle))
            transaction.commitNowAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Change button text and width based on page number
     */
    private fun updateButtonTextAndSize() {
        val button = findViewById<MyMaterialButton>(R.id.next_btn)
        if (button != null) {
            // The summary page gets the final register text and animateWidth(-1); every other page
            // gets the next-step text at 160dp.
            if (currentPage == fragments.size - 1) {
                button.setText(R.string.final_register)
                button.animateWidth(-1)
            } else {
                button.setText(R.string.next_step)
                button.animateWidth(dp(160))
            }
        }
    }

    private fun updateProgressBar() {
        // Integer division, counting the current page as one step. Example: two answers stacked
        // and STEP_NO 5 give 3 * 100 / 5 = 60.
        val percent = (stack.size + 1) * 100 / STEP_NO
        val toolbar = findViewById<SanaProgressToolbar>(R.id.toolbar)
        toolbar?.setProgress(percent, true)
    }

    override fun onClick(v: View?) {
        // Assumes the container holds an AddOrderBaseFragment; the success page is shown only
        // after the wizard ends.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as AddOrderBaseFragment
        // this is the case where user click final register button at summary fragment
        if (fragment is OrderSummaryFragment) {
            var email: String? = null
            // When an invoice is needed, an invalid email keeps the user on the summary page with
            // the email field shown.
            if (fragment.isInvoiceNeeded) {
                if (!fragment.validateEmail()) {
                    fragment.showInvoiceEmailView()
                    return
                }
                email = fragment.email
            }
            invoiceMail = email

            // if user is logged post order if not redirect to login to get proper otp
            if (UserConfig.isLoggedIn()) {
                postOrder()
            } else {
                startActivity(LoginActivity.newIntent(this, true))
            }
            return
        }

        // get the answer from the fragment. if answer is null dont take any actions
        val answer: Answer? = fragment.onNextButtonClicked()

        // A null answer keeps the user on the current page.
        if (answer == null) return

        val nextPage = getChildIndex(answer)

        // check if answer has child. if so present the child question
        if (nextPage != -1) {
            // Child pages are not counted by calculateStepNo, so STEP_NO grows by one for each
            // child page entered.
            stack.push(answer)
            this.currentPage = nextPage
            STEP_NO += 1
            showPage(false)
            return
        }

        // check if this is the last page. If so price enquire and return
        if (isLastPage()) {
            // The answer is not pushed here; the price observer pushes it on success.
            priceEnquire(answer)
            return
        }

        // find the next question without parent requirements, stopping at the last question
        var next = currentPage + 1
        // Starts after the current page and stops at the first question with no parent
        // requirements and no SERVICE_ROUGH_TIME tag, or at the last index. Since isLastPage was
        // false, such a question exists. Example: from page 0, page 1 has parent requirements and
        // page 2 has none, so next is 2.
        do {
            if (questionnaire.questions[next].parentRequirements.isEmpty()) {
                if (!questionnaire.questions[next].typeTags.contains("SERVICE_ROUGH_TIME")) {
                    break
                }
                if (!questionnaire.questions[next].parentRequirements.isEmpty()) {
                    break
                }
            }
            next += 1
        } while (questionnaire.questions.size - 1 != next)


        // check whether the user is logged in
        if (!UserConfig.isLoggedIn()) {
            // user is not logged in and next page needs auth. redirect to login
            if (questionnaire.questions[next].isAuthRequired) {
                // The answer is not pushed and the page does not change, so the user stays where
                // they were after logging in.
                startActivity(LoginActivity.newIntent(this, true))
                return
            }
        }

        // present the proper question
        stack.push(answer)
        this.currentPage = next
        showPage(false)
    }

    /**
     * Is the orderRequest has child question than that index else -1 that means no child question
     */
    private fun getChildIndex(orderRequest: Answer): Int {
        // Returns the index of the child question for this answer, or -1; indexOf(null) gives -1
        // when find matches nothing.
        var nextPage = -1
        if (fragments[currentPage] is SingleSelectFragment) {
            // A single-select answer's first value must be an Int. Example: option value 12 with a
            // question at index 3 whose parentRequirements contain 12 gives 3.
            val value: Int = orderRequest.values[0] as Int
            val nextQuestion: Question? = questionnaire.questions.find { question: Question -> question.parentRequirements.contains(value) }
            nextPage = questionnaire.questions.indexOf(nextQuestion)
        } else if (fragments[currentPage] is DateFragment) {
            val question = questionnaire.questions[currentPage]
            // On a date page, the child is a question with no parent requirements whose parent is
            // the current question's id, and only when the current question is tagged
            // SERVICE_DATE.
            val nextQuestion: Question? = questionnaire.questions.find { lookFor -> lookFor.parentRequirements.isEmpty() && lookFor.parent != null && lookFor.parent == question.id && question.typeTags.contains("SERVICE_DATE") }
            nextPage = questionnaire.questions.indexOf(nextQuestion)
        }
        return nextPage
    }

    private fun postOrder() {
        // The funnel event is sent before the request, so it is sent even if posting fails.
        sentAddOrderFunnelEvent()
        viewModel.addOrder(createNewOrder())
    }

    private fun trackEvent() {
        when {
            // No event is logged when there is no price response; price > 0 logs hourly, anything
            // else non-hourly.
            priceEnquiryResponse != null ->
                when {
                    priceEnquiryResponse!!.price > 0 -> {
                        TrackEventsUtil.sentAddOrderHourly()
                    }
                    else -> {
                        TrackEventsUtil.sentAddOrderNonHourly()
                    }
                }
        }
    }

    private fun logFirstOrderEvent() {
        // The flag is cleared after logging, so the first-order event is logged once while the
        // stored preference stays false.
        if (PrefUtil.isFirstOrderEventEnabled()) {
            TrackEventsUtil.logAdjustFirstOrderEvent()
            PrefUtil.setFirstOrderEventEnabled(false)
        }
    }

    /**
     * Send the funnel event for add order once
     */
    private fun sentAddOrderFunnelEvent() {
        // Key is the questionnaire's tagUnique followed by "_AddOrder".
        val eventDisc = questionnaire.tagUnique + "_" + "AddOrder"
        if (!funnelList.contains(eventDisc)) {
            Funnel.sentEvent(eventDisc)
            funnelList.add(eventDisc)
        }
    }

    /**
     * @param answer optional current answer, added in front of the stacked answers
     */
    fun createNewPriceEnquiry(answer: Answer? = null): PriceEnquiryBody {
        // Each extra answer is inserted at index 0, so the list runs: answerIfOnlyOneOption,
        // answerFromNotice, the given answer, then the stacked answers from oldest to newest.
        val answerList = stack.toMutableList()
        answer?.let {
            answerList.add(0, it)
        }

        if (this.answerFromNotice != null) {
            answerList.add(0, this.answerFromNotice!!)
        }

        if (questionnaire.answerIfOnlyOneOption != null) {
            answerList.add(0, questionnaire.answerIfOnlyOneOption!!)
        }

        val body = PriceEnquiryBody()
        val subCatIds: MutableList<Int> = mutableListOf()
        subCatIds.add(questionnaire.id)
        body.setSubcatId(subCatIds)
        val priceEnquiryAnswer: MutableList<PriceEnquiryBody.Answer> = mutableListOf()
        // Only id and values are copied into the enquiry answers; the subcategory list holds just
        // the questionnaire id.
        answerList.forEach {
            val obj = PriceEnquiryBody.Answer()
            obj.id = it.id
            obj.values.addAll(it.values)
            priceEnquiryAnswer.add(obj)
        }
        body.setAnswers(priceEnquiryAnswer)
        return body
    }

    private fun createNewOrder(): OrderRequest {
        // Builds the same prefix as the price enquiry but adds no current answer, since the last
        // answer was already pushed by the price observer.
        val answerList = stack.toMutableList()

        if (this.answerFromNotice != null) {
            answerList.add(0, this.answerFromNotice!!)
        }

        if (questionnaire.answerIfOnlyOneOption != null) {
            answerList.add(0, questionnaire.answerIfOnlyOneOption!!)
        }

        val newOrder = OrderRequest()
        // Null when no price enquiry has succeeded.
        newOrder.inquiryId = priceEnquiryResponse?.inquiryId
        newOrder.invoiceMail = invoiceMail
        newOrder.selectedSubCat.add(questionnaire.id)
        answerList.forEach {
            newOrder.answers.add(it)
        }
        newOrder.voucherCode = voucherCode
        return newOrder
    }

    private fun priceEnquire(orderRequest: Answer) {
        // Clears the flag so the activity's observer handles this result; the answer goes both
        // into the request body and as the vo to push on success.
        this.priceEnquiryCalledFromFragment = false
        viewModel.priceEnquire(createNewPriceEnquiry(orderRequest), orderRequest)
    }

    private fun trackPEEvents(it: PriceEnquiryResponse) {
        when {
            // price > 0 counts as hourly, anything else as non-hourly.
            it.price > 0 ->
                TrackEventsUtil.sentPEHourly()
            else ->
                TrackEventsUtil.sentPENonHourly()
        }
    }

    /**
     * Reduce step no by one if current question is a child question
     */
    private fun calcStepOnBackPressed() {
        // Skipped on the summary page, whose index is past the questions. It mirrors the +1 in
        // onClick when a child page is left.
        if (currentPage < questionnaire.questions.size) {
            if (questionnaire.questions[currentPage].parent != null) {
                STEP_NO -= 1
            }
        }
        // Kept at least 1 so updateProgressBar never divides by zero.
        if (STEP_NO <= 0) STEP_NO = 1
    }

    override fun onBackPressed() {
        // Back is ignored while the loading overlay is visible.
        if (isLoadingVisible()) return
        window?.decorView?.hideKeyboard()
        // Runs pending transactions first so findFragmentById returns the page actually on screen.
        supportFragmentManager.executePendingTransactions()
        val fm = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (fm is SuccessFragment) {
            finish()
            return
        } else if (fm is AddOrderBaseFragment) {
            // The page may handle back itself, for example to close its own view, and then nothing
            // else happens.
            if (fm.onBackPressed()) return
        }
        if (stack.isNotEmpty()) {
            // Called before the pop so it checks the page being left, not the page returned to.
            calcStepOnBackPressed()
            // Each stacked answer records the page it came from, so popping restores that page
            // with the pop animation.
            this.currentPage = stack.pop().page
            showPage(true)
        } else {
            finish()
        }
    }

    override fun onBackButtonPressed() {
        onBackPressed()
    }

    /**
     * Closes the wizard at once; stacked answers are not kept.
     */
    override fun onCloseButtonPressed() {
        window?.decorView?.hideKeyboard()
        finish()
    }

    fun isLoadingVisible(): Boolean {
        return findViewById<FrameLayout>(R.id.progressViewDimBack).isVisible()
    }

    companion object {
        private const val QUESTION_LIST = "questions"
        private const val ANSWER_FROM_NOTICE = "ansFromNoticeKey"

        const val SINGLE_SELECT = "SINGLE_SELECT"
        const val MULTI_SELECT = "MULTI_SELECT"
        const val DESCRIPTION = "DESCRIPTION"
        const val UPLOAD = "UPLOAD"
        const val DATETIME = "DATETIME"
        const val ADDRESS = "ADDRESS"
        const val REGION = "REGION"
        const val FAVORITEACHAR = "FAVORITE_ACHAR_TYPE"

        /**
         * Both values travel as JSON extras, and the notice key is left out when answerFromNotice
         * is null.
         */
        fun newIntent(context: Context, questionnaire: Questionnaire, answerFromNotice: Answer? = null): Intent {
            return Intent(context, AddOrderActivity::class.java).apply {
                putExtra(QUESTION_LIST, GsonMarshaller.marshal(questionnaire))
                answerFromNotice?.let { putExtra(ANSWER_FROM_NOTICE, GsonMarshaller.marshal(answerFromNotice)) }
            }
        }
    }
}
