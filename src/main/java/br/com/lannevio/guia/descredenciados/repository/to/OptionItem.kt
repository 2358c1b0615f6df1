package br.com.lannevio.guia.descredenciados.repository.to

import java.io.Serializable

/** Uma opcao de filtro vinda do servidor: o codigo enviado na busca, o titulo e a descricao. */
data class OptionItem(
    var id: String? = null,
    var title: String? = null,
    var description: String? = null
) : Serializable
