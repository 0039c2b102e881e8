package com.ixridex.a4client.remote.newbackend.newmethod

import com.ixridex.a4client.extensions.toServerError
import com.ixridex.a4client.remote.models.body.OrderRequest
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire
import com.ixridex.a4client.remote.newbackend.APIs
import com.ixridex.a4client.ui.Event
import com.ixridex.a4client.utils.UserConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

class SanaRepository(private val api: APIs) {

    suspend fun getQuestionnaire(serviceUUIS: String?) {
        try {
            withContext(Dispatchers.IO) {
                getQuestionnaire().postValue(Event(Resource.loading()))
                val response = api.getQuestionnaire(serviceUUIS)
                // cancel() only marks this scope cancelled. The block runs on to its next
                // suspension point or its end, then withContext throws CancellationException, and
                // the catch below handles it.
                if (!checkIfBearerOk(response)) cancel()
                if (response.isSuccessful) {
                    // A successful response with no body throws here and is reported as the
                    // generic error.
                    val questionnaireResponse = response.body()!!

                    //we have to find the question that we want to filter
                    val find =
                        questionnaireResponse.questions.firstOrNull {
                            (it.type == "FAVORITE_ACHAR_TYPE")
                        }
                    // The favourite question is filtered out only when the user is not logged in,
                    // or is logged in with an empty favourites list.
                    if (find != null) {
                        // we have to get User's fav Achars
                        if (UserConfig.isLoggedIn()) {
                            val favoriteAcharResponse =
                                api.getFavoriteAchars(questionnaireResponse.id)
                            if (!favoriteAcharResponse.isSuccessful) {
                                getQuestionnaire().postValue(Event(Resource.error(null)))
                                return@withContext
                            }
                            val favoriteAchars = favoriteAcharResponse.body()!!
                            /***
                             * User has no favourite achars
                             */
                            if (favoriteAchars.isEmpty()) {
                                filterQuestionsForFavouriteAchars(questionnaireResponse, find)
                            }
                        } else { //User is not Logged in
                            filterQuestionsForFavouriteAchars(questionnaireResponse, find)
                        }

                    }
                    // This runs after the filtering, so a parent question whose last option was
                    // just removed is dropped here too.
                    questionnaireResponse.questions.removeAll { it.options.isEmpty() }
                    getQuestionnaire().postValue(
                        Event(
                            Resource.success(questionnaireResponse)
                        )
                    )

                } else {
                    getQuestionnaire().postValue(Event(Resource.error(null)))
                }
            }
        } catch (e: CancellationException) {
            // Cancellation posts null rather than an error event, so observers can tell it apart
            // from a failed request.
            getQuestionnaire().postValue(null)
        } catch (e: Exception) {
            getQuestionnaire().postValue(Event(Resource.error(null)))
        }
    }

    private fun filterQuestionsForFavouriteAchars(
        questionnaireResponse: Questionnaire,
        find: Questionnaire.Question
    ) {
        //Removing this item from our question result, to stop it appearing
        questionnaireResponse.questions.remove(find)
        //find the question that holds the option this question depends on
        if (find.parentRequirements.isNotEmpty()) {
            // Only the first parent requirement is used. A non-numeric value throws
            // NumberFormatException, which ends in the generic error event.
            val intValue = find.parentRequirements[0].toInt()
            val question: Questionnaire.Question? =
                questionnaireResponse.questions.firstOrNull { question ->
                    question.options.any { option ->
                        return@any option.id == intValue
                    }
                }
            //remove the option the removed question depended on
            if (question != null) {
                // The search is repeated on the matched question to get the option object for
                // remove().
                val firstOrNull = question.options.firstOrNull {
                    it.id == intValue
                }

                if (firstOrNull != null) {
                    question.options.remove(
                        firstOrNull
                    )
                }

                //if only one option is left, the question is answered automatically
                if (question.options.size == 1) {
                    val answer = OrderRequest.Answer()
                    answer.id = question.id
                    answer.shortTitle = question.shortTitle
                    answer.type = question.type
                    answer.values = arrayListOf(question.options[0].id)
                    // A null option value throws here and surfaces as the generic error event.
                    answer.valuesText = question.options[0].value!!
                    questionnaireResponse.answerIfOnlyOneOption = answer
                    questionnaireResponse.questions.remove(question)
                }
            }
        }
    }


    /*
        Get User's Favourite Achars
     */
    suspend fun getFavouriteAchars() {
        try {
            withContext(Dispatchers.IO) {
                getFavoriteAchars().postValue(
                    Resource.loading()
                )
                val response = api.getFavoriteAchars()
                val checkIfBearerOk = checkIfBearerOk(response)
                if (!checkIfBearerOk) {
                    cancel()
                }
                if (response.isSuccessful) {
                    getFavoriteAchars().postValue(Resource.success(response.body()))
                } else {
                    // Unlike the other calls, this failure forwards the parsed server error body.
                    getFavoriteAchars().postValue(
                        Resource.error(
                            response.errorBody()?.string()
                                .toServerError()
                        )
                    )
                }
            }
        } catch (e: CancellationException) {
            getFavoriteAchars().postValue(null)
        } catch (e: Exception) {
            getFavoriteAchars().postValue(Resource.error(null))
        }
    }

    suspend fun getServices(cityId: Int, categoryId: String, categoryTitle: String?) {
        try {
            withContext(Dispatchers.IO) {
                getServices().postValue(
                    Event(
                        Resource.loading()
                    )
                )
                val response = api.getServices(cityId, categoryId)
                if (!checkIfBearerOk(response)) cancel()
                if (response.isSuccessful)
                    // categoryTitle travels with the success result so observers receive it
                    // alongside the services.
                    getServices().postValue(Event(Resource.success(response.body(), categoryTitle)))
                else {
                    getServices().postValue(Event(Resource.error(null)))
                }
            }
        } catch (e: CancellationException) {
            getServices().postValue(null)
        } catch (e: Exception) {
            getServices().postValue(Event(Resource.error(null)))
        }
    }

}
