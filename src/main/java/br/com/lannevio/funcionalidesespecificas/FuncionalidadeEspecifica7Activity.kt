/*
 * Chooses the fragment that this container screen shows, based on the operadora code stored in the
 * client customization. VALE and CASSI get fragments that are loaded by class name, and any other
 * recognized operadora gets ServicoIndisponivelFragment. If the code does not parse, or loading or
 * casting a class fails, the screen also falls back to ServicoIndisponivelFragment. The fragment
 * that is finally chosen always receives the intent extras as its arguments.
 */
package br.com.lannevio.funcionalidesespecificas

import androidx.fragment.app.Fragment

import br.com.lannevio.ContainerFragActivity
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.common.OperadoraTP
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.LogHelper

class FuncionalidadeEspecifica7Activity : ContainerFragActivity() {

    private val customizacaoCliente = CustomizacaoCliente(this)

    override fun getActivityTitle(): String = customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_7)

    override fun getFragment(): Fragment {
        // parseByCodigo yields null when the stored id matches no operadora, and that case is
        // handled before the when below.
        val operadoraTP: OperadoraTP? = OperadoraTP.parseByCodigo(customizacaoCliente.getIdOperadora())
        var fragment: Fragment
        if (operadoraTP == null) {
            LogHelper.log("FuncEspecifica5", "operadoraTP nulo");
            fragment = ServicoIndisponivelFragment()
        } else {

            try {
                // Operadora-specific fragments live in optional modules, so they are loaded by name
                fragment = when (operadoraTP) {
                    OperadoraTP.VALE -> Class.forName("br.com.lannevio.psicologiaviva.fragment.PsicologiaVivaFrag").newInstance() as Fragment;
                    OperadoraTP.CASSI -> Class.forName("br.com.lannevio.cassi.telemedicina.TelemedicinaRn").newInstance() as Fragment
                    else -> ServicoIndisponivelFragment()
                }
            } catch (e: Exception) {
                // Catching Exception covers a missing class, a failed newInstance and a
                // ClassCastException from a class that is not a Fragment. All of these end in the
                // unavailable-service screen.
                LogHelper.log(e);
                fragment = ServicoIndisponivelFragment()
            }
        }
        // This is reached on every path, fallbacks included.
        fragment.arguments = intent.extras
        return fragment
    }
}
