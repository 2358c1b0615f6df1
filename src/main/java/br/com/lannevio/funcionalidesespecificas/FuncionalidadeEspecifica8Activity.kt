/*
 * Resolves the fragment that this container screen hosts, keyed by the operadora code in the
 * client customization. VALE and CASSI load their fragments by name, while other operadoras, an
 * unparsable code, or any loading or casting exception yield ServicoIndisponivelFragment. The
 * resulting fragment gets the intent extras as its arguments.
 */
package br.com.lannevio.funcionalidesespecificas

import androidx.fragment.app.Fragment

import br.com.lannevio.ContainerFragActivity
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.common.OperadoraTP
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.LogHelper

class FuncionalidadeEspecifica8Activity : ContainerFragActivity() {

    private val customizacaoCliente = CustomizacaoCliente(this)

    override fun getActivityTitle(): String = customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_8)

    override fun getFragment(): Fragment {
        // A null result means the stored id matched no known operadora.
        val operadoraTP: OperadoraTP? = OperadoraTP.parseByCodigo(customizacaoCliente.getIdOperadora())
        var fragment: Fragment
        if (operadoraTP == null) {
            LogHelper.log("FuncEspecifica8", "operadoraTP nulo");
            fragment = ServicoIndisponivelFragment()
        } else {
            try {
                // Operadora-specific fragments live in optional modules, so they are loaded by name
                fragment = when (operadoraTP) {
                    // VALE loads the same fragment class that FuncionalidadeEspecifica7Activity
                    // uses for VALE. CASSI loads a class of its own.
                    OperadoraTP.VALE -> Class.forName("br.com.lannevio.psicologiaviva.fragment.PsicologiaVivaFrag").newInstance() as Fragment;
                    OperadoraTP.CASSI -> Class.forName("br.com.lannevio.cassi.outrosservicosrn.OutrosServicosRNFragment").newInstance() as Fragment
                    else -> ServicoIndisponivelFragment()
                }
            } catch (e: Exception) {
                // A missing class, a failed instantiation or a non-Fragment result all land here
                // and produce the fallback fragment.
                LogHelper.log(e);
                fragment = ServicoIndisponivelFragment()
            }
        }
        // The intent extras are applied to whichever fragment was chosen, fallbacks included.
        fragment.arguments = intent.extras
        return fragment
    }
}
