/*
 * Screen where the user picks the filters for a descredenciados search and then runs it, acting as
 * the view for DescredenciadosFiltrosPresenter. Its root view, adapter and presenter are built
 * once and kept with a retained fragment, so coming back to the screen reuses them and only
 * re-registers the result observers. Chosen values arrive either through onActivityResult or
 * through the current back stack entry's savedStateHandle, and both paths end in
 * presenter.adicionarFiltro. The presenter answers through setSelectedFilterText, which fills the
 * matching adapter row.
 */
package br.com.lannevio.guia.descredenciados.presenter.filtros

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.lannevio.FragmentExtended
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.guia.descredenciados.presenter.opcoes.DescredenciadosOpcoesActivity
import br.com.lannevio.guia.descredenciados.repository.DescredenciadosFiltros
import br.com.lannevio.guia.descredenciados.repository.to.OptionItem
import br.com.lannevio.util.AlertAndroid
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.widget.SemConexaoDialog
import com.google.android.material.tabs.TabLayout
import com.bradebex.cassi.R

class DescredenciadosFiltrosFragment : FragmentExtended(), DescredenciadosFiltrosContract.View {

    private lateinit var presenter: DescredenciadosFiltrosContract.Presenter
    private var adapter: DescredenciadosFiltrosAdapter? = null
    private var instance: View? = null
    private var navController: NavController? = null
    private var customizacaoCliente: CustomizacaoCliente? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This is set before actionBar runs because actionBar dereferences it with !!, and
        // navController is set here because forResultNavigation needs it below.
        customizacaoCliente = CustomizacaoCliente(activity)
        navController = Navigation.findNavController(requireActivity(), R.id.layoutFrag)

        // A non-null instance means the screen is shown again after another one, so results left
        // on the back stack are picked up and the same view is returned.
        if(instance != null){
            forResultNavigation()
            return instance
        }

        actionBar()
        setHasOptionsMenu(true)
        instance = inflater.inflate(R.layout.ly_fragment_descredenciados_filtro, container, false)
        setRetainInstance(true)

        // The presenter is created only on the first pass, and later passes keep it along with the
        // cached view.
        presenter = DescredenciadosFiltrosPresenter(this, CustomizacaoCliente(context))

        return instance
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tab Inicialização
        val tabAdd = view.findViewById<View>(R.id.tablayout) as TabLayout
        // Clearing first stops listeners from piling up, since this runs again each time the
        // cached view is shown.
        tabAdd.clearOnTabSelectedListeners()
        tabAdd.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        navController!!.navigate(R.id.guia_fragment)
                    }
                    1 -> {
                        navController!!.navigate(R.id.favorito_guia_fragment)
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })
        // Selecting tab 2 marks this screen. The listener navigates only for positions 0 and 1, so
        // this select does not leave the screen.
        val tab = tabAdd.getTabAt(2)
        tab!!.select()
        // Fim Tab//

        if(adapter != null){
            return
        }
        val context = requireContext()
        adapter = DescredenciadosFiltrosAdapter(context, onSelectedItem)
        requireView().findViewById<RecyclerView?>(com.bradebex.mobile.R.id.rcvwContainer)?.adapter = adapter
        requireView().findViewById<RecyclerView?>(com.bradebex.mobile.R.id.rcvwContainer)?.itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView?>(com.bradebex.mobile.R.id.rcvwContainer)?.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<Button?>(com.bradebex.mobile.R.id.bttnBuscar)?.setOnClickListener(bttnBuscarOnClick)
    }

    private fun actionBar() {
        val appCompatActivity = (activity as AppCompatActivity?)!!
        val actionBar = appCompatActivity.supportActionBar

        actionBar?.let {
            it.setCustomView(R.layout.ly_dash_actionbar)
            it.setDisplayShowTitleEnabled(true)
            it.title = customizacaoCliente!!.getTituloFuncionalidade(FuncionalidadeTP.REDE_CREDENCIADA)
            it.subtitle = ""
            it.setDisplayShowCustomEnabled(false)
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_arrow)
            it.show()
        }
    }

    private fun forResultNavigation(){
        val intent = Intent()
        // The observers below share this intent: the optionItem observer fills it, and the
        // filtroordinal observer passes it to the presenter.
        navController!!.currentBackStackEntry!!.savedStateHandle.getLiveData<OptionItem?>("optionItem", null).observe(viewLifecycleOwner){optionItem ->
            if(optionItem != null) {
                intent.putExtra("optionItem", optionItem)
            }
        }

        // An empty string means there is no result. A non-numeric value is dropped but is still
        // reset below.
        navController!!.currentBackStackEntry!!.savedStateHandle.getLiveData("filtroordinal", "").observe(viewLifecycleOwner){ordinalStr ->
            if(ordinalStr != "") {
                ordinalStr.toIntOrNull()?.let {
                    // The ordinal takes the place of the request code, so this goes down the same
                    // presenter path as onActivityResult.
                    presenter.adicionarFiltro(it, Activity.RESULT_OK, intent)
                }
                // Resetting to "" keeps the same ordinal from being applied again the next time
                // this entry is observed.
                navController!!.currentBackStackEntry!!.savedStateHandle.set("filtroordinal", "")
            }
        }

        // The name screen hands its text back under "nome", without an ordinal
        navController!!.currentBackStackEntry!!.savedStateHandle.getLiveData<String?>("nome", null).observe(viewLifecycleOwner){ nome ->
            if(nome != null) presenter.adicionarFiltro(DescredenciadosFiltros.NomePrestador.ordinal, -1, Intent().putExtra("nome", nome))
        }
    }

    override fun callActivity(intent: Intent) {
        startActivity(intent)
    }

    override fun callActivityForResult(intent: Intent, requestCode: Int){
        startActivityForResult(intent, requestCode)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The code is passed on unchanged, and forResultNavigation passes a filter ordinal in this
        // same argument.
        presenter.adicionarFiltro(requestCode, resultCode, data)
    }

    override fun showErrorMessage(missingFilter: String) {
        AlertAndroid.showConfirmDialogPadrao(activity, missingFilter)
    }

    override fun showErrorMessage(text: Int){
        AlertAndroid.showConfirmDialogPadrao(activity, context?.getString(text))
    }

    override fun setSelectedFilterText(filtro: DescredenciadosFiltros, text: String) {
        // Through the adapter this also blanks the detail of some later filters.
        adapter?.setDetailText(filtro, text)
    }

    override fun showNoInternetConection() {
        val manager = fragmentManager
        val sdc = SemConexaoDialog()
        // commitAllowingStateLoss lets the dialog be added even after the state has been saved,
        // though the dialog may then be lost on restore.
        manager?.beginTransaction()?.add(sdc, "SemConexaoDialogID")?.commitAllowingStateLoss()
    }

    private val onSelectedItem: (descredenciadosFiltros: DescredenciadosFiltros) -> Unit = { filtro ->
        if(filtro == DescredenciadosFiltros.NomePrestador){
            val bundle = Bundle()
            bundle.putSerializable("nome",  "")
            navController!!.navigate(R.id.action_descredenciados_guia_fragment_to_nome_guia_fragment, bundle)
        }else{
            // Every other filter goes to the presenter, together with an intent aimed at
            // DescredenciadosOpcoesActivity.
            presenter.onItemSelected(filtro, requireContext(), Intent(context, DescredenciadosOpcoesActivity::class.java))
        }
    }

    // actions
    private val bttnBuscarOnClick: (View) -> Unit = {
        presenter.buscarDescredenciados(activity)
    }
}
