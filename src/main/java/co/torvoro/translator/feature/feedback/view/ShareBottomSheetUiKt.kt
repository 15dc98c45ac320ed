@file:JvmName("ShareBottomSheetUiKt")

package co.torvoro.translator.feature.feedback.view

/**
 * qualifiedName is nullable, so callers convert it with toString() before logging.
 */
internal val TAG = ShareBottomSheetUi::class.qualifiedName
