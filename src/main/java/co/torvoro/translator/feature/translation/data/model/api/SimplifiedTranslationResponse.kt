/*
 * A named subclass gives a concrete type for nested string lists.
 */
package co.torvoro.translator.feature.translation.data.model.api

class SimplifiedTranslationResponse : ArrayList<ArrayList<String>>()
