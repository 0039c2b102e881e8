/*
 * Collects a first and last name and checks that both are non-empty after trimming, then sends
 * them through the LoginViewModel shared with the activity. Before the request, the view model's
 * token is set as a temporary Bearer header. On success, the token becomes the saved credential,
 * the user id is stored, the temporary header is cleared and the login activity finishes. If the
 * login began from adding an order, a sticky GoToNextPageEvent is posted first. On error, the
 * server's detail or a connection message is shown.
 */
package com.ixridex.a4client.ui.newbackend.login

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixridex.a4client.R
import com.ixridex.a4client.events.GoToNextPageEvent
import com.ixridex.a4client.extensions.hideKeyboard
import com.ixridex.a4client.remote.newbackend.models.UserBody
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.viewmodels.LoginViewModel
import com.ixridex.a4client.utils.PrefUtil
import com.ixridex.a4client.utils.UserConfig
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import prefs.AppPreferences

/**
 * The last step for a new user: first and last name. The token from verification is used for
 * this request only (the temporary credential) and is stored once the name is saved.
 */
class CompleteProfileFragment : BaseFragment<LoginActivity>(R.layout.fragment_complete_profile) {

    /**
     * The view model is shared through the activity, so the token, userId and fromAddOrder set by
     * earlier login steps are read here.
     */
    val viewModel: LoginViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val etFirstName = view.findViewById<EditText>(R.id.etFirstName)
        val etLastName = view.findViewById<EditText>(R.id.etLastName)
        val errorTv = view.findViewById<TextView>(R.id.errorTv)

        view.findViewById<View>(R.id.btnSubmit).setOnClickListener {
            val firstName = etFirstName.text.toString().trim()
            val lastName = etLastName.text.toString().trim()
            // The first name is checked before the last name, so only one message shows at a time.
            when {
                firstName.isEmpty() -> errorTv.text = getString(R.string.enter_your_first_name)
                lastName.isEmpty() -> errorTv.text = getString(R.string.enter_your_last_name)
                else -> {
                    errorTv.text = ""
                    etFirstName.hideKeyboard()
                    // This is set before updateName is called, and the SUCCESS branch clears it
                    // again with null.
                    PrefUtil.setAuthTemp("Bearer ${viewModel.token}")
                    viewModel.updateName(UserBody(firstName, lastName))
                }
            }
        }

        viewModel.updateName.observe(viewLifecycleOwner, Observer {
            // Only content not yet handled is acted on, so a result already consumed does not
            // finish the activity or show its error a second time.
            it?.getContentIfNotHandled()?.let { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        // The !! expects the verification step to have stored a token; a null
                        // token throws here.
                        UserConfig.saveCredential(viewModel.token!!)
                        AppPreferences.userId = viewModel.userId
                        PrefUtil.setAuthTemp(null)
                        if (viewModel.fromAddOrder) {
                            EventBus.getDefault().postSticky(GoToNextPageEvent())
                        }
                        hostActivity.finish()
                    }
                    Status.ERROR -> {
                        errorTv.text = resource.error?.detail?.takeIf { d -> d.isNotBlank() }
                            ?: getString(R.string.error_connecting)
                    }
                    else -> {}
                }
                // This runs for every status, so LOADING turns the full-screen progress on and
                // both SUCCESS and ERROR turn it off.
                hostActivity.showFullProgress(resource.status == Status.LOADING)
            }
        })
    }
}
