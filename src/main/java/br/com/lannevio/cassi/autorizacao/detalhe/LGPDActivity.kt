/*
 * A screen that loads a client-configured URL into a WebView and keeps a progress bar in place of
 * the content until the page finishes loading. It receives two authorization objects through its
 * arguments, which the companion's open() puts there. The "Sim" button passes the same objects on
 * to the contestation screen under new keys. The toolbar's up arrow pops the navigation back
 * stack. onCreateView must run before any menu handling, because both rely on mainView being set
 * there.
 */
package br.com.lannevio.cassi.autorizacao.detalhe

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation

import br.com.lannevio.FragmentExtended
import br.com.lannevio.cassi.autorizacao.model.Autorizacao
import br.com.lannevio.cassi.autorizacao.model.AutorizacaoDetalhe
import br.com.lannevio.util.CustomizacaoCliente

import com.bradebex.cassi.R

import java.io.Serializable

class LGPDActivity : FragmentExtended() {

    private lateinit var mainView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Kept in a field because the page-finished callback, the button listener and
        // onOptionsItemSelected all look views up through it after this method returns.
        mainView = inflater.inflate(R.layout.activity_l_g_p_d, container, false)

        tolbar()
        var customizacaocliente = CustomizacaoCliente(requireContext());

        val txtLgpd: WebView? = mainView?.findViewById(com.bradebex.mobile.R.id.txtLgpd)
        txtLgpd?.loadUrl(customizacaocliente.extraUrlParam1)
        // Hide the loading indicator and show the content once the page has loaded
        txtLgpd?.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                var progress: ProgressBar? =
                    mainView?.findViewById(com.bradebex.mobile.R.id.progressLoadingWebView)
                progress?.visibility = View.GONE

                val linearLayout = mainView?.findViewById<LinearLayout>(com.bradebex.mobile.R.id.linearLgpd)
                linearLayout?.visibility = View.VISIBLE
            }


        }

        )

        // Both casts are to non-null types, so the arguments must hold these exact keys with
        // non-null values, as written by open(); otherwise the cast throws.
        var autorizacao = arguments?.get("AUTORIZACAO") as Autorizacao
        var autorizacaoDetalhe = arguments?.get("AUTORIZACAO_DETALHE") as AutorizacaoDetalhe

        var btnSim = mainView?.findViewById<LinearLayout>(com.bradebex.mobile.R.id.btnLgpdSim)
        btnSim?.setOnClickListener {
            var bundle = Bundle()
            // The destination reads different keys ("autorizacaoParam" and
            // "autorizacaoGuiaPrincipalAnexos") from the ones this screen received.
            bundle.putSerializable("autorizacaoParam", autorizacao as Serializable)
            bundle.putSerializable(
                "autorizacaoGuiaPrincipalAnexos",
                autorizacaoDetalhe as Serializable
            )
            Navigation.findNavController(mainView).navigate(
                R.id.action_LGPD_autorizacao_fragment_to_contestacao_autorizacao_fragment,
                bundle
            )

        }

        return mainView

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                // Goes back one destination instead of finishing the activity.
                Navigation.findNavController(mainView).popBackStack()
                return true
            }

            else -> {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    private fun tolbar() {
        // The !! throws if the fragment is not attached to an AppCompatActivity. Without a support
        // action bar, the toolbar setup is skipped.
        val actionBar = (activity as AppCompatActivity?)!!.supportActionBar ?: return
        actionBar.setCustomView(R.layout.ly_dash_actionbar)
        actionBar.setDisplayShowTitleEnabled(true)
        actionBar.title = "Contestação"
        // The custom layout is set, but custom display is turned off here, so the plain title is
        // what shows.
        actionBar.setDisplayShowCustomEnabled(false)
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow)
        actionBar.show()

    }


    companion object {

        fun open(
            activity: Activity?,
            autorizacao: Autorizacao?,
            autorizacaoDetalhe: AutorizacaoDetalhe?,

        ) {
            // A null activity does nothing. This screen is a destination of the activity's graph.
            if (activity != null) {
                val bundle = Bundle()
                bundle.putSerializable("AUTORIZACAO", autorizacao as Serializable?)
                bundle.putSerializable("AUTORIZACAO_DETALHE", autorizacaoDetalhe as Serializable?)
                // Navigates from the current destination of the nav host inside R.id.layoutFrag.
                Navigation.findNavController(activity, R.id.layoutFrag).navigate(R.id.LGPD_autorizacao_fragment, bundle)
            }
        }

    }

}
