/*
 * Shows a free-text question in an edit field and saves the typed text as the page answer. The
 * field is prefilled from a saved answer, otherwise from the question's first answer when that is
 * a String. The question description becomes the hint. For mandatory questions, a one-shot layout
 * listener waits until the field has a size, then opens the keyboard 400 ms later. Next and back
 * both hide the keyboard, and next refuses an empty mandatory field.
 */
package com.ixridex.a4client.ui.addorder.pages

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ScrollView

import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.hasItem
import com.ixridex.a4client.extensions.hideKeyboard
import com.ixridex.a4client.extensions.showKeyboard
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.models.body.OrderRequest
import com.ixridex.a4client.ui.common.widget.edittexts.MyEditText
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4client.utils.Funnel

class DescriptionFragment : AddOrderBaseFragment(R.layout.fragment_descriptions) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MyEditText>(R.id.description).apply {
            hint = question.description
            // A saved answer takes priority, and a preset from question.answers is used only when
            // its first item is a String.
            if(answer.values.isNotEmpty()){
                requireView().findViewById<MyEditText>(R.id.description).setText(answer.values[0].toString())
            }else if(question.answers.hasItem())
            {
                question.answers[0].also {
                    if(it is String) {
                        requireView().findViewById<MyEditText>(R.id.description).setText(it)
                    }
                }
            }

        }
        requireView().findViewById<MyTextView>(R.id.tv_header)?.text = question.title
        if(question.isMandatory)
            requireView().findViewById<MyEditText>(R.id.description)?.apply {
                // The keyboard is shown only after layout, because before that the field has no
                // measured size.
                this.viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // A dead observer can no longer be used, so the callback stops here.
                        if (!this@apply.viewTreeObserver.isAlive) {
                            return
                        }
                        // if width & height are > 0 it's been laid out
                        val width = this@apply.measuredWidth > 0
                        val height = this@apply.measuredHeight > 0
                        if (width && height) {
                            // Removing the listener first means the keyboard is scheduled once,
                            // even though layout passes repeat.
                            this@apply.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            Handler().postDelayed({
                                // The field is looked up again through the fragment's view, which
                                // is null once the view is gone, so nothing runs if the view is
                                // destroyed within the 400 ms.
                                this@DescriptionFragment.view?.findViewById<MyEditText>(R.id.description)?.let { it ->
                                    it.showKeyboard()
                                }
                            }, 400)
                        }
                    }
                })
            }
        setMovingTitle(question.title, requireView().findViewById<MyTextView>(R.id.tv_header))
        // The scroll listener is attached only when the layout contains R.id.scroll.
        requireView().findViewById<ScrollView>(R.id.scroll)?.let {
            setScrollListenerFor(it)
        }
    }

    /**
     * Next button clicked for moving to next page
     *
     * @return the answer of this page, or null if next page can't load
     */
    override fun onNextButtonClicked(): OrderRequest.Answer? {
        // TextUtils.isEmpty is true only for null or zero-length text, so a field holding just
        // spaces passes this check.
        if(question.isMandatory && TextUtils.isEmpty(requireView().findViewById<MyEditText>(R.id.description).text)) {
            toast(R.string.desctiption_is_mandatory)
            return null
        }
        // Clear then add keeps a single value; an empty optional field is stored as "".
        answer.values.clear()
        answer.values.add(requireView().findViewById<MyEditText>(R.id.description).text.toString())
        Funnel.funnelQuestions(hostActivity.funnelList, question)
	    // The keyboard is hidden only after the answer is stored, and the safe call skips this if
	    // the field is not found.
	    requireView().findViewById<MyEditText>(R.id.description)?.also {
		    it.hideKeyboard()
	    }
        return answer
    }

    override fun onBackPressed(): Boolean {
	    requireView().findViewById<MyEditText>(R.id.description)?.also {
		    it.hideKeyboard()
	    }
	    // Always false after hiding the keyboard; this page adds no other back handling.
	    return false
    }

    companion object {
        /**
         * The page number goes into the arguments under the key "PageKEY".
         */
        fun newInstance(page: Int): DescriptionFragment {
            val args = Bundle()
            args.putInt("PageKEY", page)
            val fragment = DescriptionFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
