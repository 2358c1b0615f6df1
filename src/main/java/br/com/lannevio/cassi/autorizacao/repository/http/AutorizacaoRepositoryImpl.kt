/*
 * Implements the authorization repository over the Retrofit service and suspends on each Deferred.
 * The single-authorization and detail lookups pass their argument straight through. The list call
 * takes the holder id from the logged-in family group. Contesting builds a multipart form from the
 * caller's fields, the internal-system id taken from params(), and one indexed group of parts per
 * contestable item. The service and its base URL are fixed when the repository is created.
 */
package br.com.lannevio.cassi.autorizacao.repository.http

import br.com.lannevio.Application
import br.com.lannevio.cassi.autorizacao.model.Autorizacao
import br.com.lannevio.cassi.autorizacao.model.AutorizacaoDetalhe
import br.com.lannevio.cassi.autorizacao.model.GuiaDetalheEvento
import br.com.lannevio.cassi.autorizacao.model.GuiaDetalhePrincipal
import br.com.lannevio.cassi.autorizacao.model.PedidoContestacao
import br.com.lannevio.cassi.autorizacao.repository.AutorizacaoService
import br.com.lannevio.login.LoginTO
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.to.CriticaTO
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.RetornoListaComCriticaGenericWS
import br.com.lannevio.util.RetornoSemListaGenericWS
import br.com.lannevio.util.ServiceBase

import okhttp3.MultipartBody

class AutorizacaoRepositoryImpl : AutorizacaoRepository {

    private val context = Application.getAppContext()
    /**
     * Built once per repository, with its base URL read from the client customization.
     */
    private val service: AutorizacaoService = ServiceBase.instance(
        Application.getAppContext(),
        CustomizacaoCliente(context).urlFuncEspecifica5,
        AutorizacaoService::class.java
    )

    // A new builder on each read, so a request carries only the parts of its own call.
    private val requestBodyToBuild: MultipartBody.Builder
        get() = MultipartBody
            .Builder()
            .setType(MultipartBody.FORM)

    /**
     * Keys for the multipart form parts and for the params() map; DATAINICIO and DATAFIM are also
     * the keys getAutorizacoes reads from its argument.
     */
    companion object {
        private const val AUTORIZACAOID = "autorizacao_id"
        private const val CPFBENEFICIARIO = "cpf_beneficiario"
        private const val DATAFIM = "data_fim"
        private const val DATAINICIO = "data_inicio"
        private const val EMAILPARTICIPANTE = "email_participante"
        private const val IDOPERADORA = "id_operadora"
        private const val LOCALIZADOR = "localizador"
        private const val METALOGIN = "meta_login"
        private const val MSHASH = "mshash"
        private const val NUMEROGUIA = "numero_guia"
        private const val OBSERVACAO = "observacao"
        private const val XIDSISTEMAINTERNO = "x_id_sistema_interno"
        private const val XLOGIN = "x_login"
        private const val XMATRICULA = "x_matricula"
    }

    /**
     * Builds the identity map for a request. id_operadora and mshash are always set. The login
     * keys are added only when the client uses login, a logged-in group exists and it has a
     * LoginTO; otherwise those keys are absent, not empty.
     */
    private fun params(): HashMap<String, String> {

        val params = hashMapOf<String, String>()

        val customizacaoCliente = CustomizacaoCliente(Application.getAppContext())

        val idOperadora = customizacaoCliente.getIdOperadora()

        val msHash = customizacaoCliente.getMsHash()

        params[IDOPERADORA] = idOperadora
        params[MSHASH] = msHash

        if (customizacaoCliente.getUtilizaLoginAsBoolean()) {
            val grupoFamiliaDAO = GrupoFamiliaDAO(Application.getAppContext())

            val grupoFamiliaTO = grupoFamiliaDAO.findLogado()

            if (grupoFamiliaTO != null) {
                val loginTO: LoginTO? = grupoFamiliaTO.loginTO

                if (loginTO != null) {


                    val matricula = loginTO.MATRI
                    val login = loginTO.LOGIN
                    val idSistemaInterno = loginTO.ID_SISTEMA_INTERNO
                    val metaLogin = loginTO.META_LOGIN

                    // Falls back to the login when the group's localizador is null or empty, so
                    // this key is still filled.
                    val localizador: String
                    if (grupoFamiliaTO.localizador.isNullOrEmpty())
                        localizador = loginTO.LOGIN
                    else
                        localizador = grupoFamiliaTO.localizador

                    params[XMATRICULA] = matricula
                    params[XLOGIN] = login
                    params[XIDSISTEMAINTERNO] = idSistemaInterno
                    params[METALOGIN] = metaLogin
                    params[LOCALIZADOR] = localizador
                }
            }
        }
        return params
    }

    override suspend fun getAutorizacoes(params: Map<String, String>):
            RetornoListaComCriticaGenericWS<Autorizacao, CriticaTO> {

        val grupoFamiliaTO = GrupoFamiliaDAO(context).findLogado()

        // Uses the login's internal-system id, and falls back to the group's matricula when there
        // is no LoginTO or that id is null.
        var idSistemaInterno: String = grupoFamiliaTO.loginTO?.let {
            it.ID_SISTEMA_INTERNO
        } ?: grupoFamiliaTO.matricula

        // An absent key gives null, and Retrofit then leaves that date out of the query.
        val dataInicio = params[DATAINICIO]
        val dataFim = params[DATAFIM]

        return service.getAutorizacoesAsync(idSistemaInterno, dataInicio, dataFim).await()
    }

    override suspend fun getAutorizacao(param: String):
            RetornoListaComCriticaGenericWS<Autorizacao, CriticaTO> =
        service.getAutorizacaoAsync(param).await()

    override suspend fun getAutorizacoesDetalhes(param: String):
            RetornoSemListaGenericWS<AutorizacaoDetalhe, CriticaTO> {

        return service.getAutorizacoesDetalhesAsync(param).await()
    }

    override suspend fun postContestar(
        email: String,
        cpf: String,
        observacao: String,
        idGuia: String,
        idAutorizacao: String,
        listGuiaContestar: List<Any>
    ): RetornoListaComCriticaGenericWS<PedidoContestacao, CriticaTO> {

        // Only the internal-system id is taken from this map; it becomes an empty part when no
        // login data was added.
        val params = params()

        // requestBodyToBuild is read once here, and every later part, including those added in the
        // loop, goes into this same builder.
        val requestBody = requestBodyToBuild
                .addFormDataPart(XIDSISTEMAINTERNO, params[XIDSISTEMAINTERNO] ?: "")
                .addFormDataPart(CPFBENEFICIARIO, cpf)
                .addFormDataPart(NUMEROGUIA, idGuia)
                .addFormDataPart(AUTORIZACAOID, idAutorizacao)
                .addFormDataPart(EMAILPARTICIPANTE, email)
                .addFormDataPart(OBSERVACAO, observacao)

        // The index comes from the item's position in the list, and items of any other type add
        // nothing, so indexes can skip: for [principal, other, evento] the parts are eventos[0]
        // and eventos[2].
        listGuiaContestar.forEachIndexed { index, any ->

            if (any is GuiaDetalhePrincipal) {
                // addFormDataPart changes this builder in place, so nothing is lost by ignoring
                // its return value. A null description or handle is sent as an empty string.
                requestBody
                        .addFormDataPart("eventos[$index][descricao]", any.descricaoAutorizacao ?: "")
                        .addFormDataPart("eventos[$index][quantidade]", any.quantidadeContestar.toString())
                        .addFormDataPart("eventos[$index][justificativaContestacao]", any.justificativaContestacao)
                        .addFormDataPart("eventos[$index][handleEventoSolicitado]", any.handleEventoSolicitado ?: "")
            } else if (any is GuiaDetalheEvento) {
                requestBody
                        .addFormDataPart("eventos[$index][descricao]", any.descricaoAutorizacao ?: "")
                        .addFormDataPart("eventos[$index][quantidade]", any.quantidadeContestar.toString())
                        .addFormDataPart("eventos[$index][justificativaContestacao]", any.justificativaContestacao)
                        .addFormDataPart("eventos[$index][handleEventoSolicitado]", any.handleEventoSolicitado ?: "")
            }
        }

        // Awaiting suspends until the reply arrives, and an exception from the call is rethrown
        // here to the caller.
        return service.postContestarAsync(requestBody.build()).await()
    }
}
