package br.com.lannevio.guia.descredenciados.repository

import android.content.Context
import br.com.lannevio.util.CustomizacaoCliente
import com.bradebex.cassi.R

/**
 * Filtros da busca de descredenciados, na ordem da tela; o ordinal e tambem o codigo do resultado
 * de cada escolha. Cada filtro so lista as opcoes que atendem os filtros acima dele.
 */
enum class DescredenciadosFiltros {
    Estado, Plano, TipoPrestador, Especialidade, NomePrestador;

    /** Titulo da linha: o da configuracao da busca do guia, ou o texto padrao do app. */
    fun value(context: Context, customizacaoCliente: CustomizacaoCliente?): String = when (this) {
        Estado -> context.getString(R.string.estado)
        Plano -> customizacaoCliente?.tituloPlano ?: context.getString(R.string.plano)
        TipoPrestador -> customizacaoCliente?.tituloTipoPrestador ?: context.getString(R.string.tipo_de_prestador)
        Especialidade -> customizacaoCliente?.tituloEspecialidade ?: context.getString(R.string.especialidade)
        NomePrestador -> customizacaoCliente?.tituloNome ?: context.getString(R.string.nome_do_prestador)
    }
}
