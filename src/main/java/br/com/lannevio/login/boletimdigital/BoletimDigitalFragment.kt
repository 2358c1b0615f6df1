package br.com.lannevio.login.boletimdigital

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Parcelable
import android.preference.PreferenceManager
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.viewModels

import br.com.lannevio.FragmentExtended
import br.com.lannevio.dashboard.DashboardActivity
import br.com.lannevio.login.boletimdigital.model.ResponseBoletimDigital
import br.com.lannevio.login.boletimdigital.viewmodel.BoletimDigitalViewModel
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.LogHelper

import com.bradebex.cassi.R
import com.squareup.picasso.Picasso

import java.io.IOException

class BoletimDigitalFragment: FragmentExtended() {

    companion object {
        fun newInstance(): BoletimDigitalFragment = BoletimDigitalFragment()
    }

    // region - Params
    private val BOLETIM_TITLE = "boletim_digital_cassi_titulo"
    private val BOLETIM_DESCRIPTION = "boletim_digital_cassi_descricao"
    private val BOLETIM_AGREE = "boletim_digital_cassi_concordo"
    private val BOLETIM_NOT_AGREE = "boletim_digital_cassi_naoconcordo"
    private val BOLETIM_FINISH = "boletim_digital_cassi_obrigado"
    private val BOLETIM_IMAGE = "boletim_digital_cassi_imagem"
    private val BOLETIM_YES = "boletim_digital_cassi_msg_resp_sim"
    private val BOLETIM_NO = "boletim_digital_cassi_msg_resp_nao"
    // endregion

    // region - Customizacao
    private val customizacaoCliente: CustomizacaoCliente by lazy {
        CustomizacaoCliente(
            requireContext(),
        )
    }
    // endregion

    // region - ViewModel
    private val viewModel: BoletimDigitalViewModel by viewModels()
    // endregion

    private var check = "0"

    private var respondido = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The order matters: texts are filled before listeners and observers are attached to the
        // same root view.
        val rootView = inflater.inflate(R.layout.activity_boletim_digital, container, false)
        saveCach()
        fillData(rootView)
        onRadioButtonClicked(rootView)
        setupView(rootView)
        setupObserver(rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    // region - Customizacao
    private fun fillData(rootView: View) {
        (rootView.findViewById<TextView>(R.id.txt_title_boletim_digital))
            .text = Html.fromHtml(customizacaoCliente.getParametroConfigurador(BOLETIM_TITLE) ?: "")
        (rootView.findViewById<TextView>(R.id.txt_subtitle_boletim_digital))
            .text = Html.fromHtml(customizacaoCliente.getParametroConfigurador(BOLETIM_DESCRIPTION) ?: "")
        (rootView.findViewById<RadioButton>(R.id.check_agree)).text = Html.fromHtml(customizacaoCliente.getParametroConfigurador(BOLETIM_AGREE) ?: "")
        (rootView.findViewById<RadioButton>(R.id.check_not_agree)).text = Html.fromHtml(customizacaoCliente.getParametroConfigurador(BOLETIM_NOT_AGREE) ?: "")
        (rootView.findViewById<TextView>(R.id.txt_title_finish_boletim_digital)).text = Html.fromHtml(customizacaoCliente.getParametroConfigurador(BOLETIM_FINISH) ?: "")

        // A null image parameter becomes "img" so Picasso gets a non-null path. A failed load
        // shows the error drawable.
        Picasso.with(requireActivity()).load(customizacaoCliente.getParametroConfigurador(BOLETIM_IMAGE) ?: "img")
            .error(R.drawable.dialog_error_header_background)
            .into((rootView.findViewById<ImageView>(R.id.image_boletim_digital)))

    }
    // endregion

    // region - Listeners
    private fun setupView(rootView: View?) {
        rootView?.findViewById<Button>(R.id.btn_save)?.setOnClickListener {
            saveDate(rootView)
        }

        rootView?.findViewById<TextView>(R.id.btn_ver_depois_boletim_digital)?.setOnClickListener {
            verDepois()
        }

        rootView?.findViewById<Button>(R.id.btn_atualizacao_cadastral_boletim_digital)?.setOnClickListener {
            openAtualizacaoCadastral()
        }

        rootView?.findViewById<Button>(R.id.btn_finish_boletim_digital)?.setOnClickListener {
            close()
        }
    }

    /**
     * Detach sends the postponed response unless an answer was saved or the screen was closed.
     */
    override fun onDetach() {
        if (!respondido) {
            verDepois()
        }
        super.onDetach()
    }
    // endregion

    private fun openAtualizacaoCadastral() {
        val grupoFamiliaTO =
            GrupoFamiliaDAO(requireActivity()).findLogado()
        val intent = Intent()
        try {
            // The form activity is resolved by name at runtime. A lookup failure is logged and
            // then rethrown, so the tap ends in a crash.
            intent.setClass(requireActivity(), Class.forName("br.com.lannevio.cassi.atualizacaocadastral.inclusao.FormularioActivity"))
        } catch (e: Exception) {
            LogHelper.log(e)
            throw RuntimeException("Classe não encontrada")
        }
        // The member extra and the back-lock flag are added only when a logged-in family group is
        // found.
        if (grupoFamiliaTO != null) {
            intent.putExtra("GrupoFamiliaTOParam", grupoFamiliaTO as Parcelable)
            intent.putExtra("bloqueia_back_tela", true)

        }
        requireActivity().startActivity(intent)
    }

    /**
     * Stores "false" under a key built from the logged-in member's CPF, for example
     * "boletim_digital_12345678900". This runs every time the view is created.
     */
    private fun saveCach() {
        val grupoFamiliaTO =
            GrupoFamiliaDAO(requireContext()).findLogado()
        val editor: SharedPreferences.Editor = PreferenceManager.getDefaultSharedPreferences(
            requireContext()
        ).edit()

        try {
            editor.putString("boletim_digital_" + grupoFamiliaTO.cpf, "false")
        } catch (e: IOException) {
            e.printStackTrace()
        }
        editor.apply()
    }

    private fun verDepois() {
        // A "2" response marks the bulletin as postponed. A missing internal system id is sent as
        // an empty string.
        val digital = ResponseBoletimDigital(GrupoFamiliaDAO(context).findLogado().loginTO?.getID_SISTEMA_INTERNO() ?: "", "2")

        viewModel.verDepoisResponse(digital)

    }

    // region - Validations
    private fun onRadioButtonClicked(view: View?) {
        view?.findViewById<RadioGroup>(R.id.radio_group)?.setOnCheckedChangeListener { _, buttonId ->
            check = when (buttonId) {
                // Any other selection, including a cleared group (-1), counts as "0".
                R.id.check_agree -> {
                    "1"
                }
                else -> {
                    "0"
                }
            }
        }
    }
    // endregion

    // region - Save and send
    private fun saveDate(view: View?) {
        // Saving requires one of the two options to be selected. `check` comes from the group
        // listener, so "1" means agree and "0" means not agree.
        if (view?.findViewById<RadioButton>(R.id.check_agree)?.isChecked!! || view.findViewById<RadioButton>(R.id.check_not_agree).isChecked) {

            val digital = ResponseBoletimDigital(GrupoFamiliaDAO(context).findLogado().loginTO?.getID_SISTEMA_INTERNO() ?: "", check)

            respondido = true
            viewModel.saveResponse(digital)
        } else {
            Toast.makeText(requireContext(), "selecione uma opção", Toast.LENGTH_LONG).show()
        }
    }
    // endregion

    // region - Observer
    private fun setupObserver(view: View?) {
        // These observers are bound to the fragment view's lifecycle and end when this view is gone.
        viewModel.msg.observe(viewLifecycleOwner) {
            if (it != null) {
                showFinish(view)
            } else {
                Toast.makeText(requireActivity(), "Error", Toast.LENGTH_LONG).show()
            }
        }

        // Either outcome returns to the dashboard.
        viewModel.msgVerdepois.observe(viewLifecycleOwner) {
            if (it != null) {
                close()
            } else {
                close()
            }
        }
    }
    // endregion

    // region - Show finished
    private fun showFinish(view: View?) {
        // The finish text follows the last radio choice: the YES message only for "1", the NO
        // message otherwise.
        if (check == "1") {
            view?.findViewById<TextView>(R.id.txt_title_finish_boletim_digital)?.let {
                it.text = Html.fromHtml(customizacaoCliente.getParametroConfigurador(BOLETIM_YES) ?: "")
            }
        } else {
            view?.findViewById<TextView>(R.id.txt_title_finish_boletim_digital)?.let {
                it.text = Html.fromHtml(customizacaoCliente.getParametroConfigurador(BOLETIM_NO) ?: "")
            }
        }

        view?.findViewById<View>(R.id.form_boletim_digital)?.visibility = View.GONE
        view?.findViewById<View>(R.id.form_success_boletim_digital)?.visibility = View.VISIBLE
    }

    private fun close() {
        respondido = true
        val intentMenu = Intent(requireContext(), DashboardActivity::class.java)
        // CLEAR_TASK with NEW_TASK starts the dashboard in a fresh task and drops this screen from
        // the back stack.
        intentMenu.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intentMenu)
    }
    // endregion
}
