package com.ixridex.a4client.remote.newbackend.newmethod

import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire
import com.ixridex.a4client.utils.ReleaseUtil

internal object SanaRepositoryGetQuestionnaireFilter : (Questionnaire.Question) -> Boolean {
    /**
     * True outside [minVersion, maxVersion], compared part by part as numbers; maxVersion "0"
     * disables the upper bound.
     */
    override fun invoke(question: Questionnaire.Question) =
        ReleaseUtil.versionName.padded().compareTo(question.minVersion.padded()) < 0 ||
                question.maxVersion != "0" && ReleaseUtil.versionName.padded().compareTo(question.maxVersion.padded()) > 0

    // Each part is zero-padded, so that "3.10.0" sorts after "3.9.0".
    private fun String.padded() = split('.').joinToString(".") { it.padStart(9, '0') }
}
