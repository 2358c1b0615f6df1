/*
 * Builds the dashboard home screen: it inflates one layout and then adds a greeting header and, in
 * the order that CustomizacaoCliente.getHomeViewConfiguracao() lists them, the sections for
 * featured services, banners, co-payment, invoices, news and the member card. Sections that need a
 * logged-in member are skipped for visitors. Each section fills its own views, and some load
 * remote data through DashboardViewModel LiveData or loader tasks. After the view exists, the
 * fragment may offer biometric sign-in, check notification and battery permissions, and schedule a
 * delayed jump to a feature named by a push intent. onDestroy cancels any delayed work that is
 * still waiting.
 */
package br.com.lannevio.dashboard.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView

import br.com.lannevio.FragmentExtended
import br.com.lannevio.androidlib.ClipboardHelper
import br.com.lannevio.androidlib.widget.AlertDialogFragment
import br.com.lannevio.boleto.BoletoTO
import br.com.lannevio.carrossel.ProcessoCarrossel
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.common.OpenFuncionalidade
import br.com.lannevio.common.SemPermissaoException
import br.com.lannevio.contrato.selecionado.ContratoPrefs
import br.com.lannevio.dashboard.DashboardActivity
import br.com.lannevio.dashboard.TelaPermicaoBetaria
import br.com.lannevio.dashboard.adapter.FavoriteAdapter
import br.com.lannevio.dashboard.viewmodel.DashboardViewModel
import br.com.lannevio.noticia.filter.FiltroNoticiaTO
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.persistencia.dao.UsuarioAcessoDAO
import br.com.lannevio.persistencia.dao.UsuarioDAO
import br.com.lannevio.to.CarrosselTO
import br.com.lannevio.to.ConfiguracaoTO
import br.com.lannevio.to.ConfiguracaoTO.DashboardItem
import br.com.lannevio.util.AlertAndroid
import br.com.lannevio.util.Biometria
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.customMessageMenu
import br.com.lannevio.util.isToUseCustomMessageMenu
import br.com.lannevio.util.removeNullValuesFromMap
import br.com.tcsistemas.common.date.DataHelper
import br.com.tcsistemas.common.string.StringHelper

import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.bradebex.cassi.R
import com.squareup.picasso.Picasso
import com.synnapps.carouselview.CarouselView
import com.synnapps.carouselview.ImageListener

import java.io.IOException

class StartFragment : Fragment() {
    /**
     * Set only by loggedUser. initHomeViewConfig keeps its own local of the same name, and the
     * invoice and co-payment code read the logged member directly.
     */
    private var isLogado = false
    /**
     * Assigned in onCreateView before initHomeViewConfig runs. Every init and set method finds its
     * views through this root, so none of them can be called before that assignment.
     */
    lateinit var mainView: View

    /**
     * Keys compared with each container's containerIdentification in initHomeViewConfig. A
     * container whose key matches none of these six is silently ignored.
     */
    private val DASH_FEATURES: String = "servicos_em_destaque"
    private val DASH_BANNERS: String = "banner"
    private val DASH_COPARTICIPACAO: String = "coparticipacao"
    private val DASH_FATURAS: String = "faturas"
    private val DASH_NEWS: String = "ultimas_noticias"
    private val DASH_CARTERINHA = "carteirinha"

    /**
     * Preference key prefixes that get the logged member's internal system id appended. For
     * example, an id of "42" gives the key "carteirinha_dashboard42".
     */
    private val CARTEIRINHA_DASHBOARD = "carteirinha_dashboard"
    private val CARTEIRINHA_MATRICULA_DASHBOARD = "carteirinha_dashboard_codigo"

    /**
     * Assigned only in initCarterinhaDashboard, so it stays uninitialised when the member-card
     * section is not configured or the user is a visitor.
     */
    private lateinit var pdfView: PDFView
    /**
     * Built lazily on first use, which is in onCreateView. By then requireContext() can return the
     * attached context.
     */
    private val customizacaoCliente by lazy { CustomizacaoCliente(requireContext()) }
    private val viewModel: DashboardViewModel by viewModels()
    /**
     * Shared by the welcome-message runnable and the push runnable, so onDestroy can cancel both
     * on the same handler.
     */
    private val handlerBoasVindas = Handler()
    private var boasVindasRunnable: Runnable? = null
    private var pushRunnable: Runnable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with a null parent, so the root is not attached here. The fragment framework
        // attaches the returned view itself.
        mainView = inflater.inflate(R.layout.ly_cassi_start_dashboard, null)
        // Hides the support action bar before the sections are built, so the custom header inside
        // the layout is what the user sees.
        configActionBar()
        initHomeViewConfig(mainView)
        // As the former home (DashboardActivity.Frag) did: the welcome message, once per install.
        boasVindasRunnable = DashboardActivity.Frag.configuraMensagemDeBoasVindas(requireActivity(), handlerBoasVindas)
        return mainView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes pending callbacks so neither delayed runnable fires after destruction, where the
        // requireActivity() calls inside them would throw.
        boasVindasRunnable?.let { handlerBoasVindas.removeCallbacks(it) }
        pushRunnable?.let { handlerBoasVindas.removeCallbacks(it) }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // This is the framework action bar, not the support action bar hidden in configActionBar.
        // It is a no-op when the host has none.
        activity?.actionBar?.apply {
            setDisplayShowTitleEnabled(false)
        }
        // Runs after the view exists, because the biometric dialog, the permission screen and the
        // delayed navigation all need an attached activity and, for the push path, mainView.
        showAtivarBiometria()
        verificaPermissoes()
        openFuncionalidade()
    }

    private fun configActionBar() {
        // Locks the host activity to portrait while this fragment is created.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        (activity as AppCompatActivity?)!!.supportActionBar?.apply {
            setCustomView(R.layout.ly_dash_actionbar)
            setDisplayShowTitleEnabled(false)
            setDisplayShowCustomEnabled(false)
            hide()
        }
    }

    /**
     * Handles a push that asked to open a feature. It acts only when the intent has an
     * "openFuncionalidadePara" extra and the "open_push_dash" preference reads "true". In that
     * case it clears the flag and posts a runnable that switches the bottom navigation to the
     * dashboard and opens the feature.
     */
    private fun openFuncionalidade() {
        val bundle = requireActivity().intent.extras
        val pref = PreferenceManager.getDefaultSharedPreferences(requireContext())

        // The flag is stored as a string, so only the exact text "true" counts. A missing key
        // (null) or any other text gives false.
        val openPushDash: Boolean = try {
            pref.getString("open_push_dash", null) == "true"
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }

        if (bundle != null && openPushDash && bundle.getSerializable("openFuncionalidadePara") != null) {
            // Sets the flag to "false" before navigating, so that recreating the fragment with the
            // same intent does not open the feature a second time.
            val editor = android.preference.PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
            try {
                editor.putString(
                    "open_push_dash",
                    "false"
                )
            } catch (e: IOException) {
                e.printStackTrace()
            }
            editor.apply()

            // The extra must be an OpenFuncionalidade; the unchecked cast throws for any other
            // serializable type.
            val funcionalidade = bundle.getSerializable("openFuncionalidadePara") as OpenFuncionalidade
            pushRunnable = Runnable {
                try {
                    // Selects the dashboard tab first, and then asks the feature object to
                    // navigate using mainView.
                    requireActivity().findViewById<BottomNavigationView>(R.id.bottom_navigation).apply {
                        selectedItemId = R.id.dashboard_fragment
                        funcionalidade.abreNavigation(activity as Context?, mainView)
                    }
                } catch (ex: SemPermissaoException) {
                    val labelDashboard = if (funcionalidade.funcionalidadeTP != null) {
                        customizacaoCliente.getLabelDashboard(funcionalidade.funcionalidadeTP)
                    } else {
                        ""
                    }
                    var strMessage = getString(R.string.acesso_negado)
                    if (isToUseCustomMessageMenu(requireContext(), funcionalidade.funcionalidadeTP)) {
                        strMessage = customMessageMenu(requireContext(), labelDashboard)
                    }
                    AlertAndroid.showCriticaDialog(context, strMessage)
                }
            }
            // Runs 2000 ms later on the shared handler. The reference is kept in pushRunnable so
            // onDestroy can cancel it.
            handlerBoasVindas.postDelayed(pushRunnable!!, 2000)
        }
    }

    /**
     * Writes the header greeting. It first blanks the text to a single space, so visitors see no
     * name, and then for a logged member shows only the first word of the name. For example, "ana
     * maria" becomes "Olá, Ana". capitalize only uppercases the first letter, so "ANA MARIA" stays
     * "ANA".
     */
    private fun loggedUser() {
        isLogado = GrupoFamiliaDAO(context).findLogado() != null
        mainView.findViewById<TextView>(R.id.txt_user_name_header)?.apply {
            text = " "
        }

        if (isLogado) {
            // Queries the logged member a second time to read the name. This path is reached only
            // after the first query returned non-null.
            val name = GrupoFamiliaDAO(context).findLogado()
                .nome
                .substringBefore(" ")
                .capitalize()
            mainView.findViewById<TextView>(R.id.txt_user_name_header)?.apply {
                text = "Olá, $name"
            }
        }
    }

    /**
     * Inflates every possible section up front with attachToRoot false, then adds only those the
     * configuration lists, in list order. Listing one key twice would add the same view twice,
     * which Android rejects because the view already has a parent.
     */
    private fun initHomeViewConfig(mainView: View) {
        val isLogado = GrupoFamiliaDAO(context).findLogado() != null

        val homeContainer =
            mainView.findViewById<LinearLayout>(R.id.ly_container_main_home)

        val headerContainer =
            layoutInflater.inflate(R.layout.ly_cassi_start_header, homeContainer, false)
        val servicos_em_destaque =
            layoutInflater.inflate(R.layout.ly_cassi_start_list_services, homeContainer, false)
        val layoutBannes =
            layoutInflater.inflate(R.layout.ly_cassi_start_bannes, homeContainer, false)
        val faturaContainer =
            layoutInflater.inflate(R.layout.ly_cassi_start_faturas, homeContainer, false)
        val coparticipacaoContainer =
            layoutInflater.inflate(R.layout.ly_cassi_start_coparticipacao, homeContainer, false)
        val ultimasNoticiasContainer =
            layoutInflater.inflate(R.layout.ly_cassi_start_list_news, homeContainer, false)

        val carterinhaDashboard =
            layoutInflater.inflate(R.layout.ly_cassi_start_carteirinha_dashboard, homeContainer, false)

        // The header always comes first, ahead of the configured sections.
        homeContainer.addView(
            headerContainer
        )
        // Must come after the header is added, because loggedUser looks up txt_user_name_header
        // through mainView.
        loggedUser()

        customizacaoCliente.getHomeViewConfiguracao()
            .forEach { listaFuncionalidade ->
                when (listaFuncionalidade.containerIdentification) {
                    DASH_FEATURES -> {
                        homeContainer.addView(servicos_em_destaque)
                        initServisos(listaFuncionalidade)
                    }
                    DASH_BANNERS -> {
                        homeContainer.addView(
                            layoutBannes
                        )
                        initBanners()
                    }
                    DASH_COPARTICIPACAO -> {
                        // Co-payment, invoices and the member card are shown only to a logged
                        // member, because their init methods read the logged member's login data.
                        // Banners, news and featured services are shown to everyone.
                        if (isLogado) {
                            homeContainer.addView(
                                coparticipacaoContainer
                            )
                            initCoparticipacao(listaFuncionalidade)
                        }
                    }
                    DASH_NEWS -> {
                        homeContainer.addView(
                            ultimasNoticiasContainer
                        )
                        initNoticias(listaFuncionalidade)
                    }
                    DASH_FATURAS -> {
                        if (isLogado) {
                            homeContainer.addView(
                                faturaContainer
                            )
                            initFaturas(listaFuncionalidade)
                        }
                    }
                    DASH_CARTERINHA -> {
                        if (isLogado) {
                            homeContainer.addView(
                                carterinhaDashboard
                            )
                            initCarterinhaDashboard(listaFuncionalidade)
                        }
                    }
                }
            }
    }

    /**
     * Fills the featured-services list from getNovoDashBoard. For a stored user, it drops items
     * that the per-feature access record marks as hidden. For a visitor, it drops items flagged
     * isEscondeParaVisitante. What remains is sorted and capped.
     */
    private fun initServisos(listaFuncionalidade: ConfiguracaoTO.ContainerItem) {
        mainView.findViewById<TextView>(R.id.txt_titulo_funcionalidades)?.apply {
            text = listaFuncionalidade.properties.title
        }
        val list = customizacaoCliente.getNovoDashBoard()
        val dbItems = mutableListOf<DashboardItem>()

        if (UsuarioDAO(activity as Context?).findUsuario() != null) {
            val dao =
                UsuarioAcessoDAO(context)
            // When contract selection is off, or no contract is selected, the contract id is null
            // and access records are looked up by feature alone.
            val mCdContratoSelecionado = when {
                customizacaoCliente.utilizacaSelecaoContratos -> ContratoPrefs.getCdContratoSelecionado(
                    context
                )
                else -> null
            }
            list.forEach { item ->
                val usuarioPO = when {
                    mCdContratoSelecionado != null -> dao.findByFuncionalidadeContrato(
                        mCdContratoSelecionado, item.id
                    )
                    else -> dao.findByFuncionalidade(item.id)
                }
                // An item with no access record is kept, so hiding happens only through an
                // explicit isFgOcultar flag.
                if (usuarioPO == null || !usuarioPO.usuarioAcessoTO.isFgOcultar) {
                    dbItems.add(item)
                }
            }
        } else {
            list.forEach { it ->
                if (!it.isEscondeParaVisitante) {
                    dbItems.add(it)
                }
            }
        }

        // Ordered by DashboardItemPesoComparator. The section's quantidade is passed to the
        // adapter as its limit.
        setupFavoriteRecyclerView(dbItems.sortedWith(DashboardItemPesoComparator()), listaFuncionalidade.properties.quantidade)
    }

    private fun initBanners() {

        // A local loader subclass, so its result callback can reach this fragment. After execute()
        // it fetches the banner list, and onPostExecute either shows an error dialog or builds the
        // carousel from lista.
        class CarrosselLoader(activity: FragmentActivity) : ProcessoCarrossel(activity as Context) {
            override fun onPostExecute(success: Boolean) {
                Log.d("Homw", "onPostExecute")
                // Skips all UI work when the fragment has lost its activity or the task was
                // cancelled, because both the dialog and the carousel need a live host.
                if (this@StartFragment.activity != null && !isCancelled() && this@StartFragment.activity!!.supportFragmentManager != null) {
                    if (!success) {
                        val newFragment = AlertDialogFragment.newInstance(
                            R.string.informacao,
                            R.string.nao_foi_possivel_buscar_dados_pela_internet
                        )
                        // commitAllowingStateLoss lets the error dialog be added even after the
                        // host has saved its state, where a plain commit would throw.
                        this@StartFragment.fragmentManager!!.beginTransaction()
                            .add(newFragment, "AlertDialogFragment")
                            .commitAllowingStateLoss()
                    } else {
                        configCarrosel(this.lista)
                    }
                }
            }
        }

        CarrosselLoader(requireActivity()).execute()
    }

    private fun configCarrosel(listBanners: List<CarrosselTO>) {
        // Each banner image URL is urlBaseArquivo followed by "carrossel/" and the banner's imagem
        // value.
        val baseImage = "${customizacaoCliente.urlBaseArquivo}carrossel/"

        // The carousel calls this for each page position it shows. Picasso loads that banner's
        // image into the page, and FIT_XY stretches it to fill the page.
        val listener = object : ImageListener {
            override fun setImageForPosition(
                position: Int,
                imageView: ImageView
            ) {
                Picasso.with(requireContext())
                    .load(baseImage + listBanners[position].imagem)
                    .into(imageView)
                imageView.scaleType = ImageView.ScaleType.FIT_XY
            }
        }

        mainView.findViewById<CarouselView>(R.id.carouselView).apply {
            setImageListener(listener)
            // The page count comes from the list size, so an empty list gives a carousel with no
            // pages. delayCarrossel is in seconds, so a value of 5 gives a 5000 ms interval.
            pageCount = listBanners.size
            slideInterval = customizacaoCliente.delayCarrossel * 1000

            // Banners without idFuncionalidade do nothing when tapped. Otherwise the id is parsed
            // to a FuncionalidadeTP, and idRegistro, when present, is passed on as
            // "idRegistroParam".
            setImageClickListener { position ->
                if (listBanners[position].idFuncionalidade != null) {
                    val tipoFuncionalidade = FuncionalidadeTP.parse(
                        listBanners[position].idFuncionalidade.toInt()
                    )
                    val paramsFuncionalidade = hashMapOf<String, String>()
                    if (listBanners[position].idRegistro != null) {
                        paramsFuncionalidade.put("idRegistroParam", listBanners[position].idRegistro)
                    }
                    val isBloqueiaFuncionalidade =
                        customizacaoCliente.bloqueiaFuncionalidadeAsBoolean
                    // While blocking is on, every feature except REDE_CREDENCIADA shows the
                    // configured blocking message instead of opening.
                    if (isBloqueiaFuncionalidade && tipoFuncionalidade != FuncionalidadeTP.REDE_CREDENCIADA) {
                        val ft =
                            AlertDialogFragment.newInstance(
                                getString(R.string.app_name),
                                null,
                                customizacaoCliente.mensagemBloqueioFuncionalidade
                            )
                        fragmentManager?.beginTransaction()?.add(
                            ft,
                            "AlertDialogFragment"
                        )?.commitAllowingStateLoss()
                    } else {
                        // Switches to the dashboard tab and opens the feature. A permission
                        // failure is turned into the same denial message as in openFuncionalidade.
                        requireActivity().findViewById<BottomNavigationView>(R.id.bottom_navigation)
                            .apply {
                                selectedItemId = R.id.dashboard_fragment
                                val funcionalidade = OpenFuncionalidade(
                                    tipoFuncionalidade,
                                    paramsFuncionalidade
                                )

                                try {
                                    funcionalidade.abreNavigation(
                                        activity as Context?,
                                        mainView
                                    )
                                } catch (ex: SemPermissaoException) {
                                    val labelDashboard = if (tipoFuncionalidade != null) {
                                        customizacaoCliente.getLabelDashboard(
                                            tipoFuncionalidade
                                        )
                                    } else {
                                        ""
                                    }
                                    var strMessage = getString(R.string.acesso_negado)
                                    if (isToUseCustomMessageMenu(this@StartFragment.context!!, tipoFuncionalidade)) {
                                        strMessage =
                                            customMessageMenu(this@StartFragment.context!!, labelDashboard)
                                    }
                                    AlertAndroid.showCriticaDialog(
                                        this@StartFragment.context,
                                        strMessage
                                    )
                                }
                            }
                    }
                }
            }
        }
    }

    /**
     * Builds the invoice section. It sets the three titles, makes the subtitle open the invoice
     * list, sends the logged member's login data to getFaturas, and renders one invoice when
     * listBoleto emits.
     */
    private fun initFaturas(listFuncionalidade:ConfiguracaoTO.ContainerItem) {
        mainView.findViewById<TextView>(R.id.txt_titulo_fatura)?.apply {
            text = listFuncionalidade.properties.main_title ?: ""
        }

        mainView.findViewById<TextView>(R.id.txt_titulo_interno_fatura)?.apply {
            text = listFuncionalidade.properties.title ?: ""
        }

        mainView.findViewById<TextView>(R.id.txt_sub_titulo_fatura)?.apply {
            text = listFuncionalidade.properties.sub_title ?: ""
        }

        mainView.findViewById<TextView>(R.id.txt_sub_titulo_fatura)
            .setOnClickListener {
                val navigationController = findNavController()
                requireActivity().findViewById<BottomNavigationView>(R.id.bottom_navigation).apply {
                    selectedItemId = R.id.dashboard_fragment
                    navigationController.navigate(R.id.list_boletos_fragment)
                }
            }
        // Despite its name, this holds the logged member, not a Boolean. Reading loginTO from it
        // relies on initHomeViewConfig calling this method only for a logged member.
        val isLogado = GrupoFamiliaDAO(requireContext()).findLogado()
        val cliente = CustomizacaoCliente(requireContext())

        val idOperadora = cliente.idOperadora
        val loginTO = isLogado.loginTO
        val params :HashMap<String,String> = HashMap()
        params["matricula"] = loginTO.matri ?: ""
        params["x_matricula"] = loginTO.matri ?: ""
        params["id_operadora"] = idOperadora ?: ""
        params["mshash"] = cliente.msHash ?: ""
        params["x_login"] = loginTO.getLOGIN() ?: ""
        params["id_sistema_interno"] = loginTO.getID_SISTEMA_INTERNO() ?: ""
        params["meta_login"] = loginTO.getMETA_LOGIN() ?: ""
        params["x_id_sistema_interno"] = loginTO.getID_SISTEMA_INTERNO() ?: ""
        // The localizador falls back to the login, and then to an empty string.
        params["localizador"] = isLogado.localizador ?: loginTO.getLOGIN() ?: ""
        removeNullValuesFromMap(params)

        viewModel.getFaturas(params)

        // Declared outside the observer, so the chosen invoice carries over between emissions. If
        // a later list matches no status, the earlier invoice is rendered again.
        var boletoSelecionado: BoletoTO? = null

        viewModel.listBoleto.observe(viewLifecycleOwner) { boletos ->
            boletos?.let { listBoletos ->
                loop@for (order in listFuncionalidade.properties.status_order) {
                    for (boleto in listBoletos) {
                        if (order.identification == boleto.situacao) {
                            boletoSelecionado = boleto
                            break@loop
                        }
                    }
                }
                boletoSelecionado?.let { setBoletos(boletoSelecionado!!) }
            }
        }
    }


    /**
     * Fills the invoice card and colours it by situacao. Cases 1, 2 and 3 use the boleto_pendente,
     * boleto_pago and boleto_vencido resources. Any other value keeps whatever styling the card
     * already had.
     */
    private fun setBoletos(boleto: BoletoTO) {
        mainView.findViewById<TextView>(R.id.txt_solicitacao_fatura).apply {
            text = boleto.situacaoDescricao ?: ""
        }



        mainView.findViewById<TextView>(R.id.txt_data_vencimento_fatura).apply {
            text = DataHelper.format(
                boleto.dtVencimento,
                DataHelper.FormatoData.DDbrMMbrYYYY
            ) ?: ""
        }

        mainView.findViewById<TextView>(R.id.txt_valor_fatura).apply {
            // valor is converted to Float and shown through formatReal.
            text = formatReal(boleto.valor.toFloat())
        }

        mainView.findViewById<Button>(R.id.btn_codigo_barras_faturas)
            .setOnClickListener {
                // With no digitable line the button only shows a toast. Otherwise only the digits
                // are copied to the clipboard.
                if (boleto.getlinhaDigitavel == null) {
                    FragmentExtended.toastResource(
                        requireActivity() as Activity,
                        getString(R.string.nao_possivel_copiar_linha_digitavel)
                    )
                } else {
                    ClipboardHelper.copy(
                        requireActivity() as Context,
                        null,
                        StringHelper.removeNaoNumerico(boleto.getlinhaDigitavel)
                    )
                    FragmentExtended.toastResource(
                        requireActivity() as Activity,
                        R.string.copiado
                    )
                }

            }

        when (boleto.situacao) {
            1 -> {
                mainView.findViewById<LinearLayout>(R.id.status_cor).setBackgroundColor(
                    (ContextCompat.getColor(
                        mainView.context,
                        R.color.boleto_pendente
                    ))
                )

                val shape = mainView.context.resources
                    .getDrawable(R.drawable.rounded_pendente)
                mainView.findViewById<LinearLayout>(R.id.ly_container_principal_fatura)
                    .background = shape

                mainView.findViewById<TextView>(R.id.txt_solicitacao_fatura).setTextColor(
                    ContextCompat.getColor(mainView.context, R.color.boleto_pendente)
                )
                // For cases 1 and 3 the copy button is shown only when a digitable line exists.
                // Case 2 always hides it.
                if (boleto.getlinhaDigitavel == null) {
                    mainView.findViewById<Button>(R.id.btn_codigo_barras_faturas).visibility = View.GONE
                } else {
                    mainView.findViewById<Button>(R.id.btn_codigo_barras_faturas).visibility = View.VISIBLE
                }
            }
            2 -> {
                mainView.findViewById<LinearLayout>(R.id.status_cor).setBackgroundColor(
                    (ContextCompat.getColor(mainView.context, R.color.boleto_pago))
                )

                val shape = mainView.context.resources
                    .getDrawable(R.drawable.rounded_pago)
                mainView.findViewById<LinearLayout>(R.id.ly_container_principal_fatura)
                    .background = shape

                mainView.findViewById<TextView>(R.id.txt_solicitacao_fatura).setTextColor(
                    ContextCompat.getColor(mainView.context, R.color.boleto_pago)
                )
                mainView.findViewById<Button>(R.id.btn_codigo_barras_faturas).visibility = View.GONE
            }
            3 -> {
                mainView.findViewById<LinearLayout>(R.id.status_cor).setBackgroundColor(
                    (ContextCompat.getColor(
                        mainView.context,
                        R.color.boleto_vencido
                    ))
                )
                val shape = mainView.context.resources
                    .getDrawable(R.drawable.rounded_vencido)
                mainView.findViewById<LinearLayout>(R.id.ly_container_principal_fatura)
                    .background = shape

                mainView.findViewById<TextView>(R.id.txt_solicitacao_fatura).setTextColor(
                    ContextCompat.getColor(mainView.context, R.color.boleto_vencido)
                )
                if (boleto.getlinhaDigitavel == null) {
                    mainView.findViewById<Button>(R.id.btn_codigo_barras_faturas).visibility = View.GONE
                } else {
                    mainView.findViewById<Button>(R.id.btn_codigo_barras_faturas).visibility = View.VISIBLE
                }
            }
        }

        mainView.findViewById<Button>(R.id.btn_ver_fatura_fatura)?.apply {
            setOnClickListener {
                val args = Bundle()
                // The whole invoice is passed as a Serializable under "boletoTOParam" to the
                // detail destination.
                args.putSerializable("boletoTOParam", boleto)
                val controller = findNavController()
                requireActivity().findViewById<BottomNavigationView>(R.id.bottom_navigation)
                    .apply {
                        selectedItemId = R.id.dashboard_fragment
                        controller
                            .navigate(R.id.detalhe_boleto_fragment, args)
                    }

            }
        }
    }

    /**
     * Sets the news title, makes "see all" open the news list on the dashboard tab, and starts
     * NoticiasLoader with an empty filter and the section's quantidade. A null container gives an
     * empty title and a null quantidade.
     */
    private fun initNoticias(funcionalidade: ConfiguracaoTO.ContainerItem?) {
        mainView.findViewById<TextView>(R.id.txt_titulo_ultimas_noticias).apply {
            text =funcionalidade?.properties?.title ?: ""
        }

        mainView.findViewById<LinearLayout>(R.id.btn_ver_todas_ultimas_noticias)
            .setOnClickListener {
                requireActivity().findViewById<BottomNavigationView>(R.id.bottom_navigation)
                    .apply {
                        val controller = findNavController()
                        selectedItemId = R.id.dashboard_fragment
                        controller.navigate(R.id.noticias_fragment)
                    }
            }
        NoticiasLoader(FiltroNoticiaTO(), this, requireContext()).execute(0,funcionalidade?.properties?.quantidade)
    }

    /**
     * Shows the member card. It decodes a Base64 PDF saved in preferences under the
     * member-specific key and loads it into pdfView. When a card number is stored under the second
     * key, it wires the copy button to put that number's digits on the clipboard.
     */
    private fun initCarterinhaDashboard(funcionalidade: ConfiguracaoTO.ContainerItem){
        pdfView = mainView.findViewById<PDFView>(R.id.pdfViewDashboard)
        mainView.findViewById<TextView>(R.id.txt_carteirinha_dashboard).apply {
            text = funcionalidade.properties.title ?: ""
        }
        mainView.findViewById<Button>(R.id.btn_copiar_codigo_carteirinha_dashboard).apply {
            text = funcionalidade.properties.sub_title ?: ""
        }

        val loginTO = GrupoFamiliaDAO(activity as Context?).findLogado().loginTO
        // With no login data or no internal id, the suffix is an empty string and the keys become
        // the bare prefixes.
        val idDep = loginTO?.getID_SISTEMA_INTERNO() ?: ""

        val pref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        try {
            pref.getString(
                CARTEIRINHA_DASHBOARD + idDep,
                null
            )?.let {
                // Nothing is drawn when no PDF is stored for this member.
                pdfView.fromBytes(Base64.decode(it, Base64.DEFAULT)).load()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            // The copy button gets a click listener only when a number is stored. Otherwise
            // tapping it does nothing.
            pref.getString(
                CARTEIRINHA_MATRICULA_DASHBOARD + idDep,
                null
            )?.let { carteirinha ->
                mainView.findViewById<Button>(R.id.btn_copiar_codigo_carteirinha_dashboard)
                    .setOnClickListener {
                        if (carteirinha == null) {
                            FragmentExtended.toastResource(
                                requireActivity() as Activity,
                                getString(R.string.nao_possivel_copiar_linha_digitavel)
                            )
                        } else {
                            ClipboardHelper.copy(
                                requireActivity() as Context,
                                null,
                                StringHelper.removeNaoNumerico(carteirinha)
                            )
                        }
                    }

            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    /**
     * FavoriteAdapter gets the filtered, sorted items and the limit. FavoriteItemClick gets the
     * RecyclerView and this fragment to handle taps.
     */
    private fun setupFavoriteRecyclerView(
        listaFuncionalidade: List<DashboardItem>,
        limit: Int
    ) {
        mainView.findViewById<RecyclerView>(R.id.recycler_favorites)?.apply {
            adapter = FavoriteAdapter(
                requireActivity() as Activity,
                listaFuncionalidade,
                limit,
                FavoriteItemClick(this, this@StartFragment)
            )
        }
    }

    /**
     * Builds the co-payment section. It sends the stored password Base64-encoded with Commons
     * Codec, together with the logged member's login data, to getCoparticipacao. When
     * coparticipacao emits, it fills the month title and the five amounts.
     */
    private fun initCoparticipacao(listaFuncionalidade: ConfiguracaoTO.ContainerItem) {
        val usuario = UsuarioDAO(activity as Context?).findUsuario()
        val isLogado = GrupoFamiliaDAO(requireContext()).findLogado()
        val cliente = CustomizacaoCliente(requireContext())

        val idOperadora = cliente.idOperadora
        val loginTO = isLogado.loginTO
        val params:HashMap<String,String> = HashMap()
        params["senha"] = String(org.apache.commons.codec.binary.Base64.encodeBase64(usuario.senha.toByteArray()))
        params["mshash"] = cliente.msHash ?: ""
        params["meta_login"] = loginTO.getMETA_LOGIN() ?: ""
        params["matricula"] = loginTO.matri ?: ""
        params["x_matricula"] = loginTO.matri ?: ""
        params["x_login"] = loginTO.getLOGIN() ?: ""
        params["x_id_sistema_interno"] = loginTO.getID_SISTEMA_INTERNO() ?: ""
        // Same fallback as the invoices: the member's localizador, then the login, then an empty
        // string.
        params["localizador"] = isLogado.localizador ?: loginTO.getLOGIN() ?: ""
        params["id_operadora"] = idOperadora ?: ""
        removeNullValuesFromMap(params)

        viewModel.getCoparticipacao(params)

        mainView.findViewById<TextView>(R.id.txt_titulo_coparticipacao).apply {
            text = listaFuncionalidade.properties.title ?: ""
        }
        mainView.findViewById<TextView>(R.id.txt_sub_titulo_coparticipacao).apply {
            text = listaFuncionalidade.properties.sub_title ?: ""
        }

        mainView.findViewById<Button>(R.id.btn_ver_detalhes_coparticipacao).setOnClickListener {
            val controller = findNavController()
            controller.navigate(R.id.extrato_utilizacao_fragment)
        }

        //Popula View
        viewModel.coparticipacao.observe(viewLifecycleOwner) {
            mainView.findViewById<TextView>(R.id.txt_titulo_mes_coparticipacao).apply {
                text = it.titulo ?: ""
            }

            mainView.findViewById<TextView>(R.id.txt_valor_procedimento_exame_coparticipacao).apply {
                text = formatReal(it.procedimentos?.exames)
            }

            mainView.findViewById<TextView>(R.id.txt_valor_procedimento_internacoes_coparticipacao).apply {
                text = formatReal(it.procedimentos?.internacoes)
            }

            mainView.findViewById<TextView>(R.id.txt_valor_procedimento_outras_despesas_coparticipacao).apply {
                text = formatReal(it.procedimentos?.outras_despesas)
            }

            mainView.findViewById<TextView>(R.id.txt_valor_total_evento_coparticipacao).apply {
                text = formatReal(it.total?.eventos)
            }

            mainView.findViewById<TextView>(R.id.txt_valor_total_coparticipacao_coparticipacao)
                .apply {
                    text = formatReal(it.total?.coparticipacao)
                }
        }
    }

    /**
     * Formats an amount as "R$ " followed by two decimals, with null shown as 0. The decimal mark
     * follows the default locale, so 12.5 gives "R$ 12.50" or "R$ 12,50" under pt-BR.
     */
    private fun formatReal(value: Float?): String {
        return try {
            String.format("R$ %.2f", value ?: 0f)
        } catch (e: Exception) {
            "R$ %.2f".format(0.00)
        }
    }

    /**
     * Offers biometric sign-in at most once. The offer appears only when a user is stored, the ask
     * flag is still set, biometrics are available and biometric login is not already on. The ask
     * flag is cleared before the dialog shows, so later visits skip it whatever the user picks.
     */
    private fun showAtivarBiometria() {
        val bio = Biometria()
        if (UsuarioDAO(context).findUsuario() != null) {
            if (bio.getPerguntarBiometria(context) &&
                bio.verificaBiometriaDisponivel(
                    false,
                    context,
                    activity
                ) &&
                !bio.getBiometria(context)
            ) {
                bio.setPerguntarBiometria(false, context)

                val builder = AlertDialog.Builder(context)
                val dialogView = LayoutInflater.from(context)
                    .inflate(R.layout.ly_ativar_biometria, null)
                builder.setView(dialogView)
                val dialog = builder.create()
                val cta = dialogView.findViewById<Button>(R.id.button)
                val cancel = dialogView.findViewById<Button>(R.id.button_cancelar)
                // The confirm button checks availability again, this time with true as the first
                // argument, before starting authentication. The dialog closes either way.
                cta.setOnClickListener {
                    if (bio.verificaBiometriaDisponivel(
                            true,
                            context,
                            context as Activity?
                        )
                    ) {
                        openBiometria(bio)
                    }
                    dialog.dismiss()
                }
                cancel.setOnClickListener {
                    // Cancelling records biometric login as off.
                    bio.setBiometria(false, context)
                    dialog.dismiss()
                }
                // A transparent window background lets the dialog layout's own shape show.
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.show()
            }
        }
    }

    /**
     * Builds a prompt that suits the API level and starts authentication, with
     * BiometriaAuthCallback receiving the outcome. Above Q (API 30 and later) it allows strong
     * biometrics or the device credential. From M through Q (API 23 to 29) it uses
     * setDeviceCredentialAllowed. Below M promptInfo is null and nothing is shown.
     */
    private fun openBiometria(bio: Biometria) {
        val executor = ContextCompat.getMainExecutor(context!!)
        val biometricPrompt = BiometricPrompt(
            this,
            executor,
            BiometriaAuthCallback(bio, this)
        )
        val promptInfo: BiometricPrompt.PromptInfo?
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle("Autenticação")
                .setAllowedAuthenticators(BIOMETRIC_STRONG or DEVICE_CREDENTIAL)
                .setConfirmationRequired(true)
                .build()
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle("Autenticação")
                .setDeviceCredentialAllowed(true)
                .setConfirmationRequired(true)
                .build()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle("Autenticação")
                .setDeviceCredentialAllowed(true)
                .setConfirmationRequired(true)
                .build()
        } else {
            promptInfo = null
        }
        promptInfo?.let {
            // Above R (API 31 and later), when verificaBloqueioSemBiometriaDisponivel holds,
            // authentication is bound to a cipher. If creating the cipher throws, it tries once
            // more with the second flag set to true, and a second failure propagates. Otherwise a
            // plain prompt is used.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && bio.verificaBloqueioSemBiometriaDisponivel(
                    context
                )
            ) {
                val SECRET_KEY_NAME = bio.SECRET_KEY_NAME
                val cipher = try {
                    bio.getInitializedCipherForEncryption(SECRET_KEY_NAME, false)
                } catch (e: Exception) {
                    bio.getInitializedCipherForEncryption(SECRET_KEY_NAME, true)
                }
                biometricPrompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))
            } else {
                biometricPrompt.authenticate(promptInfo)
            }
        }
    }

    /**
     * Opens TelaPermicaoBetaria on API 31 and later when the app is not exempt from battery
     * optimisation or, on API 33 and later, when POST_NOTIFICATIONS is not granted. Below API 31
     * nothing is opened.
     */
    private fun verificaPermissoes() {
        var verificaPermissaoNotification = false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    context!!,
                    "android.permission.POST_NOTIFICATIONS"
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                verificaPermissaoNotification = true
            }
        }

        // Both non-null assertions throw if the fragment is detached at this point.
        val packageName = context!!.packageName
        val pm = activity!!.getSystemService(Context.POWER_SERVICE) as PowerManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!pm.isIgnoringBatteryOptimizations(packageName) ||
                verificaPermissaoNotification
            ) {
                activity!!.startActivity(Intent(activity as Context?, TelaPermicaoBetaria::class.java))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // As the former home (DashboardActivity.Frag) did: the bulletin and the pending
        // registration update that the login flagged, and the third-party terms.
        DashboardActivity.Frag.abrirBoletimDigitalPoslogin(requireActivity())
        DashboardActivity.Frag.atualizacaoCadastralPoslogin(requireActivity(), requireView())
        DashboardActivity.Frag.lgpdTerceiros(requireActivity())
        val bio = Biometria()
        // The launch flag is cleared as soon as it is read, so biometric login is set to the
        // current availability only on the first resume after the flag was raised.
        if (bio.getBiometriaConfigLaunch(context)) {
            bio.setBiometriaConfigLaunch(false, context)
            bio.setBiometria(
                bio.verificaBiometriaDisponivel(
                    false,
                    context,
                    activity as Activity?
                ), context
            )
        }
    }
}
