/*
 * Shows the details of one authorization. The activity reads the summary and registry id from its
 * intent and hands them to a fragment as arguments. The fragment sets up the toolbar, the contest
 * button and two lists, then `refresh` loads the detail off the main thread, plus the summary when
 * none was passed. Back on the main thread, `fillFields` copies both into the views. The lists
 * backing the adapters are filled in place, and the coroutine job must exist from `onCreate`
 * before `refresh` launches anything.
 */
package br.com.lannevio.cassi.autorizacao.detalhe

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import br.com.lannevio.ContainerFragActivity
import br.com.lannevio.cassi.autorizacao.Util
import br.com.lannevio.cassi.autorizacao.model.Autorizacao
import br.com.lannevio.cassi.autorizacao.model.AutorizacaoDetalhe
import br.com.lannevio.cassi.autorizacao.model.EventState
import br.com.lannevio.cassi.autorizacao.model.GuiaDetalheAnexo
import br.com.lannevio.cassi.autorizacao.model.GuiaDetalhePrincipal
import br.com.lannevio.cassi.autorizacao.repository.http.AutorizacaoRepository
import br.com.lannevio.cassi.autorizacao.repository.http.AutorizacaoRepositoryImpl
import br.com.lannevio.to.CriticaTO
import br.com.lannevio.util.AlertAndroid
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.RetornoListaComCriticaGenericWS
import com.bradebex.cassi.R
import com.bradebex.mobile.R as MobileR
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DetalheAutorizacaoActivity : ContainerFragActivity() {

    /**
     * Coroutines launched here run on the main thread under `job`, so cancelling the job stops any
     * pending load.
     */
    class DetalheAutorizacaoFragment : Fragment(), CoroutineScope {

        private lateinit var job: Job
        override val coroutineContext: CoroutineContext
            get() = Dispatchers.Main + job

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Created here because `onViewCreated` starts `refresh`, which reads
            // `coroutineContext`, and a `lateinit` read before this line would throw.
            job = Job()
        }

        override fun onDestroy() {
            super.onDestroy()
            // Cancelling keeps a slow load from reaching `fillFields` after the fragment is gone.
            job.cancel()
        }

        companion object {
            /**
             * Either value may be null. The keys must match the ones read in `onCreateView`.
             */
            fun newInstance(autorizacao: Autorizacao?, idRegistro: String?): DetalheAutorizacaoFragment {
                val detalheAutorizacaoFragment = DetalheAutorizacaoFragment()
                val bundle = Bundle()
                bundle.putSerializable("autorizacaoParam", autorizacao)
                bundle.putSerializable("idRegistroParam", idRegistro)
                detalheAutorizacaoFragment.arguments = bundle
                return detalheAutorizacaoFragment
            }
        }

        /**
         * Built on first use, inside `refresh`.
         */
        private val autorizacaoRepository: AutorizacaoRepository by lazy { AutorizacaoRepositoryImpl() }

        private lateinit var mainView: View

        private var adapterGuides: AdapterDetalheGuiasVinculadas? = null

        /**
         * Backs `adapterHeader`, which holds this same list, so it is cleared and refilled, never
         * reassigned.
         */
        private val listAutorizacaoDetalhe = mutableListOf<GuiaDetalhePrincipal>()

        internal var autorizacaoTo: Autorizacao? = null
        internal var autorizacaoDetalhe: AutorizacaoDetalhe? = null
        /**
         * Registry id, used to load data when no summary was passed or the summary has no handle.
         */
        internal var handleAutorizacao: String? = null

        /**
         * Summary attachments shown as linked guides. The next list holds the detail attachments
         * whose `handleAnexo` matches one of them.
         */
        private var listGuiasVinculadas: MutableList<Any> = arrayListOf()
        private var listEventGuiasVinculadas: MutableList<GuiaDetalheAnexo> = arrayListOf()

        private val adapterHeader: AdapterDetalheAutorizacaoHeader = AdapterDetalheAutorizacaoHeader(listAutorizacaoDetalhe)

        /**
         * Lazy because `requireContext` throws before the fragment is attached.
         */
        private val customizacaoCliente: CustomizacaoCliente by lazy { CustomizacaoCliente(requireContext()) }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            mainView = inflater.inflate(R.layout.ly_autorizacao_detalhe_cassi, null)

            // `as?` turns a missing or wrongly typed argument into null instead of throwing.
            autorizacaoTo = this.arguments?.get("autorizacaoParam") as? Autorizacao
            handleAutorizacao = this.arguments?.get("idRegistroParam") as? String

            // Needed so the home item reaches `onOptionsItemSelected`.
            setHasOptionsMenu(true)

            return mainView
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // The recycler setup ends by calling `refresh`, so basic views are configured first.
            configBasicViews(view)
            configRecyclerViewDetalhe(view)
        }

        private fun configBasicViews(view: View?) {
            val toolbar = view?.findViewById(R.id.technique_three_toolbar) as Toolbar?
            val activity: AppCompatActivity? = (activity as? AppCompatActivity)
            val actionBar: ActionBar? = activity?.supportActionBar
            actionBar?.let {
                it.setHomeAsUpIndicator(R.drawable.ic_arrow)
                it.setDisplayHomeAsUpEnabled(true)
                it.title = ""
                // Elevation is only set on Lollipop and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    it.elevation = 0f
                }
            }

            // The button is made visible only by `fillFields`, after a load that carried at least
            // one contestable item. The click passes both objects to the next destination.
            val contestarButton = this.requireView().findViewById(MobileR.id.buttonContestarEventos) as Button?
            contestarButton?.setOnClickListener {
                val bundle = Bundle()

                bundle.putSerializable("AUTORIZACAO", autorizacaoTo)
                bundle.putSerializable("AUTORIZACAO_DETALHE", autorizacaoDetalhe)

                Navigation.findNavController(mainView).navigate(R.id.action_detalhe_autorizacao_fragment_to_LGPD_autorizacao_fragment, bundle)

            }
        }

        private fun configRecyclerViewDetalhe(view: View) {

            this@DetalheAutorizacaoFragment.apply {
                // The adapter receives references to both lists, so the later clear and add in
                // `fillFields` show up after `notifyDataSetChanged`.
                adapterGuides = AdapterDetalheGuiasVinculadas(requireContext(), this.listGuiasVinculadas, this.listEventGuiasVinculadas)
            }

            this@DetalheAutorizacaoFragment.requireView().findViewById<RecyclerView>(MobileR.id.recyclerViewAutorizacaoHeader)
                    ?.apply {
                // Nested scrolling is turned off for both lists, so the enclosing `main_content`
                // scroll view does the scrolling.
                ViewCompat.setNestedScrollingEnabled(this, false)
                setHasFixedSize(true)
                adapter = adapterHeader
            }
            this@DetalheAutorizacaoFragment.requireView().findViewById<RecyclerView>(MobileR.id.recyclerViewAutorizacao)
                    ?.apply {
                ViewCompat.setNestedScrollingEnabled(this, false)
                adapter = adapterGuides
            }

            // `refresh` hides this again at once and shows the progress bar until data arrives.
            this@DetalheAutorizacaoFragment.requireView().findViewById<NestedScrollView>(MobileR.id.main_content)?.visibility = View.VISIBLE

            refresh()
        }

        private fun refresh() {

            // Hides the content and shows progress while loading.
            showHideViews(false)

            launch {
                withContext(Dispatchers.IO) {

                    // The id is chosen in order: the summary's handle, then the registry id, then
                    // an empty string. With no summary and id "123", "123" is used.
                    val ret = autorizacaoRepository.getAutorizacoesDetalhes(autorizacaoTo?.handleAutorizacao ?: handleAutorizacao
                    ?: "")

                    // Without a summary passed in, it is loaded by the registry id; a failure leaves it null
                    var retorno: RetornoListaComCriticaGenericWS<Autorizacao, CriticaTO>? = null
                    if (autorizacaoTo == null) {
                        retorno  = try {
                            autorizacaoRepository.getAutorizacao(handleAutorizacao?:"")
                        } catch (e: Exception) {
                            null
                        }
                    }

                    // View updates are switched back to the main thread.
                    withContext(Dispatchers.Main) {
                        // On a failed status, the criticism list is handed to `AlertAndroid` with
                        // the activity. Nothing is filled and the progress bar stays visible.
                        if (!ret.status) {
                            activity?.let {
                                (AlertAndroid.showCriticaDialogAndFinish(it, ret.criticaList))
                            }
                        } else {
                            autorizacaoDetalhe = ret.data

                            // The loaded summary replaces the missing one only if the load
                            // succeeded with a true status. Its first element is used.
                            if (autorizacaoTo == null && retorno != null) {
                                if (retorno.status) {
                                    autorizacaoTo = retorno.data[0]
                                }
                            }

                            // Content is shown before filling, so the views are visible as they
                            // get their values.
                            showHideViews()
                            fillFields()

                        }
                    }
                }
            }
        }

        /**
         * The default shows content and hides progress, and `false` does the reverse, so exactly
         * one of the two is visible.
         */
        private fun showHideViews(showMainContent: Boolean = true) {
            requireView().findViewById<NestedScrollView>(MobileR.id.main_content)?.visibility = if (showMainContent) View.VISIBLE else View.GONE
            requireView().findViewById<ProgressBar>(MobileR.id.progress)?.visibility = if (showMainContent) View.GONE else View.VISIBLE
        }

        /**
         * Either object may be null. Null summary fields leave the text views empty.
         */
        internal fun fillFields() {

            this.autorizacaoDetalhe?.apply {
                // The contest button turns visible if any main guide, or any event of any
                // attachment, is contestable. It is never hidden here.
                this.guiaPrincipal?.forEach { guia ->
                    if (guia.isContestar && this@DetalheAutorizacaoFragment.requireView().findViewById<Button>(MobileR.id.buttonContestarEventos)?.visibility == View.GONE) {
                        this@DetalheAutorizacaoFragment.requireView().findViewById<Button>(MobileR.id.buttonContestarEventos)?.visibility = View.VISIBLE
                    }
                }
                // Contents are replaced rather than the list, because the header adapter holds
                // this reference.
                this.guiaPrincipal?.let {
                    listAutorizacaoDetalhe.clear()
                    listAutorizacaoDetalhe.addAll(it)
                    adapterHeader.notifyDataSetChanged()
                }

                this.anexos?.forEach { anexo ->
                    anexo.eventos?.forEach { evento ->
                        if (evento.isContestar) {
                            if (this@DetalheAutorizacaoFragment.requireView().findViewById<Button>(MobileR.id.buttonContestarEventos)?.visibility == View.GONE) {
                                this@DetalheAutorizacaoFragment.requireView().findViewById<Button>(MobileR.id.buttonContestarEventos)?.visibility = View.VISIBLE
                            }

                        }
                    }
                }
            }

            this@DetalheAutorizacaoFragment.requireView().findViewById<TextView>(MobileR.id.titleGuiaAutorizacao)?.text = autorizacaoTo?.tipoGuia
            this@DetalheAutorizacaoFragment.requireView().findViewById<TextView>(MobileR.id.numeroGuiaAutorizacao)?.text = autorizacaoTo?.numeroGuiaSolicitacao
            this@DetalheAutorizacaoFragment.requireView().findViewById<TextView>(MobileR.id.textview_value_situacao)?.apply {
                text = autorizacaoTo?.status
                // With no `corWeb`, the status text falls back to black and the colour bar to
                // white.
                setTextColor(Color.parseColor(autorizacaoTo?.corWeb ?: "#000000"))
            }
            this@DetalheAutorizacaoFragment.requireView().findViewById<View>(MobileR.id.viewColorMainGuide)?.apply {
                setBackgroundColor(Color.parseColor(autorizacaoTo?.corWeb ?: "#FFFFFF"))
            }
            this@DetalheAutorizacaoFragment.requireView().findViewById<TextView>(MobileR.id.textview_value_participante)?.text = autorizacaoTo?.nomeBeneficiario
            this@DetalheAutorizacaoFragment.requireView().findViewById<TextView>(MobileR.id.textview_value_prestador)?.text = autorizacaoTo?.localExecucao
            this@DetalheAutorizacaoFragment.requireView().findViewById<TextView>(MobileR.id.textview_value_cidade_origem)?.text = autorizacaoTo?.cidade
            this@DetalheAutorizacaoFragment.requireView().findViewById<TextView>(MobileR.id.textview_data_hora)?.text = autorizacaoTo?.dataAutorizacao

            // Statuses other than the three listed leave the deadline section as the layout
            // defines it.
            when (autorizacaoTo?.status) {

                Util.CONDICAO_PRAZO, Util.CONDICAO_AGUARDANDO_DOCUMENTACAO, Util.CONDICAO_AGUARDANDO_JUSTIFICATIVA_TECNICA -> {
                    // The deadline section appears only when a deadline value exists.
                    autorizacaoTo?.prazoAtendimento?.let {
                        this@DetalheAutorizacaoFragment.requireView().findViewById<LinearLayout>(MobileR.id.ly_autorizacao_detalhe_header_prazo)?.visibility = View.VISIBLE
                        this@DetalheAutorizacaoFragment.requireView().findViewById<TextView>(MobileR.id.textview_value_prazo)?.text = autorizacaoTo?.prazoAtendimento
                        this@DetalheAutorizacaoFragment.requireView().findViewById<TextView>(MobileR.id.textview_value_obs_prazo_analise)?.visibility = View.VISIBLE

                        // The configured text replaces the observation only when the parameter is
                        // present. Otherwise the layout's text stays.
                        if (customizacaoCliente.getParametroConfigurador("prazo_analise_informativo") != null) {
                            this@DetalheAutorizacaoFragment.requireView().findViewById<TextView>(MobileR.id.textview_value_obs_prazo_analise)?.text = customizacaoCliente.getParametroConfigurador("prazo_analise_informativo")
                        }
                    }
                }
            }

            if (autorizacaoTo?.anexos?.isNotEmpty() == true) {

                autorizacaoTo?.anexos?.let {

                    // One attachment gets the singular label. For three, the plural string is
                    // formatted with 3.
                    if (it.size == 1) {
                        this@DetalheAutorizacaoFragment.requireView().findViewById<TextView>(MobileR.id.txtEventsGuide)?.text = getString(R.string.autorizacao_vinculada)
                    } else {
                        this@DetalheAutorizacaoFragment.requireView().findViewById<TextView>(MobileR.id.txtEventsGuide)?.text = getString(R.string.autorizacoes_vinculadas, it.size)
                    }

                }

                if (autorizacaoTo?.anexos != null) {
                    // Cleared first so a repeated fill does not duplicate entries.
                    listGuiasVinculadas.clear()
                    listEventGuiasVinculadas.clear()
                    autorizacaoTo?.anexos?.forEach {
                        it?.apply {
                            // Each linked guide starts in the CLOSED state.
                            this.state = EventState.CLOSED.value
                            this@DetalheAutorizacaoFragment.listGuiasVinculadas.add(it)

                            // Every detail attachment with the same `handleAnexo` is added, so the
                            // events follow the summary's order, then the detail's order.
                            this@DetalheAutorizacaoFragment.autorizacaoDetalhe?.anexos?.forEach { anexo ->
                                if (anexo.handleAnexo == this.handleAnexo) {
                                    this@DetalheAutorizacaoFragment.listEventGuiasVinculadas.add(anexo)
                                }
                            }
                        }
                    }

                    adapterGuides?.notifyDataSetChanged()

                }
            } else {
                // With no attachments the linked-guides list is hidden.
                this@DetalheAutorizacaoFragment.requireView().findViewById<RecyclerView>(MobileR.id.recyclerViewAutorizacao)?.visibility = View.GONE
            }
        }

        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                android.R.id.home -> {
                    // Home pops the navigation back stack instead of finishing the activity.
                    Navigation.findNavController(mainView).popBackStack()
                    return true
                }
                else -> return super.onOptionsItemSelected(item)

            }

        }
    }

    override fun getFragment(): Fragment {

        // Uses the same extra keys that `newInstance` stores as arguments.
        val autorizacao = intent?.extras?.get("autorizacaoParam") as? Autorizacao
        val idRegistro = intent?.extras?.get("idRegistroParam") as? String

        return DetalheAutorizacaoFragment.newInstance( autorizacao, idRegistro)
    }

    override fun getActivityTitle() = ""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any `RESULT_OK` from a started activity closes this screen. Other result codes are
        // ignored.
        if (resultCode == Activity.RESULT_OK){
            finish()
        }
    }
}
