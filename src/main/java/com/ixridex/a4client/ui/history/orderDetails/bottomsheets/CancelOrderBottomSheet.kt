/*
 * Loads the cancel-reason questions through CancelReasonsLoader and picks the one whose
 * orderStatus equals "cancel", ignoring case. Its choices become radio buttons whose view ids are
 * the choice ids. Confirm passes the question id and the checked choice id to the constructor
 * callback, with no explanation text. A load error or failure only shows a toast and leaves no
 * choices to pick.
 */
package com.ixridex.a4client.ui.history.orderDetails.bottomsheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.eqIc
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.methods.get.CancelReasonsLoader
import com.ixridex.a4client.remote.models.error.CancelReasonQuestionsError
import com.ixridex.a4client.remote.models.response.cancelReasonQuestions.CancelReasonQuestions
import com.ixridex.a4client.ui.BaseExpandedBottomSheet
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView

/**
 * Shows [text] and the server's question about why the order is cancelled, with its choices. The
 * chosen question and choice go to [onCancelClicked]; without a choice nothing is sent. Recreated
 * by the system, it has no callback and closes.
 */
class CancelOrderBottomSheet(
    private val orderId: Int = 0,
    private val text: String = "",
    private val onCancelClicked: ((surveyId: Long?, choiceId: Long?, explanation: String?) -> Unit)? = null
) : BaseExpandedBottomSheet() {

    /**
     * Set only when the cancel question loads, in the same step that adds the choices, so it is
     * not null whenever a choice can be checked.
     */
    private var questionId: Long? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_order_confirmation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Every constructor parameter has a default, so the class has the no-argument constructor
        // used when the system recreates it. Such a copy has a null callback and closes at once.
        if (onCancelClicked == null) return dismiss()
        view.findViewById<MyTextView>(R.id.confirmMessage)?.text = text
        val choices = RadioGroup(requireContext())
        view.findViewById<LinearLayout>(R.id.confirmChoices)?.addView(choices)
        CancelReasonsLoader.load(context, object : OnServerResponseListener<CancelReasonQuestions, CancelReasonQuestionsError> {
            override fun onSuccess(response: CancelReasonQuestions) {
                // The question asked of orders being cancelled.
                val result = response.results.firstOrNull { it.orderStatus.eqIc("cancel") } ?: return
                // The int id is widened to Long; the checked radio id is widened the same way on
                // confirm.
                questionId = result.id.toLong()
                view.findViewById<MyTextView>(R.id.confirmTitle)?.text = result.question
                result.choice?.forEach { choice ->
                    choices.addView(RadioButton(choices.context).apply {
                        // Using the server's choice id as the view id lets checkedRadioButtonId
                        // return it directly. The ids must differ within the group for single
                        // choice to work.
                        id = choice.id
                        text = choice.choiceText
                    })
                }
            }

            override fun onError(error: CancelReasonQuestionsError) {
                // The sheet stays open with no choices, so confirm does nothing until the sheet is
                // closed.
                toast(R.string.error_occurred_try_again)
            }

            override fun onFailure(error: Throwable) {
                toast(R.string.error_occurred_try_again)
            }

            override fun loading(isLoading: Boolean) {}
        })
        view.findViewById<View>(R.id.confirmOk).click {
            val choiceId = choices.checkedRadioButtonId
            // With no choice checked, including after a failed load, the tap is ignored and the
            // sheet stays open.
            if (choiceId == View.NO_ID) return@click
            onCancelClicked?.invoke(questionId, choiceId.toLong(), null)
            dismiss()
        }
        view.findViewById<View>(R.id.confirmCancel).click { dismiss() }
    }
}
