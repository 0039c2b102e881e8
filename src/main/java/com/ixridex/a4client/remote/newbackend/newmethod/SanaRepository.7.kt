package com.ixridex.a4client.remote.newbackend.newmethod

import com.ixridex.a4client.extensions.toServerError
import com.ixridex.a4client.remote.newbackend.APIs
import com.ixridex.a4client.remote.newbackend.models.AvatarBody
import com.ixridex.a4client.remote.newbackend.models.Phone
import com.ixridex.a4client.remote.newbackend.models.Verify
import com.ixridex.a4client.ui.Event
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

// Runs the avatar update, FAQ, login and verification calls on the IO dispatcher
// and posts their results to the matching live data. A cancelled call posts null.
class SanaRepository(private val api: APIs) {
    suspend fun updateAvatar(avatarBody: AvatarBody) {
        try {
            withContext(Dispatchers.IO) {
                // Loading is posted before the request so observers see it first. postValue may be
                // called from the IO thread.
                updateAvatar.postValue(Resource.loading())

                val response = api.updateAvatar(avatarBody)

                if (!checkIfBearerOk(response))
                    // cancel() only marks this block's job as cancelled. The lines below still run
                    // and post a result, then withContext throws CancellationException, so the
                    // catch posts null last.
                    cancel()

                if (response.isSuccessful)
                    updateAvatar.postValue(Resource.success(response.body()))
                else
                    updateAvatar.postValue(Resource.error(null))
            }
        } catch (e: CancellationException) {
            // This catch must stay above the Exception catch, because CancellationException is
            // itself an Exception.
            updateAvatar.postValue(null)
        } catch (e: Exception) {
            // Any other failure thrown by the call posts an error with no server message.
            updateAvatar.postValue(Resource.error(null))
        }
    }

    suspend fun getFAQs(acharID: Int) {
        try {
            withContext(Dispatchers.IO) {
                faqs.postValue(Resource.loading())

                val response = api.getFAQs(acharID)

                if (!checkIfBearerOk(response))
                    cancel()

                if (response.isSuccessful)
                    faqs.postValue(Resource.success(response.body()))
                else
                    faqs.postValue(Resource.error(null))
            }
        } catch (e: CancellationException) {
            faqs.postValue(null)
        } catch (e: Exception) {
            faqs.postValue(Resource.error(null))
        }
    }

    suspend fun login(phone: Phone) {
        try {
            withContext(Dispatchers.IO) {
                // Login and verification results are wrapped in Event, unlike the avatar and FAQ
                // results.
                login.postValue(Event(Resource.loading()))

                val response = api.login(phone)

                if (!checkIfBearerOk(response))
                    cancel()

                if (response.isSuccessful) {
                    login.postValue(Event(Resource.success(response.body())))
                } else {
                    // The error body is read as a string, or null when absent, and passed to
                    // toServerError.
                    login.postValue(
                        Event(
                            Resource.error(
                                response.errorBody()?.string().toServerError()
                            )
                        )
                    )
                }
            }
        } catch (e: CancellationException) {
            login.postValue(null)
        } catch (e: Exception) {
            // A thrown failure posts an error without a parsed server message.
            login.postValue((Event(Resource.error(null))))
        }
    }

    suspend fun verify(verify: Verify) {
        try {
            withContext(Dispatchers.IO) {
                verification.postValue(Event(Resource.loading()))

                val response = api.verify(verify)

                if (!checkIfBearerOk(response)) {
                    cancel()
                }

                if (response.isSuccessful) {
                    verification.postValue(Event(Resource.success(response.body())))
                } else {
                    verification.postValue(
                        Event(
                            Resource.error(
                                response.errorBody()?.string().toServerError()
                            )
                        )
                    )
                }
            }
        } catch (e: CancellationException) {
            verification.postValue(null)
        } catch (e: Exception) {
            verification.postValue((Event(Resource.error(null))))
        }
    }

}
