/*
 * Base for the add-order questionnaire pages: it binds each page to one question of the host
 * activity's questionnaire and builds the answer object that subclasses fill in and return from
 * onNextButtonClicked. It also drives the activity's shared toolbar. After layout it restores the
 * moving title offset, then a scroll listener on the page's scroll container moves that title and
 * toggles the toolbar line. The last offset and line state are kept in fields, so a recreated view
 * starts where it left off. Subclasses register their scroll container with setScrollListenerFor
 * and their header with setMovingTitle after the view exists.
 */
package com.ixridex.a4client.ui.addorder.pages

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.remote.models.body.OrderRequest
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire
import com.ixridex.a4client.ui.addorder.AddOrderActivity
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar
import com.ixridex.a4client.ui.newbackend.BaseFragment

abstract class AddOrderBaseFragment(layoutId: Int) : BaseFragment<AddOrderActivity>(layoutId) {
    lateinit var answer: OrderRequest.Answer
    protected var page = -1
    protected lateinit var question: Questionnaire.Question

    var scrollView: ViewGroup? = null

    private var toolbar: SanaProgressToolbar? = null

    /**
     * -1 marks "no offset recorded yet"; later it holds whatever translateMovingTitle returned,
     * which can be null.
     */
    private var lastScrollY: Float? = -1f
    private var headerView: View? = null

    private var lastShowLine = false

    private var listener: ViewTreeObserver.OnScrollChangedListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        toolbar = hostActivity.findViewById(R.id.toolbar)
        // The listener removes itself once the toolbar has a non-zero size, so the offset is
        // applied once per attach and only after measurement.
        toolbar?.apply {
            // Once the toolbar is measured, restore the moving title offset.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (!viewTreeObserver.isAlive) return
                    if (measuredWidth > 0 && measuredHeight > 0) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // On first attach the offset becomes the moving title's own height, for
                        // example 48 for a 48-pixel-high title.
                        if (lastScrollY == -1f) {
                            lastScrollY = toolbar?.findViewById<MyTextView>(R.id.movingTitle)?.height?.toFloat()
                        }
                        toolbar?.setTranslateYForMovingTitle(lastScrollY ?: 0f)
                    }
                }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = hostActivity.findViewById(R.id.toolbar)
        toolbar?.setMovingTitle("")
        // The toolbar is shared by all pages, so its title and line are reset from this fragment's
        // own state each time the view is created.
        toolbar?.showLineImmediate(lastShowLine)

        page = arguments?.getInt("PageKEY") ?: -1
        if (page != -1) {
            // The isInitialized checks keep an existing question and answer when the view is
            // recreated on the same fragment instance, so earlier values survive.
            if (!this::question.isInitialized) {
                question = hostActivity.questionnaire.questions[page]
            }
            if (!this::answer.isInitialized) {
                this.answer = OrderRequest.Answer().apply {
                    id = question.id
                    shortTitle = question.shortTitle
                    type = question.type
                    values = ArrayList()
                    this.page = this@AddOrderBaseFragment.page
                }
            }
        }
    }

    fun setMovingTitle(title: String, tv_header: View?) {
        toolbar?.setMovingTitle(title)
        headerView = tv_header
    }

    fun setScrollListenerFor(scroll: ViewGroup) {
        scrollView = scroll
        listener = onScrollChangedListener()
        scroll.viewTreeObserver.addOnScrollChangedListener(listener)
    }

    private fun onScrollChangedListener(): ViewTreeObserver.OnScrollChangedListener {
        return object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                // The title only moves once setMovingTitle has supplied a header, because the
                // header height is passed in as the second argument.
                if (null != headerView) {
                    lastScrollY =
                        toolbar?.translateMovingTitle(
                            scrollView?.scrollY?.toFloat(),
                            headerView?.height?.toFloat()
                        )
                }
                // The line shows whenever the content is scrolled at all; at scrollY 0 it hides.
                lastShowLine = toolbar?.showLine(scrollView?.scrollY != 0)
                        ?: false
            }
        }
    }

    override fun onDestroyView() {
        toolbar = null
        headerView = null
        // The listener is removed from the same scroll container it was added to in
        // setScrollListenerFor.
        listener?.let { scrollView?.viewTreeObserver?.removeOnScrollChangedListener(it) }
        super.onDestroyView()
    }

    protected fun showNoResponse(show: Boolean) {
        requireView().findViewById<ConstraintLayout>(R.id.noResponse).showGone(show)
    }

    abstract fun onNextButtonClicked(): OrderRequest.Answer?
    abstract fun onBackPressed(): Boolean
}
