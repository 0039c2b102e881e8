package com.ixridex.a4client.remote.newbackend.newmethod

import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire
import com.ixridex.a4client.utils.ReleaseUtil

internal object SanaRepositoryGetQuestionnaireFilter : (Questionnaire.Question) -> Boolean {
    /**
     * True outside [minVersion, maxVersion] by string comparison; maxVersion "0" disables the
     * upper bound.
     */
    override fun invoke(question: Questionnaire.Question) =
        ReleaseUtil.versionName.compareTo(question.minVersion) < 0 ||
                question.maxVersion != "0" && ReleaseUtil.versionName.compareTo(question.maxVersion) > 0
}
