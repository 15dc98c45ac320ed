package co.torvoro.translator.feature.translation.data.remote

/**
 * The text of the system instruction, sent as system_instruction.parts.
 */
data class InstructionParts(
    val text: String
)
