/*
 * Acts as a launcher for specific feature 4. When the activity is created, it sets the action bar
 * title and opens the configured URL through ChromeClientHelper, tinted with the action bar
 * background colour. It then finishes the host activity.
 */
package br.com.lannevio.cassi.funcionalidadeespecifica

import android.app.Activity
import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import br.com.lannevio.androidlib.ChromeClientHelper
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.util.CustomizacaoCliente

import com.bradebex.cassi.R

class VisaoCassiFragment : Fragment() {
    private val customizacaoCliente: CustomizacaoCliente by lazy {
        CustomizacaoCliente(requireContext())
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        actionBar()

        val act: Activity? = activity
        // Without a context it returns before opening anything, but the action bar has already
        // been set by then.
        val context: Context = this.context ?: return

        act?.apply {
            ChromeClientHelper(this).apply {
                val url = CustomizacaoCliente(context).urlFuncEspecifica4
                withColor(ContextCompat.getColor(context, R.color.action_bar_background_color))
                withUrl(url)
                open()
            }
            // The host activity is closed as soon as the URL has been handed to
            // ChromeClientHelper.
            finish()
        }
    }
    private fun actionBar(){
        (activity as AppCompatActivity).supportActionBar?.let {
            it.setCustomView(R.layout.ly_dash_actionbar)
            it.setDisplayShowTitleEnabled(true)
            it.title = customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_4)
            // The custom layout is assigned but custom display is turned off, so the plain title
            // is what shows.
            it.setDisplayShowCustomEnabled(false)
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_arrow)
            it.show()
        }
    }
}
