/*
 * Builds Retrofit calls against the configured base URL for filter options, search results and
 * provider details. Every request starts from params, which always carries id_operadora and then
 * any chosen filters. Each enqueued call reports through the shared callback: sucesso with a
 * non-null body, or erro with one generic message.
 */
package br.com.lannevio.guia.descredenciados.repository

import android.content.Context
import br.com.lannevio.guia.descredenciados.repository.to.Descredenciados
import br.com.lannevio.guia.descredenciados.repository.to.FiltrosTO
import br.com.lannevio.guia.descredenciados.repository.to.OptionItem
import br.com.lannevio.guia.descredenciados.repository.to.Prestador
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.ServiceBase
import com.bradebex.cassi.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * Chamadas da rede descredenciada, no endereco da configuracao (rede_descredenciada_url): as opcoes
 * de cada filtro, a busca e o detalhe de um prestador. As respostas chegam na thread principal.
 */
class DescredenciadosRepository(private val context: Context) {

    interface Service {
        @GET("opcoes")
        fun opcoes(@QueryMap params: Map<String, String>): Call<List<OptionItem>>

        @GET("resultados")
        fun resultados(@QueryMap params: Map<String, String>): Call<Descredenciados>

        @GET("detalhes")
        fun detalhes(@QueryMap params: Map<String, String>): Call<List<String>>
    }

    private val customizacaoCliente = CustomizacaoCliente(context)
    private val service = ServiceBase.instance(context, customizacaoCliente.urlRedeDescredenciada, Service::class.java)

    /**
     * The LinkedHashMap keeps id_operadora first. Null filtros yields only the operator id; with
     * estado and plano chosen the map is id_operadora, estado, plano.
     */
    private fun params(filtros: FiltrosTO?): MutableMap<String, String> {
        val params = LinkedHashMap<String, String>()
        params["id_operadora"] = customizacaoCliente.idOperadora
        filtros?.let { params.putAll(it.params()) }
        return params
    }

    /**
     * The filter's enum name, for example Plano, is sent as "filtro" so the server knows which
     * list to return under the filters already chosen.
     */
    fun opcoes(filtro: DescredenciadosFiltros, filtros: FiltrosTO?, sucesso: (List<OptionItem>) -> Unit, erro: (String) -> Unit) =
        service.opcoes(params(filtros).apply { put("filtro", filtro.name) }).enqueue(callback(sucesso, erro))

    fun resultados(filtros: FiltrosTO, sucesso: (Descredenciados) -> Unit, erro: (String) -> Unit) =
        service.resultados(params(filtros)).enqueue(callback(sucesso, erro))

    fun detalhes(prestador: Prestador, sucesso: (List<String>) -> Unit, erro: (String) -> Unit) =
        service.detalhes(params(null).apply { put("cpfCnpj", prestador.cpfCnpj ?: "") }).enqueue(callback(sucesso, erro))

    private fun <T> callback(sucesso: (T) -> Unit, erro: (String) -> Unit) = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val corpo = response.body()
            // A successful status with an empty body counts as an error, so sucesso never receives
            // null.
            if (response.isSuccessful && corpo != null) sucesso(corpo) else erro(context.getString(R.string.erro_na_busca))
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // Network and conversion failures give the same message as an error response, so
            // callers cannot tell them apart.
            erro(context.getString(R.string.erro_na_busca))
        }
    }
}
