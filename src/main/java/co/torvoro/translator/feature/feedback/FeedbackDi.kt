/*
 * Registers FeedbackRepo as a Koin singleton, built by newInstance from any parameters passed at
 * resolution.
 */
package co.torvoro.translator.feature.feedback

import co.torvoro.translator.feature.feedback.repo.FeedbackRepo
import org.koin.core.instance.newInstance
import org.koin.dsl.module

val feedbackModule = module {
    single { params -> newInstance(FeedbackRepo::class, params) }
}
