/*
 * Builds a request from the logged-in member's data, asks PsicologiaVivaViewModel for a URL, and
 * opens that URL in another app through an ACTION_VIEW intent. onViewCreated configures the
 * WebView, reads the operator id, requests the URL and then registers the observers. getOperadora
 * must come before getUrlToLoadWebView because idOperadora is lateinit and is read there. The
 * WebView shows DialogCarregando while a page loads and hands any link it would follow to an
 * external app. An errorUrl value, or a null url response, removes the dialog and passes a message
 * to AlertAndroid.showConfirmDialogAndFinish.
 */
package br.com.lannevio.psicologiaviva.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.viewModels

import br.com.lannevio.Application
import br.com.lannevio.FragmentExtended
import br.com.lannevio.androidlib.widget.DialogCarregando
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.psicologiaviva.viewmodel.PsicologiaVivaViewModel
import br.com.lannevio.util.AlertAndroid
import br.com.lannevio.util.CustomizacaoCliente
import br.com.tcsistemas.common.date.DataHelper

import com.bradebex.cassi.R

class PsicologiaVivaFrag : FragmentExtended() {

    private val viewModel by viewModels<PsicologiaVivaViewModel>()
    /**
     * Stays null unless both activity and context are present when configWebView runs.
     */
    private var psicologiaVivaWebview: WebView? = null
    /**
     * Reading this before getOperadora assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var idOperadora: String
    private val frag: DialogCarregando = DialogCarregando()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.psicologia_viva_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configWebView(view = view)
        getOperadora()
        getUrlToLoadWebView()
        setupObservers()
    }

    private fun configWebView(view: View) {
        activity?.let { _ ->
            context?.let { _ ->
                this.psicologiaVivaWebview = view.findViewById(R.id.psicologiaWebView) as WebView?
                this.psicologiaVivaWebview?.let { wv ->
                    wv.settings.javaScriptEnabled = true
                    // Together with useWideViewPort, this lays the page out at its declared width
                    // and zooms out to fit the screen.
                    wv.settings.loadWithOverviewMode = true
                    wv.settings.useWideViewPort = true
                    wv.webChromeClient = WebChromeClient()
                    // Links are opened outside the app instead of inside the WebView
                    wv.webViewClient = object : WebViewClient() {
                        override fun shouldOverrideUrlLoading(
                                view: WebView,
                                request: WebResourceRequest,
                        ): Boolean {
                            // Returning true cancels the in-WebView navigation, so no page load
                            // follows to remove the dialog; it is removed here instead.
                            removeFrag()
                            openChromeClient(request.url.toString())
                            return true
                        }

                        override fun shouldOverrideUrlLoading(
                                view: WebView?,
                                url: String?,
                        ): Boolean {
                            removeFrag()
                            openChromeClient(url)
                            return true
                        }

                        // Every page start calls addFrag; the tag check keeps one dialog even
                        // across redirects.
                        override fun onPageStarted(
                                view: WebView?,
                                url: String?,
                                favicon: Bitmap?,
                        ) {
                            addFrag()
                        }

                        override fun onPageFinished(view: WebView?, url: String?) {
                            removeFrag()
                        }
                    }
                }
            }
        }
    }

    private fun showDialogErrorMsg(errorMsg: String?) {
        activity?.let {
            // A null message falls back to a fixed Portuguese text about the service being
            // unavailable.
            val msg = errorMsg
                    ?: "Serviço indisponível no momento. Por favor, tente novamente mais tarde."
            AlertAndroid.showConfirmDialogAndFinish(it, msg)
        }
    }

    private fun openChromeClient(url: String?) {
        val intent = Intent(Intent.ACTION_VIEW)
        // With a null URL no activity is started and the intent is dropped.
        url?.let {
            intent.data = Uri.parse(url)
            startActivity(intent)
        }

    }

    private fun addFrag() {
        if (fragmentManager?.findFragmentByTag("DialogCarregando") == null) {
            fragmentManager?.beginTransaction()?.add(frag, "DialogCarregando")
                ?.commitAllowingStateLoss()
        }
    }

    private fun removeFrag() {
        fragmentManager?.beginTransaction()?.remove(frag)?.commitAllowingStateLoss()
    }

    /**
     * The loading dialog is removed first so it does not stay over the error alert.
     */
    private fun dialogErrorMsg(
            errorMsg: String? = null,
    ) {
        removeFrag()
        showDialogErrorMsg(errorMsg)
    }

    private fun setupObservers() {
        // The fragment view is the lifecycle owner, so these observers follow the fragment view's
        // lifecycle. A null response shows the generic error; otherwise the
        // URL opens externally.
        viewModel.url.observe(viewLifecycleOwner) { response ->
            addFrag()
            // The dialog added just above is removed straight away when a response arrives.
            response?.let {
                removeFrag()
                openChromeClient(response.url)
            } ?: run {
                dialogErrorMsg()
            }
        }
        viewModel.errorUrl.observe(viewLifecycleOwner) { response ->
            response?.let {
                dialogErrorMsg(response)
            }

        }
    }

    private fun getOperadora() {
        // Uses the application context rather than the fragment's, so this does not depend on the
        // fragment being attached.
        val ctx = Application.getAppContext()
        val customizacaoCliente = CustomizacaoCliente(ctx)
        idOperadora = customizacaoCliente.idOperadora
    }

    private fun getUrlToLoadWebView() {
        val aDao = GrupoFamiliaDAO(activity as Context?)
        // Any null name, registration, phone or CPF field is sent as an empty string instead of
        // null.
        val grupoFamiliaTO = aDao.findLogado()
        val nomeCliente = grupoFamiliaTO.nome ?: ""
        val matriculaAssociado = grupoFamiliaTO.matricula ?: ""
        val matriculaAssociado9Digit = grupoFamiliaTO.matricula ?: ""
        val telefone = grupoFamiliaTO.telefone ?: ""
        val cpf = grupoFamiliaTO.loginTO.TIT_MAT ?: ""
        // The birth date is formatted with DataHelper.FormatoData.YYYYtcMMtcDD, and an empty
        // string is used when formatting returns null.
        val dataNascimento = DataHelper.format(grupoFamiliaTO.dtNascimento, DataHelper.FormatoData.YYYYtcMMtcDD) ?: ""
        // The arguments are positional, so their order must match the parameter order of
        // PsicologiaVivaViewModel.getUrl.
        viewModel.getUrl(
                nomeCliente,
                matriculaAssociado,
                matriculaAssociado9Digit,
                telefone,
                cpf,
                dataNascimento,
                idOperadora
        )
    }
}
