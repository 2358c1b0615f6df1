/*
 * Shows the FUNCIONALIDADE_ESPECIFICA_22 screen in a fragment container. getFragment turns
 * idOperadora into an operator and, only for CASSI, loads RecadastramentoDependentesRn by name; a
 * null operator, another operator or a loading error falls back to ServicoIndisponivelFragment.
 */
package br.com.lannevio.funcionalidesespecificas

import androidx.fragment.app.Fragment

import br.com.lannevio.ContainerFragActivity
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.common.OperadoraTP
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.LogHelper

class FuncionalidadeEspecifica22Activity : ContainerFragActivity() {
    /**
     * Created once per activity instance with the activity as context, and read by both
     * getActivityTitle and getFragment.
     */
    private val customizacaoCliente: CustomizacaoCliente

    init {
        customizacaoCliente = CustomizacaoCliente(this)
    }

    override fun getActivityTitle(): String {
        return customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_22)
    }

    override fun getFragment(): Fragment {
        val operadoraTP = OperadoraTP.parseByCodigo(customizacaoCliente.idOperadora)
        val fragment: Fragment = if (operadoraTP == null) {
            LogHelper.log("FuncEspecifica22", "operadoraTP nulo")
            ServicoIndisponivelFragment()
        } else try {
            when (operadoraTP) {
                // Reflective load: a missing class, a constructor failure or a non-Fragment class
                // throws and is handled by the catch below.
                OperadoraTP.CASSI -> Class.forName("br.com.lannevio.cassi.recadastramentodependentesrn.RecadastramentoDependentesRn").newInstance() as Fragment
                else -> ServicoIndisponivelFragment()
            }
        } catch (e: Exception) {
            LogHelper.log(e)
            ServicoIndisponivelFragment()
        }

        // Forwards the launching intent's extras to whichever fragment was picked, fallback
        // included.
        fragment.arguments = intent.extras
        return fragment
    }
}
