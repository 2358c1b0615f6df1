/*
 * Shows an extra step whose texts and links come from the view model. Creating the view starts the
 * data request and then registers an observer bound to the view lifecycle. Each value it delivers
 * fills the labels and wires the buttons. Three buttons open their link with an ACTION_VIEW
 * intent, and the acknowledge button moves on to the reimbursement-type activity.
 */
package br.com.lannevio.reembolsocms.etapaextra.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import br.com.lannevio.FragmentExtended
import br.com.lannevio.reembolsocms.etapaextra.model.EtapaExtra
import br.com.lannevio.reembolsocms.etapaextra.viewmodel.EtapaExtraViewModel
import br.com.lannevio.reembolsocms.inclusao.TipoReembolsoActivity

import com.bradebex.cassi.R

class EtapaExtraFragment : FragmentExtended() {

    companion object {

        /**
         * Passes the bundle through unchanged as arguments; a null bundle leaves the fragment with
         * no arguments.
         */
        fun newInstance(args: Bundle?): Fragment {
            val fragment = EtapaExtraFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Scoped to this fragment by viewModels(), so it survives configuration changes but is not
     * shared with the host activity.
     */
    private val viewModel: EtapaExtraViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.ly_etapa_extra, container, false)
        // The request starts before the observer exists, so the data reaches the screen only
        // through the observer registered next.
        getDadosEtapaExtra()
        setupObservers(view)
        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setupObservers(view: View) {
        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed; each new value
        // refills the texts and replaces every click listener.
        viewModel.etapaExtra.observe(viewLifecycleOwner) {
            preencheDados(view, it)
            setupBotton(view, it)
        }
    }

    private fun getDadosEtapaExtra() {
        viewModel.getDadosEtapaExtra("7", "8")
    }

    /**
     * Missing texts become empty strings, so a partial payload clears a label instead of leaving
     * the layout's own text.
     */
    private fun preencheDados(view: View?, etapaExtra: EtapaExtra) {
        view?.findViewById<TextView>(R.id.txt_titulo)?.text = etapaExtra.titulo ?: ""
        view?.findViewById<TextView>(R.id.txt_subtitulo)?.text = etapaExtra.subTitulo ?: ""
        view?.findViewById<TextView>(R.id.txt_titulo)?.text = etapaExtra.titulo ?: ""
        view?.findViewById<Button>(R.id.btn_planos)?.text = etapaExtra.btnPlano ?: ""
        view?.findViewById<Button>(R.id.btn_portal)?.text = etapaExtra.btnPortal ?: ""
        view?.findViewById<Button>(R.id.btn_watssap)?.text = etapaExtra.btnWatssap ?: ""
    }

    /**
     * Each listener captures the value passed in, so clicks use the links of the most recently
     * delivered value.
     */
    private fun setupBotton(view: View?, etapaExtra: EtapaExtra) {
        view?.findViewById<Button>(R.id.btn_planos)?.setOnClickListener {
            openChromeClient(etapaExtra.linkPlano)
        }
        view?.findViewById<Button>(R.id.btn_portal)?.setOnClickListener {
            openChromeClient(etapaExtra.linkPortal)
        }
        view?.findViewById<Button>(R.id.btn_watssap)?.setOnClickListener {
            openChromeClient(etapaExtra.linkWatssap)
        }
        view?.findViewById<Button>(R.id.btn_ciente)?.setOnClickListener {
            openReembolso()
        }

    }

    private fun openReembolso() {
        // No extras are added, so nothing from this screen is passed to the next activity.
        startActivity(Intent(context, TipoReembolsoActivity::class.java))
    }

    private fun openChromeClient(url: String?) {
        val intent = Intent(Intent.ACTION_VIEW)
        // A null link makes the click do nothing; otherwise the string is parsed as is and sent to
        // whichever app handles ACTION_VIEW for that URI, such as a browser for an http link.
        if (url != null) {
            intent.data = Uri.parse(url)
            startActivity(intent)
        }
    }
}
