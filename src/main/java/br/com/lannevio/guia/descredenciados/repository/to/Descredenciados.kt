package br.com.lannevio.guia.descredenciados.repository.to

import java.io.Serializable

/** Resultado da busca: cada prestador bloqueado com o substituto que a operadora indicou, se houver. */
class Descredenciados(var sumario: Sumario? = null) : Serializable {

    class Sumario(var itens: MutableList<DescredenciadoSubstituto>? = null) : Serializable {

        class DescredenciadoSubstituto(var bloqueado: Prestador? = null, var substituto: Prestador? = null) : Serializable
    }
}
