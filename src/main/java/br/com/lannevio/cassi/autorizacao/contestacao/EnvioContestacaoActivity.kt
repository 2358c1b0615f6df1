/*
 * Shows the result of sending a contestation (dispute) of an authorization's guide items, and lets
 * the user save and share the receipt PDF. onCreateView reads the authorization and the item list
 * from the arguments, then enviarContestacao posts them on an IO coroutine and returns to Main to
 * show the protocol and keep the PDF URL. The save button checks the storage permission, and then
 * dowloadArquivo queues the PDF in DownloadManager. A one-time registered broadcast receiver opens
 * a share chooser for the finished file. onDestroy cancels the job and unregisters that receiver.
 */
package br.com.lannevio.cassi.autorizacao.contestacao

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import br.com.lannevio.FragmentExtended
import br.com.lannevio.cassi.autorizacao.model.Autorizacao
import br.com.lannevio.cassi.autorizacao.repository.http.AutorizacaoRepository
import br.com.lannevio.cassi.autorizacao.repository.http.AutorizacaoRepositoryImpl
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.util.AlertAndroid
import br.com.lannevio.util.CustomizacaoCliente

import com.bradebex.cassi.R
import com.bradebex.mobile.R as MobileR

import java.io.File
import java.io.Serializable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.coroutines.CoroutineContext

class EnvioContestacaoActivity : FragmentExtended(), CoroutineScope {

    lateinit var mainView: View
    /**
     * Parent of every coroutine launched here; it is created in onCreateView, so nothing may call
     * launch before that.
     */
    private lateinit var job: Job


    internal val autorizacaoRepository: AutorizacaoRepository by lazy { AutorizacaoRepositoryImpl() }

    var autorizacaoTO: Autorizacao? = null
    /**
     * Stays empty until a successful response fills it, and dowloadArquivo does nothing while it
     * is empty.
     */
    var pdfUrl: String = ""
    private var filePdfName: String = ""
    val listGuiaContestar = mutableListOf<Any>()
    /**
     * Filled from the first response item; becomes "0" when that item has no protocol, and stays
     * empty if the response has no items.
     */
    var protocolo: String = ""
    private lateinit var customizacaoCliente : CustomizacaoCliente

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mainView = inflater.inflate(R.layout.ly_envio_contestacao_activity,  null)
        job = Job()

        /* Configuração de texto do cliente */
        customizacaoCliente = CustomizacaoCliente(requireContext())
        customizacaoCliente.getParametroConfigurador(getString(R.string.tx_parmetro_config_auorizacao))?.let {
            mainView.findViewById<TextView>(MobileR.id.txAutorizacaoConfirmarContestacao).setText(it)
        }

        // A missing or wrongly typed argument leaves the authorization null, and the request then
        // sends empty strings for its guide number and handle.
        autorizacaoTO =  arguments?.get(AUTORIZACAO_PARAM) as? Autorizacao
        // A missing or wrongly typed list falls back to an empty list, so the adapter below always
        // gets a non-null list.
        listGuiaContestar.addAll(arguments?.getSerializable(LIST_GUIA_CONTESTAR_PARAM) as? MutableList<Any> ?: mutableListOf<Any>())

        // The request starts as soon as the view is built, before it is returned, so each time the
        // view is recreated the contestation is posted again.
        enviarContestacao(requireActivity())

        mainView.findViewById<LinearLayout>(MobileR.id.btnSalvarComprovante)?.setOnClickListener {
            // Only when the permission is missing does the download wait for
            // onRequestPermissionsResult with code PERMISSION_STOREGE.
            if ( ActivityCompat.checkSelfPermission(requireContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                requestPermissions(
                    arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    PERMISSION_STOREGE )
            } else  {
                dowloadArquivo()

            }
        }

        // Fecha a confirmação e volta para a tela de autorizações
        mainView.findViewById<LinearLayout>(MobileR.id.btnFecharConfirmacao)?.setOnClickListener{
            Navigation.findNavController(mainView).navigate(R.id.action_envio_contestacao_autorizacao_fragment_to_autorizacao_fragment )
        }

        // Política de VM padrão, permitindo compartilhar o PDF via URI file://
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()

        mainView.findViewById<RecyclerView>(MobileR.id.recyclerEventosContestados)?.apply {
            setHasFixedSize(true)
            adapter = AdapterEnvioContestacao(listGuiaContestar)
            ViewCompat.setNestedScrollingEnabled(this, false)
        }

        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    /**
     * Guards against registering onComplete twice across repeated saves, and tells onDestroy
     * whether there is anything to unregister.
     */
    private var onCompleteRegistered = false

    /**
     * Reacts to every download-complete broadcast and rebuilds the path from filePdfName. It
     * therefore shares whatever file in the public Downloads folder currently carries that name.
     */
    private val onComplete = object : BroadcastReceiver() {
        override fun onReceive(ctxt: Context?, intent: Intent?) {
            val downloadedPdf = Uri.fromFile(
                File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).path + File.separator + filePdfName))

            val shareIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "application/pdf"
                putExtra(Intent.EXTRA_STREAM, downloadedPdf)
            }

            ctxt?.startActivity(shareIntent)
        }
    }

    private fun dowloadArquivo() {

        if (pdfUrl.isEmpty()) return

        // For example, protocol 12345 gives "Contestacao_Cassi_12345.pdf", the same name
        // onComplete looks for in Downloads.
        filePdfName = "Contestacao_Cassi_${protocolo}.pdf"
        val uri = Uri.parse(pdfUrl)

        val downloadManager = requireActivity().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = DownloadManager.Request(uri)

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setTitle("Comprovante")
        request.setDescription("Comprovante")
        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filePdfName)
        request.setMimeType("*/*")

        downloadManager.enqueue(request)

        // The receiver is registered only after the first enqueue, so it exists before that
        // download can finish.
        if (!onCompleteRegistered) {
            requireContext().registerReceiver(onComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            onCompleteRegistered = true
        }
    }

    internal fun enviarContestacao(activity: Activity) {
        // The logged-in family group supplies the e-mail and CPF sent with the request.
        val grupoFamiliaTO = GrupoFamiliaDAO(activity).findLogado()

        // Shows the sending indicator and hides the results until the response arrives on the Main
        // dispatcher.
        mainView.findViewById<LinearLayout>(MobileR.id.lyEnviandoContestacao)?.visibility = View.VISIBLE
        mainView.findViewById<ScrollView>(MobileR.id.scrollContestados)?.visibility = View.GONE

        launch {
            // The repository call runs off the main thread. Cancelling job in onDestroy stops any
            // UI update still pending.
            withContext(Dispatchers.IO) {
                val respEnviaContestacao = autorizacaoRepository.postContestar(
                    grupoFamiliaTO.email,
                    grupoFamiliaTO.cpf,
                    "",
                    autorizacaoTO?.numeroGuiaSolicitacao ?: "",
                    autorizacaoTO?.handleAutorizacao ?: "",
                    listGuiaContestar
                )

                withContext(Dispatchers.Main) {
                    mainView.findViewById<LinearLayout>(MobileR.id.lyEnviandoContestacao)?.visibility = View.GONE
                    mainView.findViewById<ScrollView>(MobileR.id.scrollContestados)?.visibility = View.VISIBLE

                    // The protocol is read even when status is false, so a failed response can
                    // still change protocolo.
                    if( respEnviaContestacao.data.isNotEmpty() )
                        protocolo = respEnviaContestacao.data[0].pedidoContestacao?.protocolo?.toString() ?: "0"

                    if ( respEnviaContestacao.status ) {
                        mainView.findViewById<TextView>(MobileR.id.txtProtocoloEnvioContestacao)?.let {
                            it.text = "# $protocolo"
                        }
                        // getOrNull keeps an empty data list from throwing; in that case the URL
                        // stays empty and saving does nothing.
                        pdfUrl = respEnviaContestacao.data.getOrNull(0)?.pedidoContestacao?.pdfUrl ?: ""
                    } else {

                        // Retrying calls this method again, which shows the indicator once more
                        // and launches a new request with the same inputs.
                        AlertAndroid.showRetryDialog(requireActivity(),{ _, _ -> enviarContestacao(activity) })
                    }

                }
            }
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            PERMISSION_STOREGE -> {
                // grantResults is empty when the permission prompt is dismissed, and that case
                // falls into the toast branch.
                if ((grantResults.isNotEmpty() && grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED)) {
                    dowloadArquivo()
                } else {
                    Toast.makeText(
                        requireContext(),
                        "Você precisa de dar permissão para executar essa ação",
                        Toast.LENGTH_LONG
                    ).show()
                }
                return
            }
        }

    }

    companion object {

        const val AUTORIZACAO_PARAM = "autorizacaoTO"
        const val LIST_GUIA_CONTESTAR_PARAM = "listGuiaContestar"
        private const val PERMISSION_STOREGE = 100

        /**
         * A null activity makes this a no-op. At runtime the list must be Serializable, or the
         * cast below throws.
         */
        fun open(activity: Activity?, autorizacaoTO: Autorizacao?, listGuiaContestar: List<Any>) {

            activity?.let {
                // This screen is a destination of the activity's graph, so its extras go as arguments.
                val bundle = Bundle()
                bundle.putSerializable(AUTORIZACAO_PARAM, autorizacaoTO)
                // The keys match those read back in onCreateView, so the destination fragment
                // receives these values as its arguments.
                bundle.putSerializable(LIST_GUIA_CONTESTAR_PARAM, listGuiaContestar as Serializable)

                Navigation.findNavController(activity, R.id.layoutFrag).navigate(R.id.envio_contestacao_autorizacao_fragment, bundle)
            }
        }
    }

    /**
     * Launches default to the Main dispatcher, and every coroutine is tied to job for
     * cancellation.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
        // Unregisters only after a save has registered the receiver, and then resets the flag.
        if (onCompleteRegistered) {
            requireContext().unregisterReceiver(onComplete)
            onCompleteRegistered = false
        }
    }
}
