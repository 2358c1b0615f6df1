/*
 * The activity binds a bottom navigation bar to the Navigation controller and forwards activity
 * results to the React Native instance manager. On create it hides the chat tab unless the logged
 * user's stored login JSON allows it, starts the in-app review flow, and compares a configured
 * version code with the build. Its nested Frag fragment builds the dashboard view, registers local
 * broadcast receivers, schedules a one-time welcome message and opens a functionality passed in
 * its arguments. On each resume, Frag reloads the banner carousel and runs post-login checks that
 * read default SharedPreferences keyed by the logged user's cpf. Static hook fields on the outer
 * companion let other code run logic in every onResume.
 */
package br.com.lannevio.dashboard

import android.app.Activity
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.Navigation
import androidx.navigation.ui.NavigationUI
import androidx.viewpager.widget.ViewPager

import br.com.lannevio.ActivityExtended
import br.com.lannevio.FragmentExtended
import br.com.lannevio.androidlib.widget.AlertDialogFragment
import br.com.lannevio.atualizacao.ui.AtualizacaoVersaoActivity
import br.com.lannevio.carrossel.ProcessoCarrossel
import br.com.lannevio.common.EnvioInboxTP
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.common.OpenFuncionalidade
import br.com.lannevio.common.OperadoraTP
import br.com.lannevio.common.SemPermissaoException
import br.com.lannevio.configuracao.ProcessoConfiguracao
import br.com.lannevio.contrato.selecionado.ContratoPrefs
import br.com.lannevio.gcm.PushListenerService
import br.com.lannevio.lgpdterceiros.LgpdTerceirosActivity
import br.com.lannevio.lgpdterceiros.LgpdTerceirosPrefs
import br.com.lannevio.lgpdterceiros.ProcessoTermosTerceiros
import br.com.lannevio.lgpdterceiros.UrlTermosUsoTerceirosTO
import br.com.lannevio.login.AlertInvalidVersion
import br.com.lannevio.login.LoginTO
import br.com.lannevio.login.ProcessoLogout
import br.com.lannevio.login.boletimdigital.BoletimDigitalActivity
import br.com.lannevio.login.loginobrigatorio.LoginObrigatorioActivity
import br.com.lannevio.login.strategiaPosLogin.Processador
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.persistencia.dao.InboxDAO
import br.com.lannevio.persistencia.dao.NotificacaoInboxDAO
import br.com.lannevio.persistencia.dao.UsuarioDAO
import br.com.lannevio.persistencia.po.InboxPO
import br.com.lannevio.persistencia.po.NotificacaoInboxPO
import br.com.lannevio.questionario.ui.QuestionarioDinamicoFragment
import br.com.lannevio.to.CarrosselTO
import br.com.lannevio.to.InboxTO
import br.com.lannevio.to.NotificacaoInboxTO
import br.com.lannevio.util.Actions
import br.com.lannevio.util.AlertAndroid
import br.com.lannevio.util.AsynctaskHelper
import br.com.lannevio.util.customMessageMenu
import br.com.lannevio.util.isToUseCustomMessageMenu
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.LogHelper

import com.androidquery.AQuery
import com.bradebex.mobile.BuildConfig
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.bradebex.cassi.R
import com.squareup.picasso.Picasso
import com.synnapps.carouselview.CarouselView
import com.synnapps.carouselview.ImageClickListener
import com.synnapps.carouselview.ImageListener
import com.viewpagerindicator.CirclePageIndicator

import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap

/**
 * Dashboard Activity is the base activity to manage dashboard access
 */
class DashboardActivity : ActivityExtended(), PermissionAwareActivity {
    /**
     * Taken from the ReactApplication's host in onCreate; onActivityResult forwards every result
     * to it.
     */
    private lateinit var reactInstanceManager: ReactInstanceManager

    @JvmField
    var tag: String? = null
    /**
     * Holds the questionnaire task started by openQuestionario so that its onPostExecute can read
     * retornoWS.
     */
    private var processoQuizDinamico: ProcessoQuizDinamico? = null

    /**
     * Dashboard screen fragment. onCreateView builds the view and registers receivers, onResume
     * reruns the carousel load and post-login checks each time, and onDestroyView/onDestroy
     * unregister the receivers and cancel pending work.
     */
    class Frag : FragmentExtended() {
        /**
         * Kept together with the runnable from configuraMensagemDeBoasVindas so that onDestroy can
         * remove the delayed welcome post; the runnable is null when nothing was scheduled.
         */
        private var handlerBoasVindas: Handler? = null
        private var boasVindasRunnable: Runnable? = null
        /**
         * Filled by configCarrosel once the banner task reports success.
         */
        lateinit var carouselView: CarouselView
        private lateinit var mIndicator: CirclePageIndicator
        /**
         * Pager and indicator that ProcessoAutoScrollCarrossel advances together, page by page.
         */
        private lateinit var mPagerCarrossel: ViewPager
        private lateinit var mIndicatorCarrossel: CirclePageIndicator
        /**
         * Current banner load task; processoCarrocel cancels the previous one before starting a
         * new one, and onDestroy cancels whichever is left.
         */
        private var processoCarrossel: ProcessoCarrossel? = null
        private var processoAutoScrollCarrossel: ProcessoAutoScrollCarrossel? = null
        /**
         * Assigned in onCreateView; the configuration receiver reads the
         * "login.entrou_como_visitante" flag from it.
         */
        private lateinit var preferences: SharedPreferences
        private lateinit var inboxReceiver: BroadcastReceiver
        private lateinit var updateConfiguracaoBroadcastReceiver: BroadcastReceiver
        private var onPageChangeListener: ViewPager.OnPageChangeListener? = null
        /**
         * Set when the logoff menu item starts a logout task; onPause cancels it and removes its
         * loading dialog.
         */
        private var processoLogout: ProcessoLogout? = null
        private var processoQuizDinamico: ProcessoQuizDinamico? = null
        private lateinit var layoutContratoSelecionado: View
        private lateinit var dividerSeparator: View
        /**
         * Nullable because it is only created when contract selection is enabled; both teardown
         * methods unregister it only when it is set.
         */
        private var contratoReceiver: BroadcastReceiver? = null
        private lateinit var loginBroadcastReceiver: BroadcastReceiver
        /**
         * Root view returned by onCreateView; the contract bar, navigation calls and the message
         * panel look up their children in it.
         */
        private lateinit var viewPrincipal: View
        /**
         * Built from the fragment context at the start of onCreateView; most configuration checks
         * in the fragment read from this instance.
         */
        private lateinit var customizacaoCliente:CustomizacaoCliente

        /**
         * Order matters here: customizacaoCliente and viewPrincipal are set first because later
         * steps read them, and the contract selector is configured last because it looks up views
         * inside viewPrincipal.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            customizacaoCliente =  CustomizacaoCliente(context)
            viewPrincipal = inflater.inflate(R.layout.ly_dashboard_new, null)
            carouselView = viewPrincipal.findViewById<View>(R.id.carouselViewDash) as CarouselView

            // Locks the host activity to portrait every time this view is created.
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

            // Carrega listas de ícones
            if (childFragmentManager.findFragmentById(R.id.layout_icones) == null) {
                // Only reached when layout_icones holds no fragment yet, so a child fragment
                // restored after recreation is not added a second time.
                val ft = childFragmentManager.beginTransaction()
                ft.add(R.id.layout_icones, DashboardIconesFrag())
                ft.commit()
            }

            val actionBar = (activity as AppCompatActivity).supportActionBar
            // The custom action bar layout is used only when the client configuration does not ask
            // for toolbar text; the title and the up arrow are hidden with it.
            if (actionBar != null && !customizacaoCliente.utilizaTextoToolbar()) {
                actionBar.setCustomView(R.layout.ly_dash_actionbar)
                actionBar.setDisplayShowTitleEnabled(false)
                actionBar.setDisplayShowCustomEnabled(true)
                actionBar.setDisplayHomeAsUpEnabled(false)
                actionBar.show()
            }

            // The sign-language button is null when there is no action bar or when its custom view
            // lacks that id; in that case no listener is set.
            val imageButton = actionBar?.customView?.findViewById<View>(R.id.imgButton_libras) as ImageButton?
            if (imageButton != null) {
                imageButton.setOnClickListener {
                    try {
                        // openUrl handles ActivityNotFoundException itself, and the outer catch
                        // absorbs any other exception raised while reading or opening the URL.
                        openUrl(customizacaoCliente.urlPerfilLibrasURL)
                    } catch (e: Exception) {
                    }
                }
            }
            loginBroadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                }
            }
            // LocalBroadcastManager delivers only within this process and on the main thread, so
            // these receivers can touch views and fragments directly.
            LocalBroadcastManager.getInstance(
                requireActivity()
            ).registerReceiver(
                loginBroadcastReceiver,
                IntentFilter(Actions.getLoginAction())
            )
            inboxReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                }
            }
            // One receiver listens for both the received-inbox and the read-inbox actions.
            val filter = IntentFilter()
            filter.addAction(Actions.getReceiveInbox())
            filter.addAction(Actions.getReadInbox())
            LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(inboxReceiver, filter)
            //Broadcast para atualizar as configurações da área de aplicação
            updateConfiguracaoBroadcastReceiver = object : BroadcastReceiver() {
                // Runs whenever a configuration refresh is broadcast. It reloads the shared
                // configuration, may add the upgrade dialog, and may force the mandatory-login
                // screen.
                override fun onReceive(context: Context, intent: Intent) {
                    //Atualiza a instancia da configuração com as novas configurações
                    CustomizacaoCliente.refreshConfiguracao(context)
                    if (customizacaoCliente.needUpgrade()) {
                        // commitAllowingStateLoss lets the dialog be added even when the broadcast
                        // arrives after the state was saved; the cost is that the dialog is lost
                        // on restore.
                        val dialog = AlertInvalidVersion.getIntance(activity)
                        fragmentManager!!.beginTransaction()
                            .add(dialog, "invalidVersion")
                            .commitAllowingStateLoss()
                    }
                    //Verifica se o login é obrigatório
                    if (CustomizacaoCliente(this@Frag.context).utilizaLoginObrigatorioAsBoolean) {
                        // The mandatory-login screen opens only when no user is stored and the
                        // visitor flag is unset; finish removes the dashboard so that Back does
                        // not return to it.
                        val usuarioTO = UsuarioDAO(context).findUsuario()
                        if (usuarioTO == null && !preferences.getBoolean("login.entrou_como_visitante", false)) {
                            requireActivity().startActivity(
                                Intent(requireActivity(), LoginObrigatorioActivity::class.java)
                            )
                            requireActivity().finish()
                        }
                    }
                }
            }
            LocalBroadcastManager.getInstance(
                requireActivity()
            ).registerReceiver(
                updateConfiguracaoBroadcastReceiver,
                IntentFilter(Actions.getRefreshConfiguracao())
            )
            // Also checked once at creation, so an outdated version is flagged before any refresh
            // broadcast; the receiver path uses the same "invalidVersion" tag.
            if (customizacaoCliente.needUpgrade()) {
                val invalidVersion =
                    AlertInvalidVersion.getIntance(requireActivity())
                invalidVersion.show(fragmentManager!!, "invalidVersion")
            }

            // Needed for onOptionsItemSelected below to receive menu clicks.
            setHasOptionsMenu(true)

            //Verifica se a mensagem de boas vindas deve ser mostrada
            preferences = PreferenceManager.getDefaultSharedPreferences(requireActivity())
            handlerBoasVindas = Handler()
            // The Handler is bound to the main looper here. The returned runnable is null when the
            // welcome message was already sent or the client has no inbox functionality.
            boasVindasRunnable = configuraMensagemDeBoasVindas(requireActivity(), handlerBoasVindas!!)

            //Verifica se a activity que chamou esta é para direcionar para somente uma funcionalidade
            if (arguments != null && arguments!!.getSerializable("openFuncionalidadePara") != null) {
                // Present when the caller wants the dashboard to open one functionality straight
                // away; a SemPermissaoException from abre becomes an access-denied dialog.
                val openFuncionalidade: OpenFuncionalidade = arguments!!.getSerializable("openFuncionalidadePara") as OpenFuncionalidade
                try {
                    openFuncionalidade.abre(requireActivity())
                } catch (e: SemPermissaoException) {
                    // The dashboard label is only used when custom menu messages are enabled for
                    // this type; otherwise the generic acesso_negado string is shown.
                    val mensagemDashboard = if (openFuncionalidade.funcionalidadeTP != null)
                        customizacaoCliente.getLabelDashboard(openFuncionalidade.funcionalidadeTP)
                    else
                        ""
                    var mensagem = getString(R.string.acesso_negado)
                    // Se habilitado customiza a mensagem com denominação do item do menu
                    if (isToUseCustomMessageMenu(requireContext(), openFuncionalidade.funcionalidadeTP)) {
                        mensagem = customMessageMenu(requireContext(), mensagemDashboard)
                    }
                    AlertAndroid.showCriticaDialog(
                        context, mensagem
                    )
                }
            }
            // Logica do seletor de contratos
            if (customizacaoCliente.utilizacaSelecaoContratos) {
                // Must run after viewPrincipal is inflated, because it looks up the contract bar
                // and divider inside it.
                configuraSeletorContrato()
            }

            return viewPrincipal
        }

        override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
        ) {
            super.onViewCreated(view, savedInstanceState)

        }

        /**
         * Removes the receivers so that broadcasts arriving after the view is gone do not reach
         * it; contratoReceiver is only removed when the selector was configured.
         */
        override fun onDestroyView() {
            super.onDestroyView()
            val localBroadcastManager = LocalBroadcastManager.getInstance(requireActivity())
            localBroadcastManager.unregisterReceiver(loginBroadcastReceiver)
            localBroadcastManager.unregisterReceiver(inboxReceiver)
            localBroadcastManager.unregisterReceiver(updateConfiguracaoBroadcastReceiver)
            if (contratoReceiver != null) {
                localBroadcastManager.unregisterReceiver(contratoReceiver!!)
            }
        }

        /**
         * Opens the URL in a browsable app as a new task; if no app can handle it,
         * ActivityNotFoundException is caught and nothing happens.
         */
        private fun openUrl( urlString: String) {
            try {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(browserIntent)
            } catch (exception: ActivityNotFoundException) {

            }
        }

        /**
         * Tints the contract bar and its divider from the theme font colour and opens the contract
         * selection screen on tap. It re-fills the bar on each selected-contract broadcast, and
         * the last call fills it once right away.
         */
        private fun configuraSeletorContrato() {
            layoutContratoSelecionado = viewPrincipal.findViewById(R.id.layout_contrato_selecionado)
            layoutContratoSelecionado.setBackgroundColor(customizacaoCliente.fontColor90Porcento)
            layoutContratoSelecionado.setOnClickListener {
                Navigation.findNavController(viewPrincipal).navigate(R.id.contrato_selecionado_fragment)
            }
            dividerSeparator = viewPrincipal.findViewById(R.id.divider_contrato)
            dividerSeparator.setBackgroundColor(customizacaoCliente.getFontColorTheme(0.8f))
            contratoReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    fillContratoSelecionado()
                }
            }
            LocalBroadcastManager.getInstance(requireActivity())
                .registerReceiver(contratoReceiver!!, IntentFilter(Actions.getContratoSelecionado()))
            fillContratoSelecionado()
        }

        /**
         * Hides the contract bar entirely when ContratoPrefs has no selection; otherwise it shows
         * the stored name and description.
         */
        private fun fillContratoSelecionado() {
            // Exibe o contrato selecionado, se houver
            val contratoSelecionadoTO =
                ContratoPrefs.getSelecionado(viewPrincipal!!.context)
            if (contratoSelecionadoTO != null) {
                (viewPrincipal.findViewById<View>(R.id.textview_nome_contrato_selecionado) as TextView).text = contratoSelecionadoTO.nome
                (viewPrincipal.findViewById<View>(R.id.textview_descricao_contrato_selecionado) as TextView).text = contratoSelecionadoTO.descricao
                layoutContratoSelecionado!!.visibility = View.VISIBLE
            } else {
                layoutContratoSelecionado!!.visibility = View.GONE
            }
        }

        /**
         * Chama o processo carregador do carrocel principal
         */
        private fun processoCarrocel() {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so cancelling the
            // previous load lets only the newest one reach configCarrosel after repeated onResume
            // calls.
            processoCarrossel?.cancel(true)
            processoCarrossel = object : ProcessoCarrossel(requireActivity()) {
                // The isCancelled check skips late results. A false result shows an information
                // dialog about failing to fetch data from the internet. A true result passes the
                // task's lista to configCarrosel, which requires lista to be set.
                override fun onPostExecute(result: Boolean) {
                    Log.d("Dashboard", "onPostExecute")
                    if (!isCancelled && requireActivity().supportFragmentManager != null) {
                        if (false == result) {
                            val dialog = AlertDialogFragment.newInstance(
                                R.string.informacao,
                                R.string.nao_foi_possivel_buscar_dados_pela_internet
                            )
                            fragmentManager!!.beginTransaction()
                                .add(dialog, "AlertDialogFragment")
                                .commitAllowingStateLoss()
                        } else {
                            configCarrosel(lista!!)
                        }
                    }
                }
            }
            (processoCarrossel as ProcessoCarrossel).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }


        /**
         * Each page loads the client base URL plus "carrossel/" plus the banner's imagem; for
         * example, imagem "a.png" becomes base + "carrossel/a.png". Page count follows the list
         * size, and a click opens that banner's functionality.
         */
        private fun configCarrosel(listBanners: List<CarrosselTO>) {
            val baseImage = customizacaoCliente.urlBaseArquivo + "carrossel/"
            val imageListener = object : ImageListener {
                override fun setImageForPosition(position: Int, imageView: ImageView) {
                    Picasso.with(requireContext()).load(baseImage + listBanners[position].imagem)
                        .into(imageView)
                    // FIT_XY stretches the banner to fill the view without keeping its aspect
                    // ratio.
                    imageView.scaleType = ImageView.ScaleType.FIT_XY
                }
            }
            carouselView.setImageListener(imageListener)
            carouselView.pageCount = listBanners.size
            // The configured delay is in seconds and slideInterval takes milliseconds; for
            // example, a delay of 5 gives 5000.
            carouselView.slideInterval = (customizacaoCliente.delayCarrossel * 1000)
            carouselView.setImageClickListener(object: ImageClickListener{
                override fun onClick(position: Int) {
                    openFuncionalidade(position,listBanners)
                }

            })
        }

        /**
         * A banner without idFuncionalidade does nothing on click. Otherwise the id is mapped
         * through FuncionalidadeTP.parse, and any idRegistro is passed on under "idRegistroParam".
         */
        private fun openFuncionalidade(position: Int, listBanners: List<CarrosselTO>) {

            if (listBanners[position].idFuncionalidade != null) {
                val funcionalidadeTP = FuncionalidadeTP.parse(listBanners[position].idFuncionalidade.toInt())
                val params = HashMap<String, String>()
                if (listBanners[position].idRegistro != null) {
                    params["idRegistroParam"] = listBanners[position].idRegistro
                }
                val openFuncionalidade = OpenFuncionalidade(funcionalidadeTP, params)
                // When the client blocks functionalities, every banner except REDE_CREDENCIADA
                // shows the configured block message instead of navigating.
                if (customizacaoCliente.bloqueiaFuncionalidadeAsBoolean &&
                    funcionalidadeTP !== FuncionalidadeTP.REDE_CREDENCIADA
                ) {
                    val alertDialogFragment = AlertDialogFragment.newInstance(
                        getString(R.string.app_name), null,
                        customizacaoCliente.mensagemBloqueioFuncionalidade
                    )
                    fragmentManager!!.beginTransaction()
                        .add(alertDialogFragment, "AlertDialogFragment")
                        .commitAllowingStateLoss()
                } else {
                    try {
                        // Navigates from viewPrincipal. A SemPermissaoException becomes the same
                        // access-denied dialog as in onCreateView, with the label falling back
                        // when the type is null.
                        openFuncionalidade.abreNavigation(requireActivity(), viewPrincipal)
                    } catch (e: SemPermissaoException) {
                        val mensagemDashboard = if (funcionalidadeTP != null)
                            customizacaoCliente.getLabelDashboard(funcionalidadeTP)
                        else
                            ""
                        var mensagem = getString(R.string.acesso_negado)
                        // Se habilitado customiza a mensagem com denominação do item do menu
                        if (isToUseCustomMessageMenu(requireContext(), funcionalidadeTP)) {
                            mensagem = customMessageMenu(requireContext(), mensagemDashboard)
                        }
                        AlertAndroid.showCriticaDialog(
                            context, mensagem
                        )
                    }
                }
            }

        }

        /**
         * Shows a panel whose spinner lists every FuncionalidadeTP name, sorted alphabetically.
         * Its send button builds a broadcast-type NotificacaoInboxTO with code "-1" for the chosen
         * type. It sends that object as JSON under "br.com.lannevio.Data" in a system broadcast
         * with the push RECEIVE action, categorised by this package name.
         */
        private fun configuraEnviadorMensagemFake() {
            val aq = AQuery(viewPrincipal)
            (aq.id(R.id.layout_mensagem_fake) as AQuery).visibility(View.VISIBLE)
            val funcs: MutableList<String> = ArrayList()
            for (funcionalidadeTP in FuncionalidadeTP.values()) {
                funcs.add(funcionalidadeTP.toString())
            }
            Collections.sort(funcs)
            val adapter = ArrayAdapter(
                requireActivity(), android.R.layout.simple_spinner_item, funcs
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            (aq.id(R.id.spinner) as AQuery).adapter(adapter)
            (aq.id(R.id.button_enviar) as AQuery).clicked(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val notificacaoInboxTO = NotificacaoInboxTO()
                    notificacaoInboxTO.codigo = "-1"
                    notificacaoInboxTO.tipoEnvio = EnvioInboxTP.BROADCAST.ordinal
                    val funcionalidadeTP: FuncionalidadeTP = FuncionalidadeTP.valueOf(
                        (aq.id(R.id.spinner) as AQuery).getSelectedItem() as String)
                    // The chosen type's numeric codigo goes in as text, and the message reads app
                    // name, a colon, then the type name.
                    notificacaoInboxTO.idFuncionalidade = funcionalidadeTP.codigo.toString()
                    notificacaoInboxTO.mensagem =
                        getString(R.string.app_name) + ": " + funcionalidadeTP.toString()
                    val intent = Intent("com.google.android.c2dm.intent.RECEIVE")
                    intent.addCategory(requireActivity().packageName)
                    try {
                        // A serialisation IOException is logged, and no broadcast is sent in that
                        // case.
                        intent.putExtra(
                            "br.com.lannevio.Data",
                            ProcessoConfiguracao.mapper!!.writeValueAsString(notificacaoInboxTO)
                        )
                        requireActivity().sendBroadcast(intent)
                    } catch (e: IOException) {
                        LogHelper.log(e)
                    }
                }
            })
        }

        /**
         * Removes the pending welcome runnable so it cannot fire after destruction, cancels the
         * banner load, and unregisters the receivers; LocalBroadcastManager returns quietly for a
         * receiver that is no longer registered.
         */
        override fun onDestroy() {
            super.onDestroy()
            if (boasVindasRunnable != null) {
                handlerBoasVindas!!.removeCallbacks(boasVindasRunnable!!)
            }
            if (processoCarrossel != null) processoCarrossel!!.cancel(true)
            val localBroadcastManager = LocalBroadcastManager.getInstance(
                requireActivity()
            )
            localBroadcastManager.unregisterReceiver(loginBroadcastReceiver)
            localBroadcastManager.unregisterReceiver(inboxReceiver)
            localBroadcastManager.unregisterReceiver(updateConfiguracaoBroadcastReceiver)
            if (contratoReceiver != null) {
                localBroadcastManager.unregisterReceiver(contratoReceiver!!)
            }
        }

        /**
         * Leaving the screen abandons any running logout: the task is cancelled and its
         * "DialogCarregando" loading dialog is removed, allowing state loss because onPause can
         * come right before state is saved.
         */
        override fun onPause() {
            super.onPause()
            if (processoLogout != null) {
                processoLogout!!.cancel(true)
                var dialogCarregando: Fragment?
                val fm = requireActivity().supportFragmentManager;
                dialogCarregando = fm.findFragmentByTag("DialogCarregando");
                if (dialogCarregando != null) {
                    fm.beginTransaction().remove(dialogCarregando).commitAllowingStateLoss();
                }
            }
        }

        /**
         * Runs on every return to the dashboard, so the bulletin check, banner reload, cadastral
         * update and third-party terms check repeat each time; lgpdTerceiros limits its own check
         * to once an hour.
         */
        override fun onResume() {
            super.onResume()
            abrirBoletimDigitalPoslogin(requireActivity())
            processoCarrocel()
            atualizacaoCadastralPoslogin(requireActivity(), viewPrincipal)
            lgpdTerceiros(requireActivity())
        }

        //region Methods Menu
        override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
            super.onCreateOptionsMenu(menu, inflater)
        }

        /**
         * The config and login items are consumed with no action, logoff starts a ProcessoLogout,
         * and other ids go to the superclass. Each handled id returns true.
         */
        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_config,
                R.id.menu_login-> {

                }
                R.id.menu_logoff -> {
                    // On success, and only when login is mandatory, this opens the mandatory-login
                    // screen with CLEAR_TOP and finishes the activity. The carousel is reloaded
                    // after every result, including failure.
                    processoLogout = object : ProcessoLogout(
                        fragmentManager,
                        context,
                    ) {
                        override fun onPostExecute(result: Boolean) {
                            super.onPostExecute(result)
                            if (result) {
                                if (!isCancelled && customizacaoCliente.utilizaLoginObrigatorioAsBoolean) {
                                    val intent = Intent(
                                        requireActivity(),
                                        LoginObrigatorioActivity::class.java
                                    )
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    startActivity(intent)
                                    requireActivity().finish()
                                }
                            }
                            processoCarrocel();
                        }
                    }

                    AsynctaskHelper.executeAsyncTask(processoLogout as ProcessoLogout)
                }
                else -> return super.onOptionsItemSelected(item)

            }
            return true
        }

        //endregion
        companion object {
        /**
         * Delay in milliseconds before the welcome message is posted, so it arrives two seconds
         * after scheduling.
         */
        private const val timeDelayBoasVindas: Long = 2000

        /**
         * Configura o metodo para que a mensagem de boas vindas seja enviada com um delay; devolve o
         * runnable agendado, que o onDestroy de quem chama remove do handler
         */
        @JvmStatic
        fun configuraMensagemDeBoasVindas(activity: Activity, handlerBoasVindas: Handler): Runnable? {
            // Schedules only while "pref_msg_boas_vindas" is still false and the client has the
            // inbox functionality. The runnable sets that flag when it runs, so later calls return
            // null.
            val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
            if (!preferences.getBoolean("pref_msg_boas_vindas", false)) if (CustomizacaoCliente(activity).hasFuncionalidadeInbox())
                return boasVindasRunnable(activity).also { handlerBoasVindas.postDelayed(it, timeDelayBoasVindas) }
            return null
        }

        /**
         * Verifica, no máximo uma vez por hora, se há termos de terceiros pendentes de consentimento
         */
        @JvmStatic
        fun lgpdTerceiros(activity: Activity) {
            // Only runs when the client enables specific LGPD handling; otherwise the call does
            // nothing.
            if (CustomizacaoCliente(activity).utilizaLgpdEspecifico) {
                val grupoFamiliaDAO = GrupoFamiliaDAO(activity)
                val dataUltTermoVerif = LgpdTerceirosPrefs.getLgpdTerceirosDataUltTermoVerif(activity)
                var verificar = true
                try {
                    // The last check time is stored as text in milliseconds. For example, if it
                    // was saved at 1000000, a check at 4600001 passes because 1000000 + 3600000 =
                    // 4600000. If parsing fails, the exception is logged and verificar stays true,
                    // so the check runs.
                    verificar = System.currentTimeMillis() > dataUltTermoVerif.toLong() + 3600000L
                } catch (e: Exception) {
                    LogHelper.log(e)
                }
                // Requires a logged family group. The task's callback opens the terms screen only
                // when consentimentosPendentes is above zero.
                if (grupoFamiliaDAO.findLogado() != null && verificar) {
                    ProcessoTermosTerceiros(activity) { urlTermosUsoTerceirosTO: UrlTermosUsoTerceirosTO ->
                        if (urlTermosUsoTerceirosTO.consentimentosPendentes > 0) {
                            LgpdTerceirosActivity.open(activity)
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            }
        }

        /**
         * Envia a mensagem de boas vindas
         */
        private fun boasVindasRunnable(activity: Activity) = object : Runnable {
            // Builds a push-style JSON payload and reads it back as a NotificacaoInboxTO, so the
            // welcome text follows the received-push path: stored, broadcast to the inbox
            // receivers, and shown as a system notification.
            override fun run() {
                val customizacaoCliente = CustomizacaoCliente(activity)
                val mensagem = customizacaoCliente.mensagemBoasVindas
                // writeValueAsString already quotes and escapes the message, which is why the
                // alert placeholder has no quotes of its own while idf does.
                val msg = String.format(
                    "{\"alert\":%s,\"id\":-1,\"tipo\":0,\"idf\":\"%s\"}",
                    ProcessoConfiguracao.mapper!!.writeValueAsString(mensagem),
                    FuncionalidadeTP.INBOX.codigo.toString()
                )
                val bundle = Bundle()
                bundle.putString("br.com.lannevio.Data", msg)
                bundle.putString("time", "2000-01-01T00:00:01.000Z")
                // String concatenation, not arithmetic: "-1" followed by the current epoch
                // milliseconds.
                bundle.putString("push_id", "-1" + Date().getTime())
                try {
                    val notificacaoInboxTO = ProcessoConfiguracao.mapper!!.readValue(
                        bundle.getString("br.com.lannevio.Data"),
                        NotificacaoInboxTO::class.java
                    )
                    notificacaoInboxTO.idFuncionalidade = FuncionalidadeTP.INBOX.codigo.toString()
                    // The stored notification is announced with the same received-inbox action the
                    // fragment's inboxReceiver listens for.
                    NotificacaoInboxDAO(activity).create(NotificacaoInboxPO(notificacaoInboxTO))
                    LocalBroadcastManager.getInstance(activity)
                        .sendBroadcast(Intent(Actions.getReceiveInbox()))
                    val pushListenerService = PushListenerService()
                    val notification = pushListenerService.getNotification(activity, notificacaoInboxTO, bundle)
                    val mNotificationManager = activity
                        .getSystemService(Activity.NOTIFICATION_SERVICE) as NotificationManager?
                    val id = System.currentTimeMillis().toInt()
                    mNotificationManager?.notify(id, notification)
                } catch (e: Exception) {
                    LogHelper.log(e)
                }
                // Independently of the notification, a direct-message inbox record with the
                // welcome text is stored. The flag is then set so that
                // configuraMensagemDeBoasVindas does not schedule it again.
                val inboxTO = InboxTO()
                inboxTO.fillBoasVindas(customizacaoCliente.mensagemBoasVindas)
                inboxTO.tipoEnvio = EnvioInboxTP.DM.ordinal
                InboxDAO(activity).create(InboxPO(inboxTO))
                val editor = PreferenceManager.getDefaultSharedPreferences(activity).edit()
                editor.putBoolean("pref_msg_boas_vindas", true)
                editor.apply()
            }
        }

        /**
         * Metodo de abertura de atualização cadastral
         */
        @JvmStatic
        fun atualizacaoCadastralPoslogin(activity: Activity, viewPrincipal: View) {
            // Reads the preference keyed by the logged user's cpf. Only the string "true" for a
            // titular user starts the post-login Processador with the configured operator type; no
            // logged user or a missing value does nothing.
            val customizacaoCliente = CustomizacaoCliente(activity)
            val operadoraTP: OperadoraTP = OperadoraTP.parseByCodigo(customizacaoCliente.idOperadora)
            val grupoFamiliaTO = GrupoFamiliaDAO(
                activity
            ).findLogado()
            if (grupoFamiliaTO != null) {
                val defaultSharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(activity)
                var cod: Any? = null
                try {
                    cod = defaultSharedPreferences.getString(grupoFamiliaTO.cpf, null)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                if (cod != null) {
                    val processador = Processador(activity)
                    if (cod == "true" && grupoFamiliaTO.isTitular) {
                        processador.processar(activity, viewPrincipal, true, operadoraTP)
                    }
                }
            }
        }

        /**
         * Abre o boletim digital quando sinalizado nas preferências do usuário logado na CASSI.
         */
        @JvmStatic
        fun abrirBoletimDigitalPoslogin(activity: Activity) {
            // Looks up "boletim_digital_" plus the logged user's cpf. The bulletin opens only when
            // that value is "true" and the configured operator code parses to the constant
            // compared below.
            val customizacaoCliente = CustomizacaoCliente(activity)
            val operadoraTP: OperadoraTP = OperadoraTP.parseByCodigo(customizacaoCliente.idOperadora)
            val grupoFamiliaTO = GrupoFamiliaDAO(
                activity
            ).findLogado()
            if (grupoFamiliaTO != null) {
                val defaultSharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(activity)
                var cod: Any? = null
                try {
                    cod = defaultSharedPreferences.getString("boletim_digital_" + grupoFamiliaTO.cpf, null)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                if (cod != null) {
                    if (cod == "true" && operadoraTP === OperadoraTP.CASSI) {
                        BoletimDigitalActivity.open(activity)
                    }
                }
            }
        }
        }

        /**
         * Inner class to manage the scroll carrocel using the configured delay
         */
        inner class ProcessoAutoScrollCarrossel : Thread() {
            /**
             * Loop flag; it is cleared when the fragment has no activity, which ends the thread.
             */
            var active = true

            /**
             * Each cycle moves the pager one page forward on the UI thread, wrapping to 0 after
             * the last page, then sleeps for the configured delay. For example, with 3 pages at
             * item 2 the next item is 0 and the jump is not animated; from item 0 it animates to
             * 1.
             */
            override fun run() {
                while (active) {
                    try {
                        // With no adapter set, the cycle only sleeps and checks again.
                        if (mPagerCarrossel!!.adapter != null) {
                            val posAtual: Int = mPagerCarrossel!!.currentItem
                            val pages: Int = mPagerCarrossel!!.adapter!!.count
                            if (activity != null) {
                                if (active) {
                                    runOnUiThread(
                                        object : Runnable {
                                            override fun run() {
                                                val item =
                                                    if (posAtual < pages - 1) posAtual + 1 else 0
                                                mPagerCarrossel.setCurrentItem(
                                                    item,
                                                    if (item == 0) false else true
                                                )
                                                mIndicatorCarrossel.setCurrentItem(item)
                                            }
                                        }
                                    )
                                }
                            } else {
                                active = false
                            }
                        }
                        // The delay is in seconds, so it is multiplied by 1000 for sleep. An
                        // interrupt is caught inside the loop, so only clearing active stops the
                        // thread.
                        sleep(
                            (customizacaoCliente.delayCarrossel * 1000
                        ).toLong()
                    )
                } catch (e: InterruptedException) {
                }
                }
            }
        }
    }

    /**
     * Calls the static hooks only when other code has assigned them, passing this activity.
     */
    override fun onResume() {
        super.onResume()
        iDashboardOnResume?.onResume(this)
        iDashboardVerificaNovosTermos?.onResumeVerifica(this)
    }

    // In App Review
    lateinit var manager: ReviewManager
    /**
     * Set from the successful request task just before launchReviewFlow uses it.
     */
    lateinit var reviewInfo: ReviewInfo
    /**
     * Requests review info and, on success, launches the in-app review flow; failures and
     * completion are ignored. manager must be created first, as onCreate does right before calling
     * this.
     */
    private fun Review() {

        val request = manager!!.requestReviewFlow()
        request.addOnCompleteListener(
            object : OnCompleteListener<ReviewInfo>{
                override fun onComplete(task: Task<ReviewInfo>) {
                    if (task.isSuccessful) {
                        reviewInfo = task.getResult()
                        manager.launchReviewFlow(this@DashboardActivity, reviewInfo)
                            .addOnFailureListener(object : OnFailureListener {
                                override fun onFailure(e: Exception) {

                                }
                            })
                            .addOnCompleteListener(object : OnCompleteListener<Void?> {
                                override fun onComplete(task: Task<Void?>) {

                                }
                            })
                    }
                }
            }
        )
            .addOnFailureListener(object: OnFailureListener {
                override fun onFailure(e: Exception) { }
            })
    }

    /**
     * Compares the build's VERSION_CODE with the configurator parameter. For example, a parameter
     * of "42" with code 40 opens the update screen, while "40" or lower does nothing. A
     * non-numeric parameter makes toInt throw.
     */
    private fun compareVersion() {
        val customizacaoCliente = CustomizacaoCliente(this)
        val version = BuildConfig.VERSION_CODE
        val u = customizacaoCliente.getParametroConfigurador("notificar_att_ultima_versao_app_android")
        if (u != null) {
            val versionApp = u?.toInt()
            if (versionApp != null) {
                if (versionApp > version) {

                    AtualizacaoVersaoActivity.open(this)
                }
            }
        }

    }

    /**
     * Holds the React Native listener between requestPermissions and its result; only one is kept,
     * so a second request replaces the first.
     */
    private var mPermissionListener: PermissionListener? = null
    override fun requestPermissions(
        permissions: Array<String>,
        requestCode: Int,
        listener: PermissionListener
    ) {
        mPermissionListener = listener
        // Calls the platform overload without a listener, whose result comes back through
        // onRequestPermissionsResult below.
        requestPermissions(permissions, requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The listener is cleared only when it reports that it handled the result; if it returns
        // false, it also sees the next result.
        if (mPermissionListener != null && mPermissionListener!!.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
            )
        ) {
            mPermissionListener = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // the fragments (the news filter) get their results through the activity's own dispatch
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so that React Native modules which started an activity receive its result.
        reactInstanceManager.onActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * The content view must be set before findNavController looks up layoutFrag. The bottom
     * navigation is bound to the controller before menu items are hidden and before the optional
     * redirect selects a tab.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ly_fragment)
        val supportActionBar = supportActionBar
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        val application = context.applicationContext as ReactApplication
        reactInstanceManager = application.reactNativeHost.reactInstanceManager
        val navController = Navigation.findNavController(this, R.id.layoutFrag)
        val navView = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        NavigationUI.setupWithNavController(navView, navController)
        // Starts the questionnaire check only when a family group is logged in.
        abrirQuestionarioDinamicoAbrirApp()
        // The chat tab stays visible only for a logged user whose stored login JSON parses and
        // whose type is not "proponente"; no user, or JSON that fails with IOException, hides it.
        val grupoFamiliaTO = GrupoFamiliaDAO(context).findLogado()
        if (grupoFamiliaTO != null) {
            try {
                val logado = ProcessoConfiguracao.mapper!!.readValue(
                    grupoFamiliaTO.jsonRetornoLogin,
                    LoginTO::class.java
                )
                val typeUser: String = logado.getTIPOUSER()
                if (typeUser == "proponente") {
                    navView.menu.findItem(R.id.chat_fragment).isVisible = false
                }
            } catch (e: IOException) {
                e.printStackTrace()
                navView.menu.findItem(R.id.chat_fragment).isVisible = false
            }
        } else {
            navView.menu.findItem(R.id.chat_fragment).isVisible = false
        }
        // In App Review
         manager = ReviewManagerFactory.create(this)

        // Runs on every onCreate, so the review flow is requested each time the activity is
        // created.
        Review()

        val bundle_comeback = intent.extras
        if (null != bundle_comeback){
            // When the activity is started with "redirectLoginDashboard" set to true, it selects
            // the config tab and then navigates to the login screen on top of it.
            if (bundle_comeback.getBoolean("redirectLoginDashboard", false)){
                navView.selectedItemId = R.id.config_fragment
                navController.navigate(R.id.login_fragment)
            }
        }
        // Runs last, so the update screen opens over a fully set-up dashboard.
        compareVersion()
    }



    companion object {

        /**
         * Static hooks assigned by other code; because they live on the companion, they persist
         * across activity instances and run from each instance's onResume.
         */
        @JvmField
        var iDashboardOnResume: IDashboardOnResume? = null

        @JvmField
        var iDashboardVerificaNovosTermos: IDashboardVerificaNovosTermos? = null
    }
    /**
     * Only a logged family group triggers the questionnaire lookup.
     */
    private fun abrirQuestionarioDinamicoAbrirApp() {
        if (GrupoFamiliaDAO(this).findLogado() != null) {
            openQuestionario()
        }
    }

    private fun openQuestionario() {
        // Opens the questionnaire only when the call succeeded, status is true, data is non-empty
        // and its first entry's preenchida is false; a cancelled task does nothing.
        processoQuizDinamico = object : ProcessoQuizDinamico(this) {
            override fun onPostExecute(result: Boolean) {
                if (!isCancelled && supportFragmentManager != null) {
                    if (result && retornoWS.status && retornoWS.data != null) {
                        if (retornoWS.data.size > 0 && retornoWS.data[0].preenchida == false) {
                            openIntentQuestionario()
                        }
                    }
                }
            }
        }
        processoQuizDinamico!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    private fun openIntentQuestionario() {
        startActivity(Intent(this, QuestionarioDinamicoFragment::class.java))
    }

    /**
     * Contract for the iDashboardOnResume hook; onResume receives the resuming dashboard activity.
     */
    interface IDashboardOnResume{
        fun onResume(activity:Activity)

    }
    /**
     * Contract for the iDashboardVerificaNovosTermos hook, called right after iDashboardOnResume
     * in each onResume.
     */
    interface IDashboardVerificaNovosTermos{
        fun onResumeVerifica(activity:Activity)

    }

}
