/*
 * Each call of this lambda returns a new, empty MediatorLiveData for Event-wrapped Resource values
 * of Questionnaire or ServerError types.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MediatorLiveData
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.ui.Event

internal val QuestionnaireLiveDataFactory = {
    MediatorLiveData<Event<Resource<Questionnaire, ServerError>>>()
}
