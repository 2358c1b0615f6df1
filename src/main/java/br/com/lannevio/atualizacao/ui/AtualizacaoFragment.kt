/*
 * Shows an update prompt. When the view is created, it asks AtualizacaoViewModel to fetch update
 * data for this device's Android release and app version code, then observes the result and fills
 * the layout's text views. The update button finishes the host activity and opens the store
 * listing. The other button only finishes the activity.
 */
package br.com.lannevio.atualizacao.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import br.com.lannevio.FragmentExtended
import br.com.lannevio.atualizacao.model.Dados
import br.com.lannevio.atualizacao.viewmodel.AtualizacaoViewModel
import com.bradebex.cassi.R
import com.bradebex.mobile.BuildConfig

class AtualizacaoFragment : FragmentExtended() {

    private val viewModel: AtualizacaoViewModel by viewModels()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view =  inflater.inflate(R.layout.ly_atualizacao_versao, container, false)
        setupView(view)
        getDados()
        setupObserver(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setupView(view: View?) {
        view?.findViewById<Button>(R.id.button_atualizar)?.apply {
            this.setOnClickListener {
                // Closes the prompt before launching the store, so returning from the store does
                // not land back on it.
                activity?.finish()
                openGooglePlay()
            }
        }

        view?.findViewById<TextView>(R.id.button_me_lembrar_depois)?.apply {
            this.setOnClickListener {
                activity?.finish()
            }
        }
    }

    private fun openGooglePlay() {
        // If nothing handles this market: URI, the click only closes the screen.
        val uri = Uri.parse("market://details?id=com.bradebex.cassi")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            // No app can handle the market: URI on this device.
        }
    }

    private fun getDados() {
        // Both versions are sent as text, the OS release string and the integer version code, to
        // match the service's string query parameters.
        val androidVersion = Build.VERSION.RELEASE.toString()
        val appVersion = BuildConfig.VERSION_CODE.toString()
        viewModel.getDados(androidVersion, appVersion)
    }

    private fun setupObserver(view: View) {
        // The activity, not the fragment's view, is the lifecycle owner, so observation follows
        // the host activity's lifecycle.
        viewModel.getDados().observe(requireActivity()) {
            // Null results are skipped, so the content is only made visible once data arrives.
            if (it != null) popularDados(view, it)
        }
    }

    private fun popularDados(view: View?,dados: Dados?) {

        view?.findViewById<LinearLayout>(R.id.main_content_atualizacao)?.visibility = View.VISIBLE

        val textAtualizacaoTitulo = view?.findViewById<TextView>(R.id.textview_atualizacao_titulo)
        textAtualizacaoTitulo?.text = dados?.atualizacaoTitulo
        val textAtualizacaoSubitulo = view?.findViewById<TextView>(R.id.textview_atualizacao_subtitulo)
        textAtualizacaoSubitulo?.text = dados?.atualizacaoSubitulo
        val textVersaoAtual = view?.findViewById<TextView>(R.id.txt_label_versao_atual)
        // Appends this build's version code with no separator; label "Versão atual: " and code 42
        // give "Versão atual: 42", and a null label prints "null42".
        textVersaoAtual?.text = "${dados?.versaoAtualAndroid}${BuildConfig.VERSION_CODE}"
        val textVersaoNova = view?.findViewById<TextView>(R.id.txt_label_versao_nova)
        textVersaoNova?.text = dados?.versaoAndroid
        val textTituloConteudo = view?.findViewById<TextView>(R.id.textview_atualizacao_conteudo_titulo)
        textTituloConteudo?.text= dados?.tituloNotaVersao
        val textConteudo = view?.findViewById<TextView>(R.id.textview_atualizacao_conteudo_notas)
        textConteudo?.text= dados?.conteudoNotaVersao
    }

    companion object {
        fun newInstance() = AtualizacaoFragment()
    }
}
