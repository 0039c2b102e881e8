/*
 * Bottom-up full-screen dialog that asks why an order is being cancelled. When attached to a
 * window, it loads cancel-reason questions from the server and shows a progress dialog during the
 * request. On success it puts the matching question into the title and adds one radio button per
 * choice to the container. onCheckedChanged keeps the buttons mutually exclusive and enables the
 * cancel button. Pressing that button sends the stored question id and the checked choice id to
 * the listener from setListener, then closes the dialog. An error or failure shows a toast and
 * dismisses.
 */
package com.ixridex.a4client.ui.history.orderDetails

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.LinearLayout
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.eqIc
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.methods.get.CancelReasonsLoader
import com.ixridex.a4client.remote.models.error.CancelReasonQuestionsError
import com.ixridex.a4client.remote.models.response.cancelReasonQuestions.CancelReasonQuestions
import com.ixridex.a4client.remote.models.response.cancelReasonQuestions.Choice
import com.ixridex.a4client.ui.common.widget.radio.MyRadioButton
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4client.utils.Helper
import kotlinx.android.synthetic.main.dialog_cancellation_reason.*

class OrderCancellationDialog(val context1: Context?) :
    Dialog(context1!!, R.style.FullScreenDialog_BottomToUp), MyRadioButton.OnCheckedChangeListener {

    // The most recently checked button; its tag holds the choice id sent on cancel.
    private var checkedRB: MyRadioButton? = null
    private var progressDialog: ProgressDialog? = null
    // Id of the displayed question, set while handling the server response; stays 0 until then.
    private var questionId: Int = 0
    private var listener: Callback? = null

    init {
        // Touching outside the dialog does not close it.
        setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_cancellation_reason)
        close_btn.setOnClickListener { dismiss() }
        // Stays disabled until onCheckedChanged sees a checked choice, so checkedRB is set before
        // a click can happen.
        order_cancel_btn.isEnabled = false
        order_cancel_btn.setOnClickListener {
            listener?.onCancelOrder(questionId, checkedRB?.getTag() as Int)
            dismiss()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs when the dialog's window is attached, so the request starts as the dialog appears.
        CancelReasonsLoader.load(context1, object : OnServerResponseListener<CancelReasonQuestions, CancelReasonQuestionsError> {
            override fun onSuccess(response: CancelReasonQuestions) {
                // Only the first question for the "cancel" status is shown
                for (result in response.results) {
                    val id = result.id
                    val question = result.question
                    val orderStatus = result.orderStatus
                    // Each question's status is compared with eqIc against "cancel"; questions
                    // with any other status are skipped.
                    if (orderStatus.eqIc("cancel")) {
                        val choice = result.choice
                        this@OrderCancellationDialog.questionId = id
                        findViewById<MyTextView>(R.id.title)?.setText(question)
                        choice!!.forEach { choice ->
                            val rb = createMyRadioButton(choice)
                            rb.setPadding(dp(10), dp(10), dp(10), dp(10))

                            findViewById<LinearLayout>(R.id.container)?.addView(rb)
                            (rb.layoutParams as LinearLayout.LayoutParams).apply {
                                leftMargin = dp(24)
                                rightMargin = dp(24)
                                bottomMargin = dp(12)
                            }
                        }
                        break
                    }
                }
            }

            override fun onError(error: CancelReasonQuestionsError) {
                this@OrderCancellationDialog.toast(R.string.error_occurred_try_again)
                dismiss()
            }

            override fun onFailure(error: Throwable) {
                this@OrderCancellationDialog.toast(R.string.error_occurred_try_again)
                dismiss()
            }

            override fun loading(isLoading: Boolean) {
                if (isLoading) {
                    progressDialog = Helper.showProgressDialog(context1, R.string.processing)
                } else {
                    // Hides a progress dialog only if one was shown earlier.
                    progressDialog?.let { Helper.hideProgressDialog(it) }
                }
            }
        })
    }

    private fun createMyRadioButton(choice: Choice) = MyRadioButton(context1!!).apply {
        text = choice.choiceText
        // The tag holds the choice id, which the cancel button later reads back as Int.
        tag = choice.id
        setChangedListener(this@OrderCancellationDialog)
    }

    override fun onCheckedChanged(myRadioButton: MyRadioButton, isChecked: Boolean) {
        if (isChecked) {
            checkedRB = myRadioButton

            // Unchecks every other child so only one reason stays checked; each child of the
            // container is cast to MyRadioButton.
            for (i in 0 until container.childCount) {
                val v = container.getChildAt(i) as MyRadioButton
                if (v != myRadioButton) {
                    v.setChecked(false)
                }
            }
        }
        // Runs after the loop, so the button ends up enabled for the newly checked choice even if
        // unchecking the others calls back here with false. Unchecking the current button disables
        // it.
        order_cancel_btn.isEnabled = isChecked
    }

    fun setListener(listener: Callback) {
        this.listener = listener
    }


    interface Callback {
        fun onCancelOrder(cancel_question_id: Int, choiceId: Int)
    }
}
