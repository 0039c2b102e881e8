/*
 * Shows a single-select question as a list of labelled radio buttons, one per option, and saves
 * the checked option as the page's answer. The buttons are built in option order, and each reports
 * its check changes back to this fragment, which unchecks the others so that only one stays on.
 * When the view is created, a button is pre-checked from the saved answer; if that is empty, from
 * the question's stored answers; if those are empty too, from the default options. The next button
 * refuses an empty pick on a mandatory question and otherwise rewrites the shared answer with the
 * checked id and its text.
 */
package com.ixridex.a4client.ui.addorder.pages

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.models.body.OrderRequest
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire
import com.ixridex.a4client.ui.common.widget.radio.SRadioButtonWithLabel
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4client.utils.Funnel

/**
 * fragment for SINGLE_SELECT questions
 */

class SingleSelectFragment : AddOrderBaseFragment(R.layout.fragment_select_items), SRadioButtonWithLabel.OnCheckedChangedListener {

    /**
     * Buttons in option order, and the tag of each is its Option, which is read back when saving.
     */
    private val rbs = ArrayList<SRadioButtonWithLabel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MyTextView>(R.id.tv_header).text = question.title
        createItems()
        checkSelectedItemStatus()
        setMovingTitle(question.title, requireView().findViewById(R.id.tv_header))
        val root = requireView().findViewById<NestedScrollView>(R.id.root)
        setScrollListenerFor(root)
    }

    private fun createItems() {
        question.options.forEach { option ->
            val sw = createSanaRadioButton(option)
            rbs.add(sw)
            requireView().findViewById<LinearLayout>(R.id.container).addView(sw)
        }
    }

    private fun createSanaRadioButton(
        option: Questionnaire.Question.Option
    ): SRadioButtonWithLabel {
        val sw = SRadioButtonWithLabel(context!!)
        sw.setPadding(dp(16), dp(24), dp(24), dp(16))
        sw.setText(option.value)
        // The view id is set to the option id, so option ids double as view ids inside the
        // container.
        sw.id = option.id
        sw.tag = option
        // Routes this button's check changes to onCheckedChanged, which keeps the choice
        // exclusive.
        sw.listener = this
        return sw
    }

    /**
     * marks the view for the items in the order that were previously selected if the order is in edit mode
     *
     * otherwise view's that are default will be marked if there is any indicating that they were pre-selected
     */
    private fun checkSelectedItemStatus() {
        if (answer.values.isNotEmpty()) {
            for (selectedId in answer.values) {
                val sw = rbs.find {
                    (it.tag as Questionnaire.Question.Option).id == selectedId && selectedId is Int
                }
                sw?.isChecked = true
            }
        } else {
            if (question.answers.isNotEmpty()) {
                for (selectedId in question.answers) {
                    val sw = rbs.find {
                        (it.tag as Questionnaire.Question.Option).id == (selectedId as Number).toInt()
                    }
                    sw?.isChecked = true
                }
            } else {
                for (option in question.options.filter { it.isDefault }) {
                    rbs.find { (it.tag as Questionnaire.Question.Option).id == option.id }?.isChecked = true
                }
            }
        }
    }

    override fun onCheckedChanged(sRadioButtonWithLabel: SRadioButtonWithLabel, isOn: Boolean) {

        // Only turning a button on matters, so off events return here, including any caused by the
        // loop below, and cannot cascade.
        if (!isOn) return

        // Example: with ids 3, 5 and 7 and button 3 on, tapping 5 sets 3 and 7 off, leaving only 5
        // checked.
        rbs.forEach {
            if (sRadioButtonWithLabel !== it) it.isChecked = false
        }
    }

    override fun onNextButtonClicked(): OrderRequest.Answer? {
        if (!rbs.any { it.isChecked } && question.isMandatory) {
            toast(R.string.mandatory_question)
            return null
        }
        answer.values.clear()
        // Reset so that an optional question left empty saves no stale text from an earlier visit.
        answer.valuesText = ""
        // Takes the first checked button in option order, so at most one id is saved even if
        // pre-checking left several on.
        rbs.firstOrNull { it.isChecked }?.let {
            val option = it.tag as Questionnaire.Question.Option
            answer.values.add(option.id)
            answer.valuesText = option.value!!
        }
        Funnel.funnelQuestions(hostActivity.funnelList,question)
        return answer
    }

    override fun onDestroyView() {
        // Emptied because the field outlives the view, and a recreated view would otherwise append
        // new buttons after the old ones.
        rbs.clear()
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean = false

    companion object {
        fun newInstance(page: Int) =
            SingleSelectFragment().apply {
                arguments = Bundle().apply {
                    putInt("PageKEY", page)
                }
            }
    }
}
