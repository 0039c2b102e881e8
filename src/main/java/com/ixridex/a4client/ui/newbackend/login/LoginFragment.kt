/*
 * Reads a phone number, refuses an empty one and asks the LoginViewModel shared with the activity
 * to send a code. The number is kept in the view model, so the field is refilled when this step is
 * shown again. On success, the returned nonce is stored, the SMS Retriever is started and the
 * shared step moves to VerifyState. The class is open, and PhoneFragment reuses it unchanged.
 */
package com.ixridex.a4client.ui.newbackend.login

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import auth.LoginStep
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.hideKeyboard
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.viewmodels.LoginViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The first step: the phone number. A sent code moves the screen to the verification step.
 */
open class LoginFragment : BaseFragment<LoginActivity>(R.layout.fragment_login) {

    val viewModel: LoginViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val etPhone = view.findViewById<EditText>(R.id.etPhone)
        val errorTv = view.findViewById<TextView>(R.id.errorTv)
        // Refills the field from the view model, so coming back to this step shows the last number
        // that was sent.
        viewModel.phone?.let { etPhone.setText(it) }

        view.findViewById<View>(R.id.btnSend).setOnClickListener {
            val number = etPhone.text.toString().trim()
            // LoginViewModel.login drops the first digit, so an empty number is refused here.
            if (number.isEmpty()) {
                errorTv.text = getString(R.string.enter_your_phone_number)
                return@setOnClickListener
            }
            errorTv.text = ""
            etPhone.hideKeyboard()
            // The number is stored before the request is made, so it is kept even if the request
            // fails.
            viewModel.phone = number
            viewModel.login(number)
        }

        viewModel.login.observe(viewLifecycleOwner, Observer {
            it?.getContentIfNotHandled()?.let { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        // verify sends this nonce with the code
                        viewModel.nonce = resource.data!!.nonce
                        // The code SMS is read by SMSReceiver once the retriever listens.
                        SmsRetriever.getClient(requireActivity()).startSmsRetriever()
                        // Changing the shared step value is what leads on to verification; this
                        // fragment does not navigate by itself.
                        viewModel.step.value = LoginStep.VerifyState
                    }
                    Status.ERROR -> {
                        // The error text falls back in order: the first message for the phone
                        // field, then a non-blank detail, then the generic connection string.
                        errorTv.text = resource.error?.phone?.firstOrNull()
                            ?: resource.error?.detail?.takeIf { d -> d.isNotBlank() }
                            ?: getString(R.string.error_connecting)
                    }
                    else -> {}
                }
                // This runs for every status, so the full-screen progress shows only while
                // LOADING.
                hostActivity.showFullProgress(resource.status == Status.LOADING)
            }
        })
    }

    companion object {
        fun newInstance(): LoginFragment = LoginFragment()
    }
}
