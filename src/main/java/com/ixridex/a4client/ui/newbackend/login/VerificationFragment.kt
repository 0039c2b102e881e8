/*
 * Shows the SMS code entry screen, counts down before a resend is allowed, and reacts to verify
 * and resend results from an activity-shared LoginViewModel. onViewCreated builds the title, text
 * switcher, listeners and toolbar. It then seeds the timer only on a fresh start, so a recreated
 * view resumes from viewModel.time. Typing five characters sends Verify with the stored nonce.
 * Success then either saves credentials and finishes the activity, or passes token and id to the
 * view model and moves step to CompleteProfileState. After the countdown, tapping the switcher
 * calls login again, which stores a new nonce and restarts the timer.
 */
package com.ixridex.a4client.ui.newbackend.login

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextSwitcher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import auth.LoginStep
import com.ixridex.a4client.R
import com.ixridex.a4client.events.GoToNextPageEvent
import com.ixridex.a4client.extensions.bold
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.color
import com.ixridex.a4client.extensions.getColor
import com.ixridex.a4client.extensions.getColorEx
import com.ixridex.a4client.extensions.hideKeyboard
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.newbackend.models.Verify
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.common.widget.inputs.PinEntryEditText
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.viewmodels.LoginViewModel
import com.ixridex.a4client.utils.FeedbackUtil
import com.ixridex.a4client.utils.UserConfig
import org.greenrobot.eventbus.EventBus
import prefs.AppPreferences
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * BaseFragment supplies hostActivity, used here for the progress overlay, finishing and back
 * navigation.
 */
class VerificationFragment : BaseFragment<LoginActivity>(
    R.layout.fragment_code_verif) {

    /**
     * sharedViewModel returns the activity-scoped instance, so phone, nonce, time and
     * isTimerEnabled outlive this fragment's view and are shared with other fragments of the same
     * activity.
     */
    val viewModel: LoginViewModel by sharedViewModel()

    /**
     * initTextSwitcher must run before startTimer because setCurrentText needs the switcher's two
     * child views, and initValues must run before startTimer so time holds a value to show.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        title()
        initTextSwitcher()
        listeners()
        toolbar()
        initValues(savedInstanceState)
        startTimer()
        observers()
        smsCode()
    }

    /**
     * A non-null bundle means recreation, so time and isTimerEnabled are left as the view model
     * holds them and the countdown continues instead of restarting at 60000 ms.
     */
    private fun initValues(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            viewModel.isTimerEnabled = true
            viewModel.time = 60000
        }
    }

    /**
     * A TextSwitcher swaps between two children, so two identical styled text views are added,
     * each at index 0.
     */
    private fun initTextSwitcher() {
        for (i in 1..2) {
            val textView = MyTextView(requireContext(), null)
            textView.bold()
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            textView.setTextColor(textView.getColor(R.color.green))
            textView.gravity = Gravity.CENTER
            requireView().findViewById<TextSwitcher>(R.id.textSwitcher)
                .addView(textView, 0, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER
                })
        }
    }

    private fun observers() {
        viewModel.verifyResponse.observe(viewLifecycleOwner, Observer {
            it?.getContentIfNotHandled()?.let { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        // hasName decides the route: a named user is logged in at once, while an
                        // unnamed one goes on to complete the profile.
                        val value = resource.data!!
                        if (value.user.hasName()) {
                            UserConfig.saveCredential(value.token)
                            AppPreferences.userId = value.user.id
                            if (viewModel.fromAddOrder) {
                                // postSticky keeps the event so a subscriber that registers after
                                // this activity finishes still receives it.
                                EventBus.getDefault().postSticky(GoToNextPageEvent())
                            }
                            hostActivity.finish()
                        } else {
                            viewModel.token = value.token
                            viewModel.userId = value.user.id
                            viewModel.step.value = LoginStep.CompleteProfileState
                        }
                    }
                    Status.ERROR -> {
                        val errors = resource.error
                        // On a missing body or empty code list, the pin is cleared first. Its
                        // watcher then empties errorTv, so the generic message must be set after
                        // setText, not before.
                        if (errors == null || errors.code.isEmpty()) {
                            requireView().findViewById<PinEntryEditText>(R.id.pin).setText("")
                            requireView().findViewById<MyTextView>(R.id.errorTv).text =
                                getString(R.string.error_connecting)
                        } else {
                            // The entered digits stay; the next edit below five characters resets
                            // wrong and the error text through the watcher.
                            requireView().findViewById<PinEntryEditText>(R.id.pin).wrong = true
                            requireView().findViewById<MyTextView>(R.id.errorTv).text =
                                errors.code[0]
                        }
                    }
                    else -> {}
                }
                // The overlay shows only while LOADING; SUCCESS and ERROR both hide it.
                hostActivity.showFullProgress(resource.status == Status.LOADING)
            }
        })

        // Results of the resend request started by resendCode.
        viewModel.login.observe(viewLifecycleOwner, Observer {
            it?.getContentIfNotHandled()?.let { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        toast(R.string.sms_code_sent_again)
                        // The new nonce replaces the old one, so the next five-character entry
                        // verifies against the freshly sent code.
                        viewModel.nonce = resource.data!!.nonce
                        TransitionManager.beginDelayedTransition(
                            requireView().findViewById<ConstraintLayout>(R.id.container),
                            AutoTransition().apply {
                                duration = 300
                            })
                        // The previous loop has already ended with time at 0, so restart resets
                        // time to 60000 and starts a new loop.
                        startTimer(true)
                    }
                    Status.ERROR -> {
                        // The first phone error message is shown when present; otherwise the
                        // generic connection error is shown.
                        resource.error?.phone?.let {
                            FeedbackUtil.snackbar(activity, it[0], isError = true)
                        } ?: FeedbackUtil.snackbar(
                            activity,
                            this@VerificationFragment.getString(R.string.error_connecting),
                            isError = true
                        )
                    }
                    else -> {}
                }
                hostActivity.showFullProgress(resource.status == Status.LOADING)
            }
        })
    }

    private fun smsCode() {
        // A code from the SMS Retriever fills the pin, which verifies it at five characters.
        viewModel.smsCode.observe(viewLifecycleOwner, Observer { code ->
            code?.let {
                // Resetting to null stops the same code from being applied again when the observer
                // re-attaches after a view is recreated.
                viewModel.smsCode.value = null
                requireView().findViewById<PinEntryEditText>(R.id.pin).setText(it)
            }
        })
    }

    private fun title() {
        // The phone number inside the sentence is tinted green; phone must already be set in the
        // view model, or the !! throws.
        requireView().findViewById<MyTextView>(R.id.tvTitle).text =
            "لطفا کد پنج‌رقمی ارسال شده به شماره ${viewModel.phone} را وارد کنید"
                .color(viewModel.phone!!, requireContext().getColorEx(R.color.green))
    }

    private fun toolbar() {
        requireView().findViewById<SanaProgressToolbar>(R.id.toolbar).apply {
            setBackVisible(true)
            setCloseVisible(false)
            // Only the back arrow is visible, and it returns to the previous screen; the close
            // handler does nothing.
            callback = object : SanaProgressToolbar.ProgressToolbarCallback {
                override fun onBackClick() {
                    navigateBackToLoginFragment()
                }

                override fun onCloseClick() {
                }
            }
        }
    }

    private fun navigateBackToLoginFragment() {
        hostActivity.onBackPressed()
    }

    private fun listeners() {
        requireView().findViewById<PinEntryEditText>(R.id.pin)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // Exactly five characters triggers verification and needs nonce to be
                    // non-null. Any other length, including the empty text after a reset, clears
                    // the wrong state and the error.
                    if (s.length == 5) {
                        requireView().findViewById<PinEntryEditText>(R.id.pin)?.hideKeyboard()
                        viewModel.verify(Verify(viewModel.nonce!!, s.toString()))
                    } else {
                        requireView().findViewById<PinEntryEditText>(R.id.pin)?.wrong = false
                        requireView().findViewById<MyTextView>(R.id.errorTv)?.text = ""
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }
            })
        requireView().findViewById<MyTextView>(R.id.editNumberTv).click {
            navigateBackToLoginFragment()
        }
        requireView().findViewById<TextSwitcher>(R.id.textSwitcher).click {
            // Taps are ignored while the countdown runs; resendCode is reachable only after
            // stopTimer has set isTimerEnabled false.
            if (!viewModel.isTimerEnabled) {
                resendCode()
            }
        }
    }

    private fun resendCode() {
        requireView().findViewById<MyTextView>(R.id.errorTv)?.text = ""
        requireView().findViewById<PinEntryEditText>(R.id.pin)?.setText("")
        // The same phone is submitted again to request a new code.
        viewModel.login(viewModel.phone!!)
    }

    /**
     * The current value is shown at once, so 60000 displays "60" before the first tick one second
     * later.
     */
    private fun startTimer(restart: Boolean = false) {
        if (restart) {
            viewModel.isTimerEnabled = true
            viewModel.time = 60000
        }
        requireView().findViewById<TextSwitcher>(R.id.textSwitcher)
            ?.setCurrentText((viewModel.time / 1000).toString())
        // Handler() binds to the looper of the calling thread, here the main thread, so run can
        // touch views.
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                // The runnable reschedules itself only while the view exists, the timer is
                // enabled and time is above zero. stopTimer ends the loop at the next tick.
                if (view == null) return
                // The equality test relies on time moving in whole 1000 ms steps: 60000 reaches 0
                // after sixty ticks, and only then does the resend text appear.
                if (viewModel.time == 0) {
                    // Countdown finished: switch to the resend option
                    requireView().findViewById<ConstraintLayout>(R.id.container)?.let { layout ->
                        TransitionManager.beginDelayedTransition(
                            layout,
                            AutoTransition().apply {
                                duration = 300
                            })
                        requireView().findViewById<TextSwitcher>(R.id.textSwitcher)
                            ?.setText(getString(R.string.resend_sms))
                        stopTimer()
                    }
                } else if (viewModel.isTimerEnabled) {
                    // Decrement then display: 59000 shows "59", and the runnable posts itself
                    // again for the next second.
                    viewModel.time -= 1000
                    requireView().findViewById<TextSwitcher>(R.id.textSwitcher)
                        ?.setText((viewModel.time / 1000).toString())
                    handler.postDelayed(this, 1000)
                }
            }
        }, 1000)
    }

    /**
     * The pending runnable reads this flag on its next tick and stops rescheduling, and the
     * switcher click starts allowing resends.
     */
    private fun stopTimer() {
        viewModel.isTimerEnabled = false
    }

    override fun onDestroyView() {
        // During a configuration change the timer stays enabled, so the recreated view's loop
        // keeps counting. The old loop ends because its view is null, and a real exit disables the
        // timer.
        if (!hostActivity.isChangingConfigurations) {
            stopTimer()
        }
        super.onDestroyView()
    }

    companion object {
        /**
         * No arguments are passed; all screen data comes from the shared view model.
         */
        fun newInstance(): VerificationFragment {
            return VerificationFragment()
        }
    }
}
