/*
 * Hosts feature 18, showing OuvidoriaFragment for the CASSI operator and
 * ServicoIndisponivelFragment otherwise. getFragment logs a null operator, loads the CASSI
 * fragment by class name and falls back on any exception. The chosen fragment receives the
 * intent's extras, and getActivityTitle reads the feature-18 title from CustomizacaoCliente.
 */
package br.com.lannevio.funcionalidesespecificas

import androidx.fragment.app.Fragment
import br.com.lannevio.ContainerFragActivity
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.common.OperadoraTP
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.LogHelper

class FuncionalidadeEspecifica18Activity : ContainerFragActivity() {

    private val customizacaoCliente = CustomizacaoCliente(this)

    override fun getFragment(): Fragment {
        val operadoraTP = OperadoraTP.parseByCodigo(customizacaoCliente.idOperadora)
        val fragment: Fragment = if (operadoraTP == null) {
            LogHelper.log("FuncEspecifica18", "operadoraTP nulo")
            ServicoIndisponivelFragment()
        } else {
            try {
                when (operadoraTP) {
                    // Class.forName plus newInstance needs a public no-argument constructor, and
                    // the cast throws if the class is not a Fragment.
                    OperadoraTP.CASSI -> Class.forName("br.com.lannevio.cassi.ouvidoriarn.OuvidoriaFragment").newInstance() as Fragment
                    else -> ServicoIndisponivelFragment()
                }
            } catch (e: Exception) {
                LogHelper.log(e)
                ServicoIndisponivelFragment()
            }
        }
        fragment.arguments = intent.extras
        return fragment
    }

    override fun getActivityTitle(): String = customizacaoCliente
        .getTituloFuncionalidade(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_18)
}
