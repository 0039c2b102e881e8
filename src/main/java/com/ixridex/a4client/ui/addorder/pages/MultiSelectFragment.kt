/*
 * Shows a multi-select question as a list of switches, one per option, and turns the checked ones
 * into the page's answer. When the view is created, the switches are built first. They are then
 * pre-checked from the saved answer; if that is empty, from the question's stored answers; if
 * those are empty too, from the default options. The next button writes the checked option ids and
 * a display text into the shared answer, and refuses an empty pick on a mandatory question.
 */
package com.ixridex.a4client.ui.addorder.pages

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.commaSeparates
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.models.body.OrderRequest
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire
import com.ixridex.a4client.ui.common.widget.switches.SanaSwitchLayout
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4client.utils.Funnel

/**
 * fragment for MULTI_SELECT questions
 */

class MultiSelectFragment : AddOrderBaseFragment(R.layout.fragment_select_items) {

    /**
     * Holds the switches in option order, and each tag carries its Option so a checked switch maps
     * back to an id.
     */
    private val sws = ArrayList<SanaSwitchLayout>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MyTextView>(R.id.tv_header).text = question.title
        createItems()
        // Must follow createItems, since it finds the switches to check by searching sws.
        checkSelectedItemStatus()
        setMovingTitle(question.title, requireView().findViewById(R.id.tv_header))
        val root = requireView().findViewById<NestedScrollView>(R.id.root)
        setScrollListenerFor(root)
    }

    private fun createItems() {
        for (option in question.options) {
            val sw = SanaSwitchLayout(context!!,dp(16), dp(24))
            // A null option value throws here.
            val value = option.value!!
            sw.text = value
            sw.tag = option
            sw.isChecked = false
            sws.add(sw)
            requireView().findViewById<LinearLayout>(R.id.container).addView(sw)
        }
    }

    /**
     * marks the view for the items in the order that were previously selected if the order is in edit mode
     *
     * otherwise view's that are default will be marked if there is any indicating that they were pre-selected
     */
    private fun checkSelectedItemStatus() {
        if (answer.values.isNotEmpty()) {
            for (selectedId in answer.values) {
                // Only stored values that are Int can match, so a value held as another numeric
                // type leaves its switch unchecked.
                val sw = sws.find {
                    (it.tag as Questionnaire.Question.Option).id == selectedId && selectedId is Int
                }
                sw?.isChecked = true
            }
        } else {
            if (question.answers.isNotEmpty()) {
                // Stored answers are converted through Number, so a Double 4.0 becomes 4 and
                // matches option id 4.
                for (selectedId in question.answers) {
                    val sw = sws.find {
                        (it.tag as Questionnaire.Question.Option).id == (selectedId as Number).toInt()
                    }
                    sw?.isChecked = true
                }
            } else {
                for (option in question.options.filter { it.isDefault }) {
                    sws.find { (it.tag as Questionnaire.Question.Option).id == option.id }?.isChecked = true
                }
            }
        }
    }

    override fun onNextButtonClicked(): OrderRequest.Answer? {
        if (!sws.any { it.isChecked } && question.isMandatory) {
            toast(R.string.mandatory_question)
            return null
        }
        // Cleared first so that a revisited page saves only the current selection, with ids in
        // option order rather than tap order.
        answer.values.clear()
        sws.filter { it.isChecked }
            .map { it.tag as Questionnaire.Question.Option }
            .apply {
                answer.values.addAll(map { it.id })
                answer.valuesText = this.commaSeparates()
            }
        Funnel.funnelQuestions(hostActivity.funnelList,question)
        return answer
    }

    override fun onDestroyView() {
        // The field outlives the view, so without this a recreated view would append a second set
        // of switches after the stale ones.
        sws.clear()
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean = false

    companion object {
        fun newInstance(page: Int) =
            MultiSelectFragment().apply {
                arguments = Bundle().apply {
                    putInt("PageKEY", page)
                }
            }
    }
}
