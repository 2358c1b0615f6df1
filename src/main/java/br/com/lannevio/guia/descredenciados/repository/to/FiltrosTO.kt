package br.com.lannevio.guia.descredenciados.repository.to

import android.content.Context
import br.com.lannevio.guia.descredenciados.repository.DescredenciadosFiltros
import br.com.lannevio.util.CustomizacaoCliente
import com.bradebex.cassi.R
import java.io.Serializable

/** Filtros escolhidos na busca de descredenciados. */
class FiltrosTO(
    var estado: OptionItem? = null,
    var plano: OptionItem? = null,
    var tipoPrestador: OptionItem? = null,
    var especialidade: OptionItem? = null,
    var nomePrestador: String? = null
) : Serializable {

    /**
     * Estado e plano sao obrigatorios: para abrir as opcoes de um filtro abaixo deles e para buscar
     * (filtro nulo). Lanca IllegalArgumentException com a mensagem do primeiro que falta.
     */
    fun checkMissingFilters(context: Context, customizacaoCliente: CustomizacaoCliente?, filtro: DescredenciadosFiltros? = null) {
        val limite = filtro?.ordinal ?: DescredenciadosFiltros.TipoPrestador.ordinal
        val faltando = when {
            estado == null && DescredenciadosFiltros.Estado.ordinal < limite -> DescredenciadosFiltros.Estado
            plano == null && DescredenciadosFiltros.Plano.ordinal < limite -> DescredenciadosFiltros.Plano
            else -> return
        }
        throw IllegalArgumentException(context.getString(R.string.informe_o_filtro, faltando.value(context, customizacaoCliente)))
    }

    /** Parametros da chamada ao servidor: os codigos das opcoes escolhidas e o nome. */
    fun params(): Map<String, String> {
        val params = LinkedHashMap<String, String>()
        estado?.id?.let { params["estado"] = it }
        plano?.id?.let { params["plano"] = it }
        tipoPrestador?.id?.let { params["tipoPrestador"] = it }
        especialidade?.id?.let { params["especialidade"] = it }
        nomePrestador?.let { params["nome"] = it }
        return params
    }
}
