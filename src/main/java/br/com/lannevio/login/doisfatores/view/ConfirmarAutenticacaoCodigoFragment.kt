/*
 * Shows the screen where the user types the two-factor code and sends it to log in. The login,
 * password and user id come from the navigation arguments. They are joined with the typed token
 * into a UsuarioTO, which ProcessoLogin runs in the background. The screen also pastes the code
 * from the clipboard and counts down the time until the code expires. The resend button just
 * returns to the previous screen.
 */
package br.com.lannevio.login.doisfatores.view

import android.content.ClipboardManager
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.Navigation
import br.com.lannevio.FragmentExtended
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.login.ProcessoLogin
import br.com.lannevio.login.doisfatores.model.HashFator
import br.com.lannevio.login.doisfatores.model.UsuarioSenha
import br.com.lannevio.to.UsuarioTO
import br.com.lannevio.util.CustomizacaoCliente
import com.google.android.material.textfield.TextInputEditText
import com.bradebex.cassi.R
import com.bradebex.mobile.R as MobileR

class ConfirmarAutenticacaoCodigoFragment : FragmentExtended() {

    private lateinit var mainView : View
    private var usuarioSenha: UsuarioSenha? = null
    private var hashFator: HashFator? = null
    private var navController: NavController? = null
    var processoLogin: ProcessoLogin? = null
    private val customizacaoCliente : CustomizacaoCliente by lazy { CustomizacaoCliente(this.requireContext()) }
    var redirectFuncionalidade: FuncionalidadeTP? = null
    /**
     * Kept so the countdown can be cancelled when it restarts and when the view is destroyed.
     */
    private var timer: CountDownTimer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.ly_confirmacao_atutenticacao_inserir_codigo, container, false)


        val activity = requireActivity()
        // Looked up in the activity's layoutFrag host. The back arrow and the resend button use it
        // to pop the back stack.
        navController = Navigation.findNavController(activity, R.id.layoutFrag)

        // The safe casts give null if an argument is missing or has another type. logarApp then
        // sends empty strings in its place.
        usuarioSenha = arguments?.get("usuarioSenhaFatores") as? UsuarioSenha
        hashFator = arguments?.get("hashFatores") as? HashFator

        // Every helper below looks up views in mainView, so they must run after the inflate above.
        toolbar()
        setHasOptionsMenu(true)
        validarCodigo()
        configBotoes()
        reenviarCodigo()
        getTimeCodigo()
        configLabels()

        return mainView
    }

    private fun toolbar(){
        val ab: ActionBar? = (activity as AppCompatActivity?)!!.supportActionBar

        if (ab != null) {
            (ab as ActionBar).setCustomView(R.layout.ly_dash_actionbar)
            (ab as ActionBar).setDisplayShowTitleEnabled(true)
            (ab as ActionBar).title = "Insira seu código"
            (ab as ActionBar).setDisplayShowCustomEnabled(false)
            (ab as ActionBar).setDisplayHomeAsUpEnabled(true)
            (ab as ActionBar).setHomeAsUpIndicator(R.drawable.ic_arrow)
            ab.show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow pops the back stack. It still reports the item as handled if navController
        // is null.
        return if (item.itemId == android.R.id.home) {
            navController?.popBackStack()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun validarCodigo(){
        mainView.findViewById<Button>(MobileR.id.button_confirmar).setOnClickListener {
            val token = this.view!!.findViewById<TextInputEditText>(MobileR.id.edittext_inserir_codigo)?.text.toString()
            // The text is read when the button is clicked, not when the screen opens. A missing
            // hashFator sends an empty user id.
            val idUsuario = hashFator?.idUsuario ?: ""
            logarApp(token, idUsuario)
        }
    }

    private fun logarApp(token: String, idUsuario: String){
        // Set to null before it is passed, so this login never carries a redirect target.
        redirectFuncionalidade = null
        val usuarioTO = UsuarioTO()
        usuarioTO.login  = usuarioSenha?.usuario ?: ""
        usuarioTO.senha  = usuarioSenha?.senha ?: ""
        usuarioTO.token = token
        usuarioTO.idUsuario = idUsuario

        processoLogin = ProcessoLogin(requireActivity(), fragmentManager, this.mainView, redirectFuncionalidade, true)
        // The thread pool lets this login run alongside other AsyncTasks instead of waiting in the
        // default serial queue.
        processoLogin!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, usuarioTO)
    }

    private fun configBotoes(){
        mainView.findViewById<ImageView>(MobileR.id.img_codigo_incoreto).setOnClickListener {
        // The close icon only hides the invalid-code banner and leaves the typed text as it is.
        mainView.findViewById<View>(MobileR.id.include_codigo_invalido).visibility = View.GONE
        }



        mainView.findViewById<LinearLayout>(MobileR.id.ly_colar_codigo).setOnClickListener {
            val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val edittext = mainView.findViewById<TextInputEditText>(MobileR.id.edittext_inserir_codigo)
            // Pastes the text of the first clip item. An empty clipboard, or an item without text,
            // clears the field to an empty string.
            edittext.text = Editable.Factory().newEditable(clipboard.primaryClip?.getItemAt(0)?.text ?: "")
        }
    }

    private fun reenviarCodigo(){
        mainView.findViewById<Button>(MobileR.id.button_reenviar_codigo).setOnClickListener {
            // Resending asks for no new code here; it only goes back to the screen that sent the
            // first one.
            navController?.popBackStack()
        }
    }

    private fun configLabels(){
        // If the parameter is missing, the title is left empty.
        val titulo: String = customizacaoCliente.getParametroConfigurador("txt_titulo_inserir_codigo") ?: ""
        mainView.findViewById<TextView>(MobileR.id.txt_titulo_inserir_codigo).text = titulo
    }

    private fun getTimeCodigo(){
        val txtTempoConfirmacaoCodigo = customizacaoCliente.getParametroConfigurador("texto_codigo_expira")
        // The parameter holds a number of seconds, as a string.
        val timeTokenSegundos : String = customizacaoCliente.getParametroConfigurador("login_token_expire_in_time")
        timer?.cancel()
        // For example, "120" gives 120000 ms, with one tick each second.
        timer = object : CountDownTimer(1000 * timeTokenSegundos.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Fills %s with the whole seconds left. Integer division drops the remainder, so
                // 119600 ms shows as 119.
                mainView.findViewById<TextView>(MobileR.id.txt_sub_titulo_inserir_codigo).text = txtTempoConfirmacaoCodigo.replace("%s", (millisUntilFinished / 1000).toString())

            }

            override fun onFinish() {
                // The last tick may come before zero, so the end state writes 0 itself.
                mainView.findViewById<TextView>(MobileR.id.txt_sub_titulo_inserir_codigo).text = txtTempoConfirmacaoCodigo.replace("%s", "0")
            }
        }.start()
    }

    override fun onDestroyView() {
        // Cancelling stops the ticks from writing to a view that is no longer shown.
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }

}
