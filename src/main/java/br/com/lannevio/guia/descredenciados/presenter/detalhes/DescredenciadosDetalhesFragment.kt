/*
 * Shows the details of one record from the descredenciados search and lists extra lines of text
 * under them. onCreateView builds a presenter from this view and the fragment arguments, and it
 * sets up the action bar. onViewCreated wires the list to an adapter and then calls loadInfos. The
 * presenter answers through the contract methods: plain setters for each text field, setHeader,
 * notifyDataChanged for the list, or showErro for a dialog. Every setter goes through
 * requireView(), so the presenter may only call them while the fragment's view exists.
 */
package br.com.lannevio.guia.descredenciados.presenter.detalhes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.lannevio.FragmentExtended
import br.com.lannevio.util.AlertAndroid

import com.bradebex.cassi.R

import kotlin.properties.Delegates

class DescredenciadosDetalhesFragment : FragmentExtended(), DescredenciadosDetalhesContract.View {

    /**
     * Assigned in onCreateView, which runs before onViewCreated calls loadInfos on it.
     */
    private lateinit var presenter: DescredenciadosDetalhesContract.Presenter
    /**
     * Null until onViewCreated; notifyDataChanged uses safe calls, so any data that arrives before
     * then is dropped.
     */
    private var adapter: DescredenciadosDetalhesAdapter? = null

    /**
     * True from view creation until notifyDataChanged runs; the change callback does nothing.
     */
    private var showProgress: Boolean by Delegates.observable(true) { _, _, _ -> }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Keeps this fragment instance across configuration changes, but onCreateView still runs
        // again and creates a fresh presenter each time.
        retainInstance = true
        presenter = DescredenciadosDetalhesPresenter(this, arguments)
        actionBar()
        return inflater.inflate(R.layout.ly_fragment_descredenciados_resultado_detalhes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showProgress = true

        // Created with no items, so the list shows zero rows until notifyDataChanged supplies
        // them.
        adapter = DescredenciadosDetalhesAdapter(context)

        // Each safe-call lookup skips its step if the layout has no rcvwContainer.
        requireView().findViewById<RecyclerView>(R.id.rcvwContainer)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rcvwContainer)?.itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.rcvwContainer)?.layoutManager = LinearLayoutManager(context)

        // Whenever the list's bounds change, such as when rows arrive, the enclosing ScrollView
        // scrolls back to the top so the detail fields stay in view.
        requireView().findViewById<RecyclerView>(R.id.rcvwContainer)?.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            requireView().findViewById<ScrollView>(R.id.scrollView)?.smoothScrollTo(0, 0)
        }

        // Runs after the adapter is attached, so a list delivered by the presenter has somewhere
        // to go.
        presenter.loadInfos()
    }

    override fun notifyDataChanged(items : List<String>?){
        // The list reference is replaced outright and every row is redrawn, with no per-item
        // change tracking.
        adapter?.items = items
        adapter?.notifyDataSetChanged()
        showProgress = false
    }

    override fun setHeader(text: String, drawable: Int) {
        requireView().findViewById<TextView>(R.id.txvwFrameTitle).text = text
        // drawable is a resource id that is resolved and used as the header frame background.
        requireView().findViewById<View>(R.id.viewHeaderFrame).background = resources.getDrawable(drawable)
    }

    override fun setNome(text: String) {
        requireView().findViewById<TextView>(R.id.txvwNome).text = text
    }

    override fun setEspecialidade(text: String) {
        requireView().findViewById<TextView>(R.id.txvwEspecialidade).text = text
    }

    override fun setTipoPrestador(text: String) {
        requireView().findViewById<TextView>(R.id.txvwTipoPrestador).text = text
    }

    override fun setCPForCNPJ(text: String) {
        requireView().findViewById<TextView>(R.id.txvwCPF_CNPJ).text = text
    }

    override fun setEndereco(text: String) {
        requireView().findViewById<TextView>(R.id.txvwEndereco).text = text
    }


    override fun setBairro(text: String) {
        requireView().findViewById<TextView>(R.id.txvwBairro).text = text
    }

    override fun setCEP(text: String) {
        requireView().findViewById<TextView>(R.id.txvwCEP).text = text
    }

    override fun setCidadeEstado(text: String) {
        requireView().findViewById<TextView>(R.id.txvwCidadeEstado).text = text
    }

    override fun setTelefone(text: String) {
        requireView().findViewById<TextView>(R.id.txvwTelefone).text = text
    }

    override fun setCRM(text: String) {
        requireView().findViewById<TextView>(R.id.txvwCRM).text = text
    }

    override fun setNumConselhoRegionalUF(text: String) {
        requireView().findViewById<TextView>(R.id.txvwNumConselhoRegionalUF).text = text
    }

    override fun setLabelDataPrestacaoServico(text: String) {
        requireView().findViewById<TextView>(R.id.txvwLabelDataPrestacaoServico).text = text
    }

    override fun setDataPrestacaoServico(text: String) {
        requireView().findViewById<TextView>(R.id.txvwDataPrestacaoServico).text = text
    }

    override fun showErro(text: String) {
        // Passes the current activity, which is null if the fragment is detached.
        AlertAndroid.showConfirmDialogPadrao(activity, text)
    }

    /**
     * Throws if the host is null or is not an AppCompatActivity.
     */
    private fun actionBar() {
        (activity as AppCompatActivity?)!!.supportActionBar?.apply {
            setCustomView(R.layout.ly_dash_actionbar)
            setDisplayShowTitleEnabled(true)
            title = "Detalhes"
            subtitle = ""
            // The custom view set above stays hidden, so the bar shows the standard "Detalhes"
            // title with an up arrow.
            setDisplayShowCustomEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow)
            show()
        }
    }
}
