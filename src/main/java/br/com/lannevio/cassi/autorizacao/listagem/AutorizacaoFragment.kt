/*
 * Shows the logged-in member's authorizations for a date range, loaded off the main thread through
 * AutorizacaoRepository, and narrows the loaded list in memory with three spinners for status,
 * beneficiary and period. onCreateView fills the label fields, looks up the spinners, attaches
 * their listeners and then starts a load, which onResult replaces with one for a custom range
 * passed back in the "periodo" argument or with the same request without dates. Every load goes
 * through fillList, which rebuilds the status and beneficiary spinners and the list from the
 * response. The status and beneficiary filters only reread autorizacoes and autorizacaoStatus,
 * while choosing a preset period issues a new load; the coroutine job lives from onCreate to
 * onDestroy.
 */
package br.com.lannevio.cassi.autorizacao.listagem

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.lannevio.cassi.autorizacao.AutorizacaoStatus
import br.com.lannevio.cassi.autorizacao.model.Autorizacao
import br.com.lannevio.cassi.autorizacao.repository.http.AutorizacaoRepository
import br.com.lannevio.cassi.autorizacao.repository.http.AutorizacaoRepositoryImpl
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.util.AlertAndroid
import br.com.lannevio.util.AnalyticsHelper
import br.com.lannevio.util.CustomSpinnerAdapter
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.widget.ListRecyclerFragmentBase
import br.com.tcsistemas.common.date.DataHelper
import com.bradebex.cassi.R

import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fragmento de listagem de Autorizações
 */
class AutorizacaoFragment : ListRecyclerFragmentBase(), CoroutineScope {

    /**
     * Shows the size of the list on screen; setItemPeriodo writes it and blanks it when the size
     * is zero.
     */
    lateinit var ultimasAutorizacoes: TextView

    lateinit var searchView: SearchView
    lateinit var searchViewMenu: MenuItem

    /**
     * Search background tinted with the client theme colour, made visible once a load returns
     * items.
     */
    internal var fundoColorido: LinearLayout? = null

    /**
     * Beneficiary choices; "Selecionar" at index 0 means no beneficiary filter, and both filter
     * classes compare against that exact text. fillList only appends names not yet present and
     * nothing here removes any, so names from earlier periods stay listed.
     */
    internal val beneficiarios = arrayListOf("Selecionar")
    private lateinit var customizacaoCliente: CustomizacaoCliente

    private val autorizacaoRepository: AutorizacaoRepository by lazy { AutorizacaoRepositoryImpl() }

    private val _ULTIMA: String? = null
    private val _DbrMbrYY = "d/M/yy"
    /**
     * Read lazily from the arguments under REGISTRO_PARAM; a missing key gives an empty string and
     * missing arguments give null.
     */
    val idAutorizacao: String? by lazy { arguments?.getString(REGISTRO_PARAM, "") }
    private var TODAS: String? = null
    private var SELECIONE: String? = null
    private var _6_MESES: String? = null
    private var _3_MESES: String? = null
    private var _30_DIAS: String? = null
    private var _15_DIAS: String? = null
    private var filtroAtual: String? = null
    /**
     * Custom range returned by the period picker; FiltroPorPeriodo uses it for non-preset options,
     * while preset options overwrite it with their own range.
     */
    private var dataInicialSelecionada: Date? = null
    private var dataFinalSelecionada: Date? = null

    private var situacaoSpinner: Spinner? = null
    private var periodoSpinner: Spinner? = null
    private var beneficiarioSpinner: Spinner? = null
    /**
     * Last successful non-empty response, sorted by AutorizacaoDateComparator; both in-memory
     * filters start from it, and an empty or failed response leaves it as it was.
     */
    private var autorizacoes = listOf<Autorizacao>()
    /**
     * One entry per loaded authorization, built in fillList, from which FiltroPorSituacao looks up
     * each item's status by guide number.
     */
    private var autorizacaoStatus = listOf<AutorizacaoStatus>()

    /**
     * Set true after every successful response, whatever its size.
     */
    internal var isLoaded = false
    var initInitial = false

    private lateinit var analyticsHelper: AnalyticsHelper

    // region Coroutines

    private lateinit var job: Job
    /**
     * Main dispatcher plus the fragment's job, so launched work resumes on the UI thread and ends
     * when the job is cancelled.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here, before onCreateView can launch any load, because coroutineContext reads
        // this lateinit field.
        job = Job()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every load launched from this scope, so a response arriving afterwards is not
        // applied to the destroyed views.
        job.cancel()
    }

    // endregion Coroutines

    override fun getLayout(): Int {
        return R.layout.ly_autorizacao_cassi
    }

    /**
     * Everything below reads mainView, listView or progress, so it is kept after init(inflater).
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        init(inflater)

        analyticsHelper = AnalyticsHelper(activity)
        analyticsHelper.trackScreen(R.string.autorizacao_online)

        customizacaoCliente = CustomizacaoCliente(context)

        val actionBar = (activity as AppCompatActivity).supportActionBar
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.ly_dash_actionbar)
            actionBar.setDisplayShowTitleEnabled(true)

            actionBar.title = customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_5)
            actionBar.setDisplayShowCustomEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow)
            actionBar.show()
        }
        listView.layoutManager = LinearLayoutManager(context)
        listView.setHasFixedSize(true)
        listView?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_dark))

        fundoColorido = mainView?.findViewById<LinearLayout>(R.id.view_fundopesquisa)
        fundoColorido?.setBackgroundColor(customizacaoCliente.getFontColorTheme(0.9f)!!)
        ultimasAutorizacoes = mainView.findViewById(R.id.txt_ultimas_autorizacoes)
        filtroAtual = SELECIONE
        setHasOptionsMenu(true)
        // Must run before the spinner setup below: the period list and the Todas entry are built
        // from these labels, which are null until now.
        bindCompenetes()
        initSpinnerPeriodo()
        // Starts the status spinner with only Todas and the beneficiary spinner with only
        // Selecionar until a load returns data.
        fillSituacaoSpinner(null)
        fillBeneficiariosSpinner()
        bindClickListenerToSpinners()
        // Loads with no dates; onResult then issues its own load, and because fillList cancels the
        // previous one, only that later request's result is applied.
        refresh()
        onResult()
        return mainView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home){
            // Up navigation pops back to the dashboard entry, keeping the dashboard itself because
            // inclusive is false.
            Navigation.findNavController(mainView).popBackStack(R.id.dashboard_fragment, false)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Fills the label fields from string resources; every comparison against these labels in the
     * listeners and filters relies on this having run.
     */
    private fun bindCompenetes() {
        val context = requireContext()
        TODAS = context.getString(R.string.autorizacao_todas)
        SELECIONE = context.getString(R.string.autorizacao_selecione)
        _6_MESES = context.getString(R.string.autorizacao_6_meses)
        _3_MESES = context.getString(R.string.autorizacao_3_meses)
        _30_DIAS = context.getString(R.string.autorizacao_30_dias)
        _15_DIAS = context.getString(R.string.autorizacao_15_dias)
    }

    private fun fluxoInicial() {
        refresh()
    }

    /**
     * Looks up all three spinners, so it must run before fillSituacaoSpinner,
     * fillBeneficiariosSpinner and bindClickListenerToSpinners, whose safe calls would otherwise
     * do nothing; only the period spinner gets its adapter here.
     */
    private fun initSpinnerPeriodo() {
        val list: List<String?> = listOf(SELECIONE, _15_DIAS, _30_DIAS, _3_MESES, _6_MESES)
        situacaoSpinner = mainView.findViewById<Spinner>(R.id.spinner)
        periodoSpinner = mainView.findViewById<Spinner>(R.id.spinnerperiodo)
        beneficiarioSpinner = mainView.findViewById<Spinner>(R.id.spinner_beneficiario)
        context?.let {
            val adapter: ArrayAdapter<*> = CustomSpinnerAdapter(it, android.R.layout.simple_spinner_item, list)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            periodoSpinner?.adapter = adapter
        }
    }

    private fun bindClickListenerToSpinners() {
        situacaoSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val situacao = situacaoSpinner?.selectedItem.toString()
                // A new FiltroPorSituacao is built for each choice so it reads the beneficiary
                // spinner's current value.
                FiltroPorSituacao(situacao).filtrar()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        beneficiarioSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val beneficiario = beneficiarioSpinner?.selectedItem.toString()
                // A new FiltroParticipante is built for each choice so it reads the status
                // spinner's current value.
                FiltroParticipante(beneficiario).filtrar()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // A preset starts a new load for its range, Selecionar opens the period picker through
        // FiltroPorPeriodo, and a custom range label, recognised by its "-", loads nothing; preset
        // labels therefore must not contain "-".
        periodoSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // The first selection is fired when the adapter is set and is ignored
            var isFirst = true
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                if (isFirst) {
                    isFirst = false
                    return
                }
                val opcao = periodoSpinner?.selectedItem as String
                // Called for every option: for Selecionar it navigates to the picker as a side
                // effect, and its returned params are used only by the preset branch below.
                val params = FiltroPorPeriodo(opcao).filtrar()
                // Set before the branch, so it also applies when no load follows.
                progress.visibility = View.VISIBLE
                listView.visibility = View.INVISIBLE
                if (!SELECIONE.equals(opcao, true) && opcao.indexOf("-") < 0) {
                    fillList(params)
                    // Item 0 is a custom range label only while onResult's adapter is in place;
                    // picking a preset drops it by rebuilding the preset-only list.
                    val first = (periodoSpinner?.adapter as ArrayAdapter<*>).getItem(0) as String?
                    if ((first ?: "").indexOf("-") >= 0) {
                        val list = listOf(SELECIONE, _15_DIAS, _30_DIAS, _3_MESES, _6_MESES)
                        context?.let {
                            val adapter = CustomSpinnerAdapter(it, android.R.layout.simple_spinner_item, list)
                            periodoSpinner?.adapter = adapter
                            // The new adapter keeps the chosen preset shown, and the selection it
                            // fires is ignored like the first one.
                            isFirst = true
                            // Keeps the chosen preset shown instead of jumping back to Selecionar;
                            // its position comes from the preset list, so _30_DIAS is index 2.
                            periodoSpinner?.setSelection(list.indexOf(opcao))
                        }
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }

    /**
     * Applies a range returned by the period picker in the "periodo" argument; without it the
     * default load runs.
     */
    private fun onResult() {
        if (arguments?.get("periodo") != null) {
            val adapter = periodoSpinner?.adapter as ArrayAdapter<*>
            // The value must be a Periodo stored as Serializable under the key selecionarPeriodo
            // also uses.
            val periodo: Periodo = arguments!!.getSerializable("periodo") as Periodo
            dataInicialSelecionada = periodo.dtInicial
            dataFinalSelecionada = periodo.dtFinal
            progress.visibility = View.GONE
            listView.visibility = View.INVISIBLE
            // Loads exactly the picker's range; a null end is sent as an empty value.
            fillList(ListAutorizacaoParams(periodo.dtInicial, periodo.dtFinal))
            // Both ends in d/M/yy, day and month without leading zeros, joined by " - "; that dash
            // is what the period listener uses to tell this entry from the presets.
            val label = String.format(
                    "%s - %s",
                    DataHelper.format(periodo.dtInicial, _DbrMbrYY),
                    DataHelper.format(periodo.dtFinal, _DbrMbrYY)
            )
            // The label goes first so the spinner shows the custom range on first display; the
            // presets follow so the user can switch back.
            val list: List<String?> = listOf(label, SELECIONE, _15_DIAS, _30_DIAS, _3_MESES, _6_MESES)
            context?.let {
                val adapterNew = CustomSpinnerAdapter(it, android.R.layout.simple_spinner_item, list)
                periodoSpinner?.adapter = adapterNew
            }
            filtroAtual = SELECIONE
        } else {
            progress.visibility = View.INVISIBLE
            listView.visibility = View.VISIBLE
            fluxoInicial()
        }
    }


    // Carga em andamento: uma nova a substitui, para que a lista mostre o último período pedido.
    private var carga: Job? = null

    /**
     * Runs one request: the repository call happens on Dispatchers.IO and every view update back
     * on Main. A successful non-empty response replaces autorizacoes and autorizacaoStatus and
     * rebuilds both filter spinners, which puts them back on their first entry, so the full sorted
     * list is shown without any earlier status or beneficiary filter.
     */
    fun fillList(autorizacaoParams: ListAutorizacaoParams) {
        showProgress()
        carga?.cancel()
        carga = launch {
            withContext(Dispatchers.IO) {
                val ws = autorizacaoRepository.getAutorizacoes(autorizacaoParams.get())
                withContext(Dispatchers.Main) {
                    // On a failed response the critique dialog and the empty view are shown; isLoaded
                    // stays unchanged and the menu is not refreshed.
                    if (!ws.status) {
                        context?.let { AlertAndroid.showCriticaDialog(it, ws.criticaList) }
                        showEmptyView()
                    } else {
                        ws.data?.let { data ->
                            if (data.isNotEmpty()) {
                                // Records each item's status with its guide number so
                                // FiltroPorSituacao can find it again.
                                val autSt = mutableListOf<AutorizacaoStatus>()
                                ws.data!!.forEach {
                                    autSt.add(AutorizacaoStatus(it.corWeb, it.status, null, it.numeroGuiaSolicitacao?.toLong()))
                                    // A missing name is added once as an empty string.
                                    if (!beneficiarios.contains(it.nomeBeneficiario ?: "")) {
                                        beneficiarios.add(it.nomeBeneficiario ?: "")
                                    }
                                }
                                autorizacaoStatus = autSt
                                fillSituacaoSpinner(autorizacaoStatus)
                                fillBeneficiariosSpinner()
                                autorizacoes = ws.data!!
                                // Sorts the response list in place before it is shown and kept for
                                // the filters.
                                Collections.sort(autorizacoes, AutorizacaoDateComparator())
                                listView.adapter = AutorizacaoItemAdapter(requireContext(), mainView, autorizacoes)
                                showListview()
                                fundoColorido?.visibility = View.VISIBLE
                            } else {
                                // An empty period blanks the count line as well; the previous
                                // autorizacoes stay in memory for the filters.
                                setItemPeriodo(0)
                                showEmptyView()
                            }
                        } ?: showEmptyView()
                        // Reached for empty, non-empty and null data alike.
                        isLoaded = true
                        activity?.invalidateOptionsMenu()
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the status choices: Todas first, then each distinct descricao in first-seen order,
     * so statuses A, B, A give Todas, A, B; null input leaves only Todas.
     */
    internal fun fillSituacaoSpinner(situacoes: List<AutorizacaoStatus>?) {
        val list: MutableList<String> = arrayListOf(TODAS.toString())
        situacoes?.forEach {
            if (!list.contains(it.descricao)) {
                list.add(it.descricao)
            }
        }
        context?.let {
            val adapter: ArrayAdapter<*> = CustomSpinnerAdapter(it, android.R.layout.simple_spinner_item, list)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            situacaoSpinner?.adapter = adapter
        }
    }

    /**
     * Called again after each load so names appended in fillList appear.
     */
    internal fun fillBeneficiariosSpinner() {
        context?.let {
            val adapter: ArrayAdapter<*> = CustomSpinnerAdapter(it, android.R.layout.simple_spinner_item, beneficiarios)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            beneficiarioSpinner?.adapter = adapter
        }
    }

    /**
     * filtrar(true) takes the Selecionar branch, which loads through selecionarInitial instead of
     * opening the picker and returns params without dates that are loaded again here; fillList
     * cancels the first of the two.
     */
    override fun refresh() {
        fillList(FiltroPorPeriodo(SELECIONE ?: "").filtrar(true))
    }

    /**
     * For example 7 gives "Ultimas 7 autorizações"; zero leaves the line blank rather than showing
     * 0.
     */
    internal fun setItemPeriodo(totalPeriodo: Int) {
        if (totalPeriodo != 0) {
            ultimasAutorizacoes.text = "Ultimas $totalPeriodo autorizações"
        } else {
            ultimasAutorizacoes.text = ""
        }
    }

    /**
     * Opens the period picker with an empty Periodo under "periodo", the same key onResult reads.
     */
    private fun selecionarPeriodo() {
        val args = Bundle()
        args.putSerializable("periodo", Periodo())
        Navigation.findNavController(mainView).navigate(R.id.action_autorizacao_fragment_to_autorizacao_periodo_fragment, args)
    }

    /**
     * Both dates are null, so data_inicio and data_fim are sent empty.
     */
    private fun selecionarInitial() {
        progress.visibility = View.GONE
        listView.visibility = View.INVISIBLE
        fillList(ListAutorizacaoParams(null, null))
        filtroAtual = SELECIONE
    }

    /**
     * Shows the loaded items for one beneficiary, further limited by the status spinner unless it
     * shows Todas. Selecionar with a status chosen hands over to FiltroPorSituacao, which then
     * reads Selecionar too and filters by status alone, so the two filters call each other at most
     * once.
     */
    inner class FiltroParticipante(var filtro: String) {
        /**
         * Captured when the object is built, not when filtrar runs.
         */
        var situacao: String = situacaoSpinner?.selectedItem.toString()
        var todos = filtro == "Selecionar"

        fun filtrar() {
            var filtradas = listOf<Autorizacao>()

            if (!todos) {
                val buscaDefinida = mutableListOf<Autorizacao>()
                autorizacoes.forEach { autorizacao ->
                    if (autorizacao.nomeBeneficiario == filtro) {
                        // Compares the item's status text directly, whereas FiltroPorSituacao
                        // matches through autorizacaoStatus.
                        if (situacao == TODAS) {
                            buscaDefinida.add(autorizacao)
                        } else {
                            val sit: String? = autorizacao.status
                            if (sit == situacao) {
                                buscaDefinida.add(autorizacao)
                            }
                        }
                    }
                }
                filtradas = buscaDefinida
                listView.adapter = AutorizacaoItemAdapter(requireActivity(), mainView, filtradas)
                setItemPeriodo(filtradas.size)
            } else {
                if(situacao != TODAS){
                    FiltroPorSituacao(situacao).filtrar()
                } else {
                    filtradas = autorizacoes
                    listView.adapter = AutorizacaoItemAdapter(requireActivity(), mainView, filtradas)
                    setItemPeriodo(filtradas.size)
                }
            }
        }
    }

    /**
     * Shows the loaded items whose recorded status description equals the choice, limited to the
     * selected beneficiary unless it is Selecionar. Todas, compared without case, shows every
     * item, or hands over to FiltroParticipante when a beneficiary is chosen, which then filters
     * by name with the status spinner at Todas.
     */
    inner class FiltroPorSituacao(var filtro: String) {
        var beneficiario: String = beneficiarioSpinner?.selectedItem.toString()
        var todas: Boolean = TODAS.toString().lowercase(Locale.getDefault()) == filtro.lowercase(Locale.getDefault())

        fun filtrar() {
            var itens = autorizacoes
            if (!todas) {
                val hasStatus = mutableListOf<Autorizacao>()
                itens.forEach {
                    // indexOf relies on AutorizacaoStatus equality for an object built from only
                    // the guide number; an item with no entry gives -1 and is dropped.
                    val index = autorizacaoStatus.indexOf(AutorizacaoStatus(it.numeroGuiaSolicitacao?.toLong()))
                    if (
                        index >=0 && autorizacaoStatus[index].descricao == filtro
                        && (beneficiario == "Selecionar" || beneficiario == it.nomeBeneficiario)
                    ){
                        hasStatus.add(it)
                    }
                }
                itens = hasStatus

                listView.adapter = AutorizacaoItemAdapter(requireActivity(), mainView, itens)
                setItemPeriodo(itens.size)
            } else {
                if(beneficiario != "Selecionar"){
                    FiltroParticipante(beneficiario).filtrar()
                } else {
                    listView.adapter = AutorizacaoItemAdapter(requireActivity(), mainView, itens)
                    setItemPeriodo(itens.size)
                }
            }
        }
    }

    /**
     * Turns a period option into request dates: presets end now and start 15 days, 30 days, 3
     * months or 6 months earlier, and a custom option uses the picker dates kept in the fragment.
     */
    inner class FiltroPorPeriodo(private val opcao: String) {
        fun filtrar(initial: Boolean = false): ListAutorizacaoParams {
            var dtInicial: Date? = null
            var dtFinal: Date? = null
            val calendar = Calendar.getInstance()

            // Records the option in filtroAtual; picker dates are taken only when both ends are
            // set, and the preset branches below overwrite them.
            if (!SELECIONE.equals(opcao, true)) {
                filtroAtual = opcao
                if (dataInicialSelecionada != null && dataFinalSelecionada != null) {
                    dtInicial = dataInicialSelecionada!!
                    dtFinal = dataFinalSelecionada!!
                }
            }

            when {
                // Selecionar loads without dates when initial is true and otherwise opens the
                // picker; either way the returned params carry no dates.
                SELECIONE.equals(opcao, true) -> {
                    if (initial)
                        selecionarInitial()
                    else
                        selecionarPeriodo()
                }
                _ULTIMA.equals(opcao, true) -> {
                    dtFinal = calendar.time
                    calendar.add(Calendar.DAY_OF_MONTH, -15)
                    dtInicial = calendar.time
                }
                _3_MESES.equals(opcao, true) -> {
                    dtFinal = calendar.time
                    // Calendar.add keeps the day of month when it exists and clamps it otherwise,
                    // so the 31st minus three months ends on the last day of a shorter month.
                    calendar.add(Calendar.MONTH, -3)
                    dtInicial = calendar.time
                }
                _6_MESES.equals(opcao, true) -> {
                    dtFinal = calendar.time
                    calendar.add(Calendar.MONTH, -6)
                    dtInicial = calendar.time
                }
                _15_DIAS.equals(opcao, true) -> {
                    dtFinal = calendar.time
                    calendar.add(Calendar.DAY_OF_MONTH, -15)
                    dtInicial = calendar.time
                }
                _30_DIAS.equals(opcao, true) -> {
                    dtFinal = calendar.time
                    calendar.add(Calendar.DAY_OF_MONTH, -30)
                    dtInicial = calendar.time
                }
            }
            return ListAutorizacaoParams(dtInicial, dtFinal)
        }
    }

    /**
     * Builds the query map for one request: x_matricula from the logged-in member and both dates
     * in DataHelper's YYYYtcMMtcDD format, or empty when null. Construction throws if no member or
     * login is found.
     */
    inner class ListAutorizacaoParams(dtInicial: Date?, dtFinal: Date?) {
        private val urlParams: MutableMap<String, String> = HashMap()

        init {
            val loginTO = GrupoFamiliaDAO(context).findLogado()!!.loginTO!!
            val login: String? = loginTO.getLOGIN()
            urlParams["x_matricula"] = login!!
            urlParams["data_inicio"] = if (dtInicial != null) DataHelper.format(dtInicial, DataHelper.FormatoData.YYYYtcMMtcDD) else ""
            urlParams["data_fim"] = if (dtFinal != null) DataHelper.format(dtFinal, DataHelper.FormatoData.YYYYtcMMtcDD) else ""
        }

        /**
         * Returns the internal map itself.
         */
        fun get(): Map<String, String> {
            return urlParams
        }
    }

    companion object {
        private const val TAG = "Listar Autorizacoes"
        const val REGISTRO_PARAM = "idRegistroParam"
    }
}
