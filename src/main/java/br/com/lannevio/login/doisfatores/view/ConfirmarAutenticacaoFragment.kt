/*
 * Shows the second-factor choice screen. It reads a Fatores and a UsuarioSenha from the navigation
 * arguments and lists the phones and emails in two horizontal lists. Tapping an entry records a
 * HashFator and asks DoisFatoresViewModel to send a code, while a "sending" layout stays visible.
 * The observers hide that layout and, on success, pass the credentials and the chosen HashFator to
 * the code-entry destination. onCreateView must inflate the view and read fatores before the list
 * loaders run, because they use both.
 */
package br.com.lannevio.login.doisfatores.view

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.viewModels
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.lannevio.FragmentExtended
import br.com.lannevio.login.doisfatores.adapter.AdapterFatorCelular
import br.com.lannevio.login.doisfatores.adapter.AdapterFatorEmail
import br.com.lannevio.login.doisfatores.model.Fatores
import br.com.lannevio.login.doisfatores.model.HashFator
import br.com.lannevio.login.doisfatores.model.UsuarioSenha
import br.com.lannevio.login.doisfatores.viewmodel.DoisFatoresViewModel
import br.com.lannevio.util.CustomizacaoCliente
import com.bradebex.cassi.R
import java.io.Serializable

class ConfirmarAutenticacaoFragment : FragmentExtended() {

    /**
     * Only forwarded to the next destination; null if the argument is absent or not a
     * UsuarioSenha.
     */
    private var usuarioSenha: UsuarioSenha? = null
    /**
     * The list loaders dereference this with !!, so a missing or mistyped "listDoisFatores"
     * argument throws inside onCreateView.
     */
    private var fatores: Fatores? = null
    /**
     * Null until a phone or email is tapped; each tap overwrites it before the code request, and
     * the success observer copies it into the bundle.
     */
    private var hashFator: HashFator? = null
    private lateinit var mainView: View
    private var navController: NavController? = null
    private val viewModel: DoisFatoresViewModel by viewModels()
    /**
     * Lazy so that requireContext is only called once the fragment is attached; its first use is
     * in getParametroConfigurador.
     */
    private val customizacaoCliente: CustomizacaoCliente by lazy {
        CustomizacaoCliente(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.ly_confirmacao_atutenticacao, container, false)
        // Resolved from the activity's host view layoutFrag rather than from this fragment.
        navController = Navigation.findNavController(requireActivity(), R.id.layoutFrag)
        fatores = arguments?.get("listDoisFatores") as? Fatores
        usuarioSenha = arguments?.get("usuarioSenhaFatores") as? UsuarioSenha

        toolbar()
        setHasOptionsMenu(true)
        caregaDadosCelular()
        caregaDadosEmail()
        setupObserver()
        getParametroConfigurador()

        return mainView
    }

    private fun toolbar() {
        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.let {
            it.setCustomView(R.layout.ly_dash_actionbar)
            it.setDisplayShowTitleEnabled(true)
            it.title = "Confirmar autenticação"
            it.setDisplayShowCustomEnabled(false)
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_arrow)
            it.show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            // Up pops every destination above login_fragment and keeps login_fragment itself,
            // since inclusive is false.
            navController?.popBackStack(R.id.login_fragment, false)
            true
        } else
            super.onOptionsItemSelected(item)
    }

    private fun caregaDadosCelular() {
        fatores!!.celulares?.let {
            val recyclerView = mainView.findViewById<RecyclerView>(com.bradebex.mobile.R.id.list_tipo_celular)
            recyclerView.adapter = AdapterFatorCelular(it) { celular ->
                hashFator = HashFator(celular.phoneHash, celular.phoneMask, 0, "${fatores?.usuario?.idUsuario}")
                enviarCodigoCelular(celular.phoneHash)
            }
            recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        }
    }

    private fun caregaDadosEmail() {
        fatores!!.emails?.let {
            val recyclerView = mainView.findViewById<RecyclerView>(com.bradebex.mobile.R.id.list_tipo_email)
            recyclerView.adapter = AdapterFatorEmail(it) { email ->
                hashFator = HashFator(email.emailHash, email.emailMask, 1, "${fatores?.usuario?.idUsuario}")
                enviarCodigoEmail(email.emailHash)
            }
            recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        }
    }

    private fun enviarCodigoCelular(hash: String?) {
        viewModel.getCodigoCelular(hash, "${fatores?.usuario?.idUsuario}")
        // Shown after the request is issued; either observer hides it again when a result or an
        // error arrives.
        mainView.findViewById<View>(com.bradebex.mobile.R.id.ly_list_codigo_duas_etapas_enviando).visibility = View.VISIBLE
    }

    private fun enviarCodigoEmail(hash: String?) {
        viewModel.getCodigoEmail(hash, "${fatores?.usuario?.idUsuario}")
        mainView.findViewById<View>(com.bradebex.mobile.R.id.ly_list_codigo_duas_etapas_enviando).visibility = View.VISIBLE
    }

    private fun setupObserver() {
        // Every emission hides the overlay, including the null written back below; only a non-null
        // value triggers navigation.
        viewModel.sucessCodigo.observe(viewLifecycleOwner) {
            mainView.findViewById<View>(com.bradebex.mobile.R.id.ly_list_codigo_duas_etapas_enviando).visibility = View.GONE
            if (it != null) {
                val bundle = Bundle()
                bundle.putSerializable("usuarioSenhaFatores", usuarioSenha as Serializable?)
                bundle.putSerializable("hashFatores", hashFator as Serializable?)
                // Reset before navigating because the ViewModel outlives this view. Without the
                // reset, returning here would let the new observer receive the old success and
                // navigate again.
                viewModel.sucessCodigo.value = null
                navController?.navigate(R.id.dois_fatores_inserir_codigo, bundle)
            }
        }

        viewModel.errorCodigo.observe(viewLifecycleOwner) {
            mainView.findViewById<View>(com.bradebex.mobile.R.id.ly_list_codigo_duas_etapas_enviando).visibility = View.GONE
            if (it != null) {
                // Reset so that the stale error is not delivered again to an observer registered
                // on a recreated view.
                viewModel.errorCodigo.value = null
            }
        }
    }

    /**
     * Each text is looked up by a key ending in _html and parsed as HTML. A missing key falls back
     * to an empty string, which leaves the TextView blank.
     */
    private fun getParametroConfigurador() {
        mainView.findViewById<TextView>(com.bradebex.mobile.R.id.txt_duplo_fator_titulo).apply {
            text = Html.fromHtml(customizacaoCliente.getParametroConfigurador("txt_duplo_fator_titulo_html") ?: "")
        }
        mainView.findViewById<TextView>(com.bradebex.mobile.R.id.msg_envio_token_confirmacao).apply {
            text = Html.fromHtml(customizacaoCliente.getParametroConfigurador("msg_envio_token_confirmacao_html") ?: "")
        }
        mainView.findViewById<TextView>(com.bradebex.mobile.R.id.txt_duplo_fator_att_dados_titulo).apply {
            text = Html.fromHtml(customizacaoCliente.getParametroConfigurador("txt_duplo_fator_att_dados_titulo_html") ?: "")
        }
        mainView.findViewById<TextView>(com.bradebex.mobile.R.id.txt_duplo_fator_att_dados).apply {
            text = Html.fromHtml(customizacaoCliente.getParametroConfigurador("txt_duplo_fator_att_dados_html") ?: "")
        }
    }

}
