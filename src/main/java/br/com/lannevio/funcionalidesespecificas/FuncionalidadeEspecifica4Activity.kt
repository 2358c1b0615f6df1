package br.com.lannevio.funcionalidesespecificas

import androidx.fragment.app.Fragment
import br.com.lannevio.ContainerFragActivity
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.common.OperadoraTP
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.LogHelper

/**
 * Tela da funcionalidade específica 4 (aberta pelo Sobre a Cassi): o fragment da operadora
 * (Cassi: Visão, que abre urlFuncEspecifica4), ou "serviço indisponível".
 */
class FuncionalidadeEspecifica4Activity : ContainerFragActivity() {

    private val customizacaoCliente = CustomizacaoCliente(this)

    override fun getFragment(): Fragment {
        val fragment: Fragment = try {
            when (OperadoraTP.parseByCodigo(customizacaoCliente.idOperadora)) {
                OperadoraTP.CASSI -> Class.forName("br.com.lannevio.cassi.funcionalidadeespecifica.VisaoCassiFragment").newInstance() as Fragment
                else -> ServicoIndisponivelFragment()
            }
        } catch (e: Exception) {
            LogHelper.log(e)
            ServicoIndisponivelFragment()
        }
        fragment.arguments = intent.extras
        return fragment
    }

    override fun getActivityTitle(): String? = customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_4)
}
