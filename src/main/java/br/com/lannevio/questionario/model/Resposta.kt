/*
 * Holds one question's answer state. Only posicao is non-null and must always be supplied.
 */
package br.com.lannevio.questionario.model

data class Resposta (
        val idResposta: Int?,
        val idQuestao: Int?,
        val resposata: String?,
        val memsagem: String?,
        val isObrigatorio: Boolean?,
        val posicao: Int
)
