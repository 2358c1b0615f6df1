/*
 * Selects the fragment for this container screen by operadora. CASSI loads a fragment by class
 * name, VALE builds a publication list filtered by a post type read from the client customization,
 * and any other case shows ServicoIndisponivelFragment. The VALE path returns early with its own
 * Bundle, so the intent extras reach only the CASSI and fallback fragments. Exceptions thrown
 * inside the try, including those while reading or converting the post-type id, are logged and
 * replaced by the fallback.
 */
package br.com.lannevio.funcionalidesespecificas

import android.os.Bundle

import androidx.fragment.app.Fragment

import br.com.lannevio.ContainerFragActivity
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.common.OperadoraTP
import br.com.lannevio.publicacoes.ListPublicacaoFragment
import br.com.lannevio.publicacoes.model.TipoPostagem
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.LogHelper

class FuncionalidadeEspecifica9Activity : ContainerFragActivity() {

    private val customizacaoCliente = CustomizacaoCliente(this)

    override fun getActivityTitle(): String {
        return customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_9)
    }

    override fun getFragment(): Fragment {

        val operadoraTP = OperadoraTP.parseByCodigo(customizacaoCliente.idOperadora)
        var fragment: Fragment
        if (operadoraTP == null) {
            LogHelper.log("FuncEspecifica9", "operadoraTP nulo");
            fragment = ServicoIndisponivelFragment();
        } else {
            try {
                // The when is used as a statement. Every branch except VALE assigns fragment, and
                // VALE returns directly.
                when (operadoraTP) {
                    OperadoraTP.CASSI -> fragment = Class.forName("br.com.lannevio.cassi.funcionalidadeespecifica.BemCassiFragment09").newInstance() as Fragment
                    OperadoraTP.VALE -> {
                        val listPublicacaoFragment = ListPublicacaoFragment()

                        val tipoPostagem = TipoPostagem()

                        // The post-type id is configured per functionality, and here it is looked
                        // up for FUNCIONALIDADE_ESPECIFICA_9.
                        val id = CustomizacaoCliente(context).getTipoPostagemFuncionalidadeExtra(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_9)
                        tipoPostagem.id = id.toInt();

                        val bundle = Bundle()
                        // The TipoPostagem is stored as a Serializable, so the list fragment
                        // receives only the id set here.
                        bundle.putSerializable("paramTipoPostagem", tipoPostagem)

                        // Returned with its own arguments instead of the intent extras
                        listPublicacaoFragment.arguments = bundle;
                        // Returning here skips the intent-extras assignment at the end of the
                        // method.
                        return listPublicacaoFragment;
                    }
                    else -> fragment = ServicoIndisponivelFragment()
                }
            } catch (e: Exception) {
                LogHelper.log(e);
                fragment = ServicoIndisponivelFragment();
            }
        }
        // Only the CASSI fragment and the fallback reach this line.
        fragment.arguments = intent.extras
        return fragment
    }
}
