/*
 * Holds a text string plus start and end offsets for its terms and policy spans.
 */
package co.torvoro.translator.feature.onboarding.data

data class TermsTextSpannableMeta(
           val text: String,
           val startIndexTerms: Int,
           val endIndexTerms: Int,
           val startIndexPolicy: Int,
           val endIndexPolicy: Int
)
