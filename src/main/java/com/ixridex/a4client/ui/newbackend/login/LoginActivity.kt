/*
 * Runs a multi-step login flow in one activity by observing the view model's step value and
 * swapping in a matching fragment for each step. On a fresh start the step is set to the login
 * screen. After recreation it is cleared so the fragment the fragment manager restored stays in
 * place. An SMS receiver built in onCreate hands each received message to the view model. It is
 * registered in onResume and unregistered in onPause, so it only listens while the activity is in
 * the foreground.
 */
package com.ixridex.a4client.ui.newbackend.login

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import auth.LoginStep
import com.ixridex.a4client.extensions.hideKeyboard
import com.ixridex.a4client.ui.activities.BaseActivity
import com.google.android.gms.auth.api.phone.SmsRetriever
import androidx.core.content.ContextCompat
import com.ixridex.a4client.services.SMSReceiver
import com.ixridex.a4client.ui.viewmodels.LoginViewModel
import com.ixridex.a4f3client.R
import utils.ViewUtils
import sms.AppSignatureHelper

class LoginActivity : BaseActivity() {
    companion object {
        const val defaultCode = 0
        /**
         * The flag travels under the same key that onCreate reads back, so the two strings must
         * stay equal.
         */
        fun newIntent(context: Context, fromAddOrder: Boolean = false): Intent {
            return Intent().setClass(context, LoginActivity::class.java)
                .putExtra("FromAddOrderKEY", fromAddOrder)
        }
    }

    val viewModel: LoginViewModel by lazy { ViewUtils.getViewModel(this, LoginViewModel::class) }

    var smsReceiver: SMSReceiver? = null
    lateinit var smsIntentFilter: IntentFilter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // A missing extra reads as false.
        viewModel.fromAddOrder = intent.getBooleanExtra("FromAddOrderKEY", false)

        // On recreation the step is set to null, which the observer skips. Re-emitting the old
        // step would replace the restored fragment and push a duplicate back stack entry.
        if (savedInstanceState == null) {
            viewModel.step.value = LoginStep.LoginState
        } else {
            viewModel.step.value = null
        }

        viewModel.step.observe(
            this,
            Observer {
                it?.let { event ->
                    when (event) {
                        // The login screen is committed without a back stack entry, so it is the
                        // base. The other steps are stacked, so back returns to the previous step.
                        LoginStep.LoginState -> replaceFragment(LoginFragment(), false)
                        LoginStep.VerifyState -> replaceFragment(VerificationFragment.newInstance(), true)
                        LoginStep.CompleteProfileState -> replaceFragment(CompleteProfileFragment(), true)
                        LoginStep.ForgotPasswordState -> replaceFragment(PhoneFragment(), true)
                        else -> {}
                    }
                }
            },
        )

        // Only the call itself matters here; its return value is not used.
        AppSignatureHelper(this).getAppSignatures()

        smsIntentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // The receiver is only created here, and registration waits for onResume. Its listener
        // passes the message text, which may be null, straight to the view model.
        smsReceiver =
            SMSReceiver().apply {
                otpListener =
                    object : SMSReceiver.OtpListener {
                        override fun onCodeReceived(message: String?) {
                            viewModel.setSmsReceived(message)
                        }
                    }
            }

    }

    /**
     * Puts the fragment into fragment_container in place of the current one. If state is already
     * saved, the step change is dropped rather than committed, so that screen never appears.
     */
    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean) {
        // After onSaveInstanceState, we can't do FragmentTransaction operations that change fragment's state.
        if (supportFragmentManager.isStateSaved) return
        val tx = supportFragmentManager.beginTransaction()
        tx.replace(R.id.fragment_container, fragment)
        if (addToBackStack) {
            tx.addToBackStack(null)
        }
        tx.commit()
    }

    /**
     * The keyboard is hidden before finishing so it does not stay open over the screen underneath.
     */
    override fun finish() {
        window?.decorView?.let {
            it.hideKeyboard()
        }
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        smsReceiver = null
    }

    override fun onPause() {
        super.onPause()
        // This pairs with the registration in onResume, so each resume registers once and each
        // pause unregisters once.
        unregisterReceiver(smsReceiver)
    }

    override fun onResume() {
        super.onResume()
        // The retriever's broadcast comes from Play services, another app, so the receiver is
        // registered as exported.
        ContextCompat.registerReceiver(this, smsReceiver, smsIntentFilter, ContextCompat.RECEIVER_EXPORTED)
    }
}
