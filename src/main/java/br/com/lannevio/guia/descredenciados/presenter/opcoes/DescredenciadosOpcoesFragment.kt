/*
 * Shows the options for one filter, chosen through the fragment arguments, and lets the user pick
 * one of them. The presenter is created in onCreateView. Once the list is wired up in
 * onViewCreated, the presenter is asked to load, and it sends results back through
 * notifyDataChanged. Text typed in the search box goes to presenter.filter. Tapping a row stores
 * the item and the "filtroordinal" argument in the previous back stack entry's saved state, then
 * navigates up.
 */
package br.com.lannevio.guia.descredenciados.presenter.opcoes

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.lannevio.FragmentExtended
import br.com.lannevio.guia.descredenciados.repository.to.OptionItem
import br.com.lannevio.util.AlertAndroid
import br.com.lannevio.util.CustomizacaoCliente
import com.bradebex.cassi.R
import kotlinx.android.synthetic.main.ly_recycleview_container.view.*
import kotlin.properties.Delegates

class DescredenciadosOpcoesFragment : FragmentExtended(), DescredenciadosOpcoesContract.View {

    /**
     * This is assigned in onCreateView, so onViewCreated and the menu callbacks depend on that
     * method having run first.
     */
    private lateinit var presenter: DescredenciadosOpcoesContract.Presenter

    private var adapter: DescredenciadosOpcoesAdapter? = null

    private var showProgress by Delegates.observable(true) { _, _, _ -> }

    private var customizacaoCliente: CustomizacaoCliente? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        customizacaoCliente = CustomizacaoCliente(activity)
        // The fragment instance survives configuration changes, but onCreateView still builds a
        // new presenter each time the view is created.
        retainInstance = true
        actionBar()
        setHasOptionsMenu(true)
        // The presenter gets the same arguments, so it can decide what to load.
        presenter = DescredenciadosOpcoesPresenter(this, arguments)
        val root = inflater.inflate(R.layout.ly_recycleview_container, container, false)
        return root
    }

    // Hands the chosen option and the filter ordinal back to the previous screen
    private val  onSelectedItem: (OptionItem) -> Unit = {
        findNavController().previousBackStackEntry?.savedStateHandle?.set("optionItem", it)
        val oridinal = requireArguments().get("filtroordinal").toString()
        findNavController().previousBackStackEntry?.savedStateHandle?.set("filtroordinal", oridinal)
        findNavController().navigateUp()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showProgress = true
        // The adapter starts with no items, so the list is empty until notifyDataChanged supplies
        // data.
        adapter = DescredenciadosOpcoesAdapter(requireContext(), predicate = onSelectedItem)
        requireView().rcvwContainer?.adapter = adapter
        requireView().rcvwContainer?.itemAnimator = DefaultItemAnimator()
        requireView().rcvwContainer?.layoutManager = LinearLayoutManager(context)
        // Loading runs last, after the adapter is attached, so results from the presenter always
        // have an adapter to go into.
        presenter.load()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_search2, menu)
        val searchManager = activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchView = menu.findItem(R.id.search).actionView as SearchView
        // The searchable configuration comes from the host activity's component.
        val searchableInfo = searchManager.getSearchableInfo(activity?.componentName)
        searchView.setSearchableInfo(searchableInfo)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Every keystroke filters the list again, and returning true marks the change as
            // handled.
            override fun onQueryTextChange(newText: String): Boolean {
                presenter.filter(newText)
                return true
            }

            // Submitting applies the same filter as typing does, so pressing search only repeats
            // the last filter.
            override fun onQueryTextSubmit(query: String): Boolean {
                presenter.filter(query)
                return true
            }

        })
    }

    /**
     * The whole list is replaced and every row is redrawn. A null list leaves the screen empty.
     */
    override fun notifyDataChanged(items: List<OptionItem>?) {
        showProgress = false
        adapter?.apply {
            this.items = items
            notifyDataSetChanged()
        }
    }

    override fun showErro(text: String) {
        // Confirming the error dialog leaves the screen, because there is nothing to choose from.
        AlertAndroid.showConfirmDialogPadrao(activity, text) { _, _ ->
            findNavController().navigateUp()
        }
    }

    override fun finishActivityWithResult(data: Intent) {

    }

    private fun actionBar() {
        // The title comes from the "title" argument and is blank when no arguments were passed.
        val title =
            if (arguments != null) arguments!!.getString("title").toString() else ""
        (activity as AppCompatActivity?)!!.supportActionBar?.run {
            setCustomView(R.layout.ly_dash_actionbar)
            setDisplayShowTitleEnabled(true)
            setTitle(title)
            subtitle = ""
            // A custom view is set but not shown, so the bar shows the standard title with the up
            // arrow.
            setDisplayShowCustomEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow)
            show()
        }
    }
}
