/*
 * Shows a pre-order notice screen for a questionnaire that arrives as a JSON string extra, filling
 * in a banner, notice text, text boxes, user comments and a list of similar services. In onCreate,
 * getDataFromExtras must run first because every builder afterwards reads the lateinit
 * questionnaire and notice. findQuestion then takes out the first page-0 single- or multi-select
 * question, and it is rendered in two cards whose selections are kept in step. Continuing sends an
 * Answer built from the first card, or a null answer when there is no question, to
 * AddOrderActivity. The shared-element enter transition waits for the banner image, then the
 * scroll view's overlap animates in, and back plays that animation in reverse before leaving.
 */
package com.ixridex.a4client.ui.addorder

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.transition.Transition
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.appbar.AppBarLayout
import com.ixridex.a4client.R
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.adapters.SimilarServicesAdapter
import com.ixridex.a4client.adapters.decorations.ServiceGroupDecoration
import com.ixridex.a4client.events.FinishActivityEvent
import com.ixridex.a4client.extensions.childes
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.commaSeparates
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.eqIc
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.statusBarHeight
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.gson.GsonMarshaller
import com.ixridex.a4client.gson.GsonUnmarshaller
import com.ixridex.a4client.remote.models.body.OrderRequest
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire
import com.ixridex.a4client.remote.models.response.services.SubCategory
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.activities.BaseActivity
import com.ixridex.a4client.ui.common.widget.radio.SRadioButtonWithLabel
import com.ixridex.a4client.ui.common.widget.rating.SanaRatingBar
import com.ixridex.a4client.ui.common.widget.switches.SanaSwitchLayout
import com.ixridex.a4client.ui.viewmodels.NoticeViewModel
import com.ixridex.a4client.utils.FeedbackUtil
import com.ixridex.a4client.utils.Funnel
import com.squareup.picasso.Callback

import kotlinx.android.synthetic.main.activity_notice.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class NoticeActivity : BaseActivity(), SRadioButtonWithLabel.OnCheckedChangedListener, SanaSwitchLayout.OnCheckedChangedListener,
    SimilarServicesAdapter.SimilarServicesDelegate {

    /**
     * Logs the recommendation funnel event and asks the view model for this sub category's
     * questionnaire; the observer set up in onCreate handles the result and replaces this screen.
     */
    override fun onSimilarServiceClicked(subCategory: SubCategory, view: View?) {
        Funnel.sentRecommendedServiceEvent()
        viewModel.getQuestionnaire(subCategory.uuid)
    }

    /**
     * Assigned only inside onClickNext, from the first card's current selection, just before it is
     * handed to AddOrderActivity.
     */
    private lateinit var answer: OrderRequest.Answer
    /**
     * The page-0 selectable question found by findQuestion, which also removes it from the
     * questionnaire's list before that list is passed on, so the question appears here and not
     * again in the list passed on.
     */
    private var question: Questionnaire.Question? = null
    private var hasQuestion = false
    /**
     * Target overlap in pixels between the scroll view and the app bar: 100dp when there is a
     * question and 0 otherwise. startOverlayTopAnimation animates toward it from 0.
     */
    private var overlayTop = 0
    /**
     * One behavior instance is reused by every animation frame and by scrollViewOverlayTop, so all
     * of them write to the same overlayTop.
     */
    private val behavior = AppBarLayout.ScrollingViewBehavior()
    /**
     * Length of the overlap animation, in milliseconds.
     */
    private val TRANSITIONDURATION = 200L

    companion object {
        /**
         * Serializes the questionnaire into the "questions" extra, which getDataFromExtras parses
         * back. The observer in onCreate also uses this to open a new notice screen for a
         * questionnaire that has a notice.
         */
        fun newIntent(context: Context, questionnaire: Questionnaire): Intent {
            val intent = Intent(context, NoticeActivity::class.java)
            intent.putExtra("questions", GsonMarshaller.marshal(questionnaire))
            return intent
        }
    }
    
    private val viewModel: NoticeViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Holds back the enter transition until the banner has loaded. The Picasso callback in
        // banner() releases it, and watchDog does so after 10 seconds as a fallback.
        supportPostponeEnterTransition()
        setContentView(R.layout.activity_notice)

        EventBus.getDefault().register(this)
        // A null from getContentIfNotHandled skips the event. On success, finish() is called
        // before startActivity, so this notice is replaced rather than stacked, and the next
        // screen depends on whether the new questionnaire has its own notice. The progress overlay
        // follows the status on every event: it is shown only while LOADING.
        viewModel.questionnaireLiveData.observe(this, Observer {
            it?.getContentIfNotHandled()?.apply {
                if (status == Status.SUCCESS) {
                    val i =
                        if (data!!.notice != null) newIntent(this@NoticeActivity, data!!)
                        else AddOrderActivity.newIntent(this@NoticeActivity, data!!)
                    finish()
                    startActivity(i)
                } else if (status == Status.ERROR) {
                    FeedbackUtil.snackbar(this@NoticeActivity, getString(R.string.error_connecting), null, true)
                }

                showFullProgress(status == Status.LOADING)
            }
        })

        // Fills questionnaire and notice, which banner, findQuestion and all later builders read;
        // moving this call later would make them touch uninitialized lateinit fields.
        getDataFromExtras()

        banner()
        findQuestion()

        // Makes the status bar transparent and pushes the close button down by the status bar
        // height so it stays clear of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adjustCloseButtonMarginTop()
            window.statusBarColor = Color.TRANSPARENT
        }

        notice()
        // With a question, both question cards are built and the plain continue button is hidden,
        // since the cards' own buttons go on. Before Lollipop no transition listener animates the
        // overlap, so the 100dp value is applied at once.
        if (hasQuestion) {
            overlayTop = dp(100)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                scrollViewOverlayTop(overlayTop)
            }
            createItemsFirst()
            createItemsSecond()
            continueBtn.gone()
            spaceView.gone()
        } else{
            overlayTop = 0
            continueBtn.show()
            spaceView.show()
        }

        headerTitle()
        textBoxes()
        relevantComments()
        listeners()
        similarServices()

        watchDog()
    }

    /**
     * Starts the postponed enter transition after 10000 ms in any case, so the screen is not held
     * back if the image callback never arrives.
     */
    private fun watchDog(){
        Handler().postDelayed({
            supportStartPostponedEnterTransition()
        }, 10000)
    }

    /**
     * Sets the overlap with no animation, by storing it on the shared behavior and attaching that
     * behavior to the scroll view's CoordinatorLayout params.
     */
    private fun scrollViewOverlayTop(overlay: Int){
        val params = scrollView.layoutParams as CoordinatorLayout.LayoutParams
        behavior.overlayTop = overlay
        params.behavior = behavior
    }

    /**
     * On Lollipop and later, the overlap animation starts only when the shared-element enter
     * transition ends. Before Lollipop the scroll view is made fully opaque at once. Both the
     * success and the error callback of the image load start the postponed transition, so a failed
     * banner still lets the screen appear.
     */
    private fun banner() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.sharedElementEnterTransition.addListener(object : Transition.TransitionListener{
                override fun onTransitionEnd(transition: Transition?) {
                    startOverlayTopAnimation()
                }

                override fun onTransitionCancel(transition: Transition?) {

                }

                override fun onTransitionPause(transition: Transition?) {

                }

                override fun onTransitionResume(transition: Transition?) {

                }

                override fun onTransitionStart(transition: Transition?) {

                }

            })
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            scrollView.alpha = 1f
            if (hasQuestion) {
                scrollViewOverlayTop(overlayTop)
            }
        }
        imageView.setImage(questionnaire.notice?.banner, object : Callback {
            override fun onSuccess() {
                supportStartPostponedEnterTransition()
            }

            override fun onError(e: Exception) {
                supportStartPostponedEnterTransition();
            }

        })
    }

    /**
     * Animates an int from 0 to overlayTop over TRANSITIONDURATION. Each frame writes the value
     * into the behavior and scales the scroll view's alpha to match. With reverse set, it runs
     * from overlayTop back to 0 and then calls callSuperOnBackPressed, which turns the animation
     * into the exit step of a back press.
     */
    private fun startOverlayTopAnimation(reverse: Boolean = false){
        val animator = ValueAnimator.ofInt(0, overlayTop)
        animator.duration = TRANSITIONDURATION
        animator.addUpdateListener {
            behavior.overlayTop = it.animatedValue as Int
            val params = scrollView.layoutParams as CoordinatorLayout.LayoutParams
            params.behavior = behavior
            // Alpha is the share of the overlap reached so far; for example, with overlayTop at
            // 300px, a frame value of 150 gives 0.5. When overlayTop is 0, the alpha stays at 1
            // and no division by zero happens.
            scrollView.alpha = if (overlayTop == 0) 1f else ((it.animatedValue as Int).toFloat() / overlayTop.toFloat())
            scrollView.requestLayout()
        }

        if (reverse)
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    callSuperOnBackPressed()
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
        animator.interpolator = AccelerateDecelerateInterpolator()

        if (reverse)
            animator.reverse()
        else
            animator.start()
    }

    /**
     * Runs the real back navigation only while the activity is still alive, since the reverse
     * animation's end callback can arrive after the activity has started finishing.
     */
    fun callSuperOnBackPressed() {
        if (!isDestroyed && !isFinishing) {
            super.onBackPressed()
        }
    }


    /**
     * On Lollipop and later, back only starts the reverse overlap animation; the activity leaves
     * when that animation ends, through callSuperOnBackPressed.
     */
    override fun onBackPressed() {
        if (!isDestroyed && !isFinishing) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startOverlayTopAnimation(reverse = true)
            } else super.onBackPressed()
        }
    }

    private fun headerTitle() {
        tvHeader.text = questionnaire.title
    }

    private fun notice() {
        tv_title.text = questionnaire.notice?.title
        tv_body.text = questionnaire.notice?.content
    }

    /**
     * Shown only when the notice has sub categories. The horizontal list passes reverseLayout as
     * true when the app is not RTL, with 16dp spacing added by the decoration. Each tap goes back
     * to onSimilarServiceClicked through this activity as the delegate.
     */
    private fun similarServices() {
        if (notice.subCategories.isNotEmpty()) {
            layoutSimilarServices.show()

            similarServicesTitle.isSelected = true

            inner_recycler.apply {
                isNestedScrollingEnabled = false
                layoutManager = LinearLayoutManager(
                    this@NoticeActivity,
                    LinearLayoutManager.HORIZONTAL,
                    SanaApp.isRtl().not()
                )
                val spaceInPx = dp(16)
                addItemDecoration(ServiceGroupDecoration(spaceInPx))
                adapter = SimilarServicesAdapter(notice.subCategories, this@NoticeActivity)
            }
            similarServicesTitle.text = notice.recommendServiceTitle
        } else {
            layoutSimilarServices.gone()
        }
    }

    /**
     * Inflates one row per comment into commentsContainer. Rows from index 2 onward are added but
     * hidden, and each of them shows the "show more" button; with 5 comments, indices 0 and 1 are
     * visible and 2 to 4 are gone. The whole pack becomes visible only if there is at least one
     * comment.
     */
    private fun relevantComments() {
        for ((index, comment) in notice.relevantComments.withIndex()) {
            val layoutInflater = LayoutInflater.from(this)
            val view = layoutInflater.inflate(R.layout.item_comment_noticepage, null)
            val name = view.findViewById<TextView>(R.id.name)
            val commentContent = view.findViewById<TextView>(R.id.comment)
            val city = view.findViewById<TextView>(R.id.city)
            val rating = view.findViewById<SanaRatingBar>(R.id.rating)

            name.text = comment.user
            commentContent.text = comment.content!!.trim().toString()
            city.text = comment.cityRegionToString()
            rating.rating = comment.score

            commentsContainer.addView(view)
            // only the first two comments are shown until "show more" is clicked
            if (index > 1) {
                showMoreCommentBtn.show()
                view.gone()
            }

            commentsPack.show()
        }

        // Reveals every row in the container, hidden or not, and then hides the button itself, so
        // it works only once.
        showMoreCommentBtn.click {
            for (view in commentsContainer.childes()) {
                view.show()
            }
            it.gone()
        }

    }

    /**
     * Adds one box per notice text box and shows the container only when there is at least one.
     * Every box after the first gets a 20dp top margin; the params exist only once addView has
     * attached the view, which is why the margin is set after it.
     */
    private fun textBoxes() {
        for ((index, noticeTextBox) in notice.noticeTextBoxes.withIndex()) {
            val layoutInflater = LayoutInflater.from(this)
            val view = layoutInflater.inflate(R.layout.item_notce_textbox, null)
            val title = view.findViewById<TextView>(R.id.title)
            val content = view.findViewById<TextView>(R.id.content)

            title.text = noticeTextBox.title
            content.text = noticeTextBox.content

            textBoxesContainer.addView(view)
            if (index > 0) {
                with(view.layoutParams as LinearLayout.LayoutParams) {
                    topMargin = dp(20)
                }
            }
            textBoxesContainer.show()
        }
    }

    /**
     * Both card buttons share onClickNext. The plain continue button, used when there is no
     * question, logs the notice event, opens AddOrderActivity with a null answer and finishes this
     * screen.
     */
    private fun listeners() {
        closeBtn.click {
            onBackPressed()
        }
        continueBtnFirst.click {
            onClickNext()
        }
        continueBtnSecond.click {
            onClickNext()
        }
        continueBtn.click {
            funnelNotice()
            startActivity(AddOrderActivity.newIntent(this, questionnaire, null))
            finish()
        }
    }

    /**
     * Reads only the first card (rbs1 or sws1) and relies on the mirroring listeners to keep the
     * second card the same. A mandatory question with nothing chosen shows a toast and stops
     * there. Single select stores the first checked option's id and value. Multi select stores
     * every checked id plus a comma-separated text. This screen is not finished, so back comes
     * back to it.
     */
    private fun onClickNext() {
        if (question?.type.eqIc("SINGLE_SELECT")) {
            if (rbs1.all { rb -> rb.isChecked.not() }) {
                if (question!!.isMandatory) {
                    toast(R.string.mandatory_question)
                    return
                }
            }
            answer = OrderRequest.Answer().apply {
                id = question!!.id
                shortTitle = question!!.shortTitle
                type = question!!.type
                values = arrayListOf()
            }

            rbs1.firstOrNull { rb -> rb.isChecked }?.apply {
                val option = this.tag as Questionnaire.Question.Option
                answer.values.add(option.id)
                answer.valuesText = option.value!!
            }

        } else if (question?.type.eqIc("MULTI_SELECT")) {
            if (sws1.all { sw -> sw.isChecked.not() }) {
                if (question!!.isMandatory) {
                    toast(R.string.mandatory_question)
                    return
                }
            }
            answer = OrderRequest.Answer().apply {
                id = question!!.id
                shortTitle = question!!.shortTitle
                type = question!!.type
                values = arrayListOf()
            }

            sws1.filter { sw -> sw.isChecked }.map {
                it.tag as Questionnaire.Question.Option
            }.apply {
                answer.values.addAll(map { it.id })
                answer.valuesText = this.commaSeparates()
            }
        }
        funnelQuestion()
        funnelNotice()
        startActivity(AddOrderActivity.newIntent(this, questionnaire,answer))
    }

    private fun funnelQuestion(){
        Funnel.sentEvent(question?.eventSlug)
    }

    private fun funnelNotice(){
        Funnel.sentEvent(notice.eventSlug)
    }

    /**
     * Picks the first question with pageNumber 0 whose type is SINGLE_SELECT or MULTI_SELECT. When
     * one is found, it is removed from the questionnaire's list and hasQuestion is set, which
     * decides the layout in onCreate.
     */
    private fun findQuestion() {
        question = questionnaire.questions.find {
            it.pageNumber == 0 && (it.type.eqIc("SINGLE_SELECT") || it.type.eqIc("MULTI_SELECT"))
        }
        if (question != null) {
            questionnaire.questions.remove(question!!)
            hasQuestion = true
        }
    }

    /**
     * Controls of the first card, in container order; each one's tag holds its Option, which is
     * what onClickNext reads back.
     */
    private val rbs1: ArrayList<SRadioButtonWithLabel> = arrayListOf()
    private val sws1: ArrayList<SanaSwitchLayout> = arrayListOf()
    /**
     * Builds the first card from the question's options. Existing answers take priority; otherwise
     * the options marked default are pre-checked. Answer ids go through Number.toInt before being
     * compared, so a parsed 3.0 matches option id 3.
     */
    private fun createItemsFirst() {
        cardViewFirst.show()
        tvHeaderFirst.text = question?.title
        question?.apply {
            if (this.type.eqIc("SINGLE_SELECT")) {
                for (option in this.options) {
                    val rb = createSanaRadioButton(option)
                    rbs1.add(rb)
                    questionContainerFirst.addView(rb)
                }
                if (this.answers.isNotEmpty()) {
                    for (answerId in this.answers) {
                        val rb = rbs1.find { (it.tag as Questionnaire.Question.Option).id == (answerId as Number).toInt() }
                        rb?.isChecked = true
                    }
                } else {
                    val defaultOptions = this.options.filter { it.isDefault }
                    for (option in defaultOptions) {
                        val rb = rbs1.find { (it.tag as Questionnaire.Question.Option).id == option.id }
                        rb?.isChecked = true
                    }
                }
            } else if (this.type.eqIc("MULTI_SELECT")) {
                for (option in this.options) {
                    val sw = SanaSwitchLayout(this@NoticeActivity, dp(16), dp(24))
                    sw.text = option.value!!
                    sw.tag = option
                    sw.isChecked = false
                    sws1.add(sw)
                    questionContainerFirst.addView(sw)
                }
                if (this.answers.isNotEmpty()) {
                    for (answerId in this.answers) {
                        val sw = sws1.find { (it.tag as Questionnaire.Question.Option).id == (answerId as Number).toInt() }
                        sw?.isChecked = true
                    }
                } else {
                    val defaultOptions = this.options.filter { it.isDefault }
                    for (option in defaultOptions) {
                        val sw = sws1.find { (it.tag as Questionnaire.Question.Option).id == option.id }
                        sw?.isChecked = true
                    }
                }
            }
        }
    }

    /**
     * Controls of the second card, built from the same option list in the same order as the first.
     */
    private val rbs2: ArrayList<SRadioButtonWithLabel> = arrayListOf()
    private val sws2: ArrayList<SanaSwitchLayout> = arrayListOf()

    /**
     * Builds the same question into the second card with the same pre-selection rules, filling
     * rbs2 and sws2 instead.
     */
    private fun createItemsSecond() {
        cardViewSecond.show()
        tvHeaderSecond.text = question?.title
        question?.apply {
            if (this.type.eqIc("SINGLE_SELECT")) {
                for (option in this.options) {
                    val rb = createSanaRadioButton(option)
                    rbs2.add(rb)
                    questionContainerSecond.addView(rb)
                }
                if (this.answers.isNotEmpty()) {
                    for (answerId in this.answers) {
                        val rb = rbs2.find { (it.tag as Questionnaire.Question.Option).id == (answerId as Number).toInt() }
                        rb?.isChecked = true
                    }
                } else {
                    val defaultOptions = this.options.filter { it.isDefault }
                    for (option in defaultOptions) {
                        val rb = rbs2.find { (it.tag as Questionnaire.Question.Option).id == option.id }
                        rb?.isChecked = true
                    }
                }
            } else if (this.type.eqIc("MULTI_SELECT")) {
                for (option in this.options) {
                    val sw = SanaSwitchLayout(this@NoticeActivity, dp(16), dp(24))
                    sw.text = option.value!!
                    sw.tag = option
                    sw.isChecked = false
                    sws2.add(sw)
                    questionContainerSecond.addView(sw)
                }
                if (this.answers.isNotEmpty()) {
                    for (answerId in this.answers) {
                        val rb = sws2.find { (it.tag as Questionnaire.Question.Option).id == (answerId as Number).toInt() }
                        rb?.isChecked = true
                    }
                } else {
                    val defaultOptions = this.options.filter { it.isDefault }
                    for (option in defaultOptions) {
                        val rb = sws2.find { (it.tag as Questionnaire.Question.Option).id == option.id }
                        rb?.isChecked = true
                    }
                }
            }
        }
    }

    /**
     * Unchecking is ignored. Checking a button clears every other button in both cards, then
     * checks each button whose id equals the tapped one. Both cards give an option the same id, so
     * tapping option 7 in either card leaves exactly the two option-7 buttons checked.
     */
    override fun onCheckedChanged(sRadioButtonWithLabel: SRadioButtonWithLabel, isOn: Boolean) {
        if (isOn.not())
            return

        for (rb in rbs1) {
            if (sRadioButtonWithLabel != rb) {
                rb.isChecked = false
            }
        }

        for (rb in rbs2) {
            if (sRadioButtonWithLabel != rb) {
                rb.isChecked = false
            }
        }

        for (rb in rbs1) {
            rb.isChecked = sRadioButtonWithLabel.id == rb.id
        }
        for (rb in rbs2) {
            rb.isChecked = sRadioButtonWithLabel.id == rb.id
        }
    }

    /**
     * Mirroring goes child by child by index. This assumes both containers hold the same switches
     * in the same order, which holds because both cards were built from the same options list.
     */
    override fun onCheckedChanged(sanaSwitch: SanaSwitchLayout, isOn: Boolean) {
        // mirror the switch states of the changed container into the other one
        if (sanaSwitch.parent == questionContainerFirst) {
            for ((index, view) in questionContainerSecond.childes().withIndex()) {
                (view as SanaSwitchLayout).isChecked = (questionContainerFirst.childes()[index] as SanaSwitchLayout).isChecked
            }
        } else {
            for ((index, view) in questionContainerFirst.childes().withIndex()) {
                (view as SanaSwitchLayout).isChecked = (questionContainerSecond.childes()[index] as SanaSwitchLayout).isChecked
            }
        }

    }

    /**
     * The view id is set to the option id so onCheckedChanged can match the same option across the
     * two cards. The tag keeps the Option so onClickNext can read its id and value.
     */
    private fun createSanaRadioButton(option: Questionnaire.Question.Option): SRadioButtonWithLabel {
        val rb = SRadioButtonWithLabel(this)
        rb.setPadding(
            dp(16),
            dp(24),
            dp(24),
            dp(16)
        )
        rb.setText(option.value)
        rb.id = option.id
        rb.listener = this
        rb.tag = option
        return rb
    }

    /**
     * Both are set in getDataFromExtras; notice is taken with !!, so this screen expects a
     * questionnaire that has a notice.
     */
    private lateinit var questionnaire: Questionnaire
    private lateinit var notice: Questionnaire.Notice

    private fun getDataFromExtras() {
        val questionnaireAsString = intent.getStringExtra("questions")
        questionnaire = GsonUnmarshaller.unmarshal(Questionnaire::class.java, questionnaireAsString)
        notice = questionnaire.notice!!
    }


    /**
     * Finishes only when the event names this class's simple name. The subscription is active from
     * the register call in onCreate until onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FinishActivityEvent) {
        if (event.name == NoticeActivity::class.java.simpleName)
            finish()
    }

    /**
     * Adds the status bar height to the existing top margin, so calling it more than once would
     * keep adding; onCreate calls it once.
     */
    private fun adjustCloseButtonMarginTop() {
        val lp = topView.layoutParams as FrameLayout.LayoutParams
        lp.topMargin += statusBarHeight()
    }

    /**
     * Unregisters from the default EventBus before the activity is torn down, pairing the register
     * call in onCreate.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
