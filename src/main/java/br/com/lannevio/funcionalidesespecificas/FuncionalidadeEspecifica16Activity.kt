/*
 * Hosts feature 16. getFragment parses the client's operator code, but the when has only an else
 * branch, so a parsed operator and a null one both end in ServicoIndisponivelFragment. The
 * fragment gets the intent extras, and the title comes from CustomizacaoCliente for
 * FUNCIONALIDADE_ESPECIFICA_16.
 */
package br.com.lannevio.funcionalidesespecificas

import androidx.fragment.app.Fragment
import br.com.lannevio.ContainerFragActivity
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.common.OperadoraTP
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.LogHelper

class FuncionalidadeEspecifica16Activity : ContainerFragActivity() {

    private val customizacaoCliente = CustomizacaoCliente(this)

    override fun getFragment(): Fragment {
        val operadoraTP = OperadoraTP.parseByCodigo(customizacaoCliente.idOperadora)
        // A null operator only changes what gets logged; the resulting fragment is the same.
        val fragment: Fragment = if (operadoraTP == null) {
            LogHelper.log("FuncEspecifica16", "operadoraTP nulo")
            ServicoIndisponivelFragment()
        } else {
            try {
                when (operadoraTP) {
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
        .getTituloFuncionalidade(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_16)
}
