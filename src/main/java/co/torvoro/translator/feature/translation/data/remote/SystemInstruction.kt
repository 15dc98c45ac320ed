/*
 * Wraps instruction parts that go into a request's system_instruction field.
 */
package co.torvoro.translator.feature.translation.data.remote

data class SystemInstruction(
    val parts : InstructionParts
)
