package br.com.lannevio.funcionalidesespecificas

import androidx.fragment.app.Fragment

import br.com.lannevio.ContainerFragActivity
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.common.OperadoraTP
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.LogHelper

/**
 * Hosts the feature-4 screen ("Visão", opened from the about screen). CASSI gets
 * VisaoCassiFragment, which opens urlFuncEspecifica4 and closes this activity; any other
 * operadora gets the unavailable-service screen.
 */
class FuncionalidadeEspecifica4Activity : ContainerFragActivity() {

    private val customizacaoCliente = CustomizacaoCliente(this)

    override fun getActivityTitle(): String? = customizacaoCliente
        .getTituloFuncionalidade(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_4)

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
}
