/*
 * Holds the login flow's screen state: step, state and a pending SMS code owned here, plus login,
 * verification and name-update results read from repository LiveData. login, verify and updateName
 * each start one repository call in viewModelScope without waiting for it. Plain fields such as
 * token, phone and nonce are only stored for the screens; no method here reads them.
 */
package com.ixridex.a4client.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import auth.LoginStep

import com.ixridex.a4client.remote.newbackend.models.LoginResponse
import com.ixridex.a4client.remote.newbackend.models.Phone
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.models.UserBody
import com.ixridex.a4client.remote.newbackend.models.Verify
import com.ixridex.a4client.remote.newbackend.models.VerifyResponse
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository
import com.ixridex.a4client.ui.Event
import com.ixridex.a4client.ui.newbackend.login.LoginState

import kotlinx.coroutines.launch

class LoginViewModel(private val sanaRepository: SanaRepository) : ViewModel() {

    val state = MutableLiveData<LoginState>()

    /** The step LoginActivity shows; null after recreation, so restored fragments stay. */
    val step = MutableLiveData<LoginStep?>()

    /** The code the SMS Retriever handed in, until the verification screen takes it. */
    val smsCode = MutableLiveData<String?>()

    private val _login = sanaRepository.login
    val login : LiveData<Event<Resource<LoginResponse, ServerError>>> = _login

    private val _verifyResponse = sanaRepository.verification
    val verifyResponse : LiveData<Event<Resource<VerifyResponse, ServerError>>> = _verifyResponse

    private val _updateName = sanaRepository.updateName
    val updateName : LiveData<Event<Resource<Any, ServerError>>> = _updateName

    var token: String? = null
    var userId: String? = null
    /**
     * isTimerEnabled starts true and time starts at 0; nothing in this class changes either of
     * them.
     */
    var isTimerEnabled: Boolean = true
    var phone: String? = null
    var time: Int = 0
    var nonce: String? = null
    var fromAddOrder : Boolean = false

    fun login(number : String){
        viewModelScope.launch {
            // Replace the leading digit with the country code
            sanaRepository.login(phone = Phone("98"+number.substring(1)))
        }
    }

    fun setSmsReceived(code: String?) {
        smsCode.value = code
    }

    fun verify(verify : Verify){
        viewModelScope.launch {
            sanaRepository.verify(verify = verify)
        }
    }

    fun updateName(userBody : UserBody){
        viewModelScope.launch {
            sanaRepository.updateName(userBody = userBody)
        }
    }


    /**
     * Resets state and the three repository LiveData objects to null, so a later holder of those
     * shared objects sees no old result. step and smsCode are left as they are.
     */
    override fun onCleared() {
        state.value = null
        _login.value = null
        _verifyResponse.value = null
        _updateName.value = null
        super.onCleared()
    }


}
