/*
 * Shows a survey to the logged-in beneficiary, collects one answer per question and submits the
 * answers through QuizViewModel. onCreate writes a per-CPF preference flag, wires the buttons and
 * subscribes to the view model before requesting the quiz. When the quiz arrives, initQuiz fills
 * arrayResponses with one empty placeholder per question and hands the questions to a
 * QuestionAdapter. The adapter reports each chosen answer back through addQuestionArray, which
 * stores it at the question's position. Both a successful save and a save error hide the question
 * layout and show the message layout.
 */
package br.com.lannevio.questionario.ui

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.questionario.adapter.QuestionAdapter
import br.com.lannevio.questionario.model.Question
import br.com.lannevio.questionario.model.Quiz
import br.com.lannevio.questionario.model.ResponseListQuestion
import br.com.lannevio.questionario.model.ResponseQuestion
import br.com.lannevio.questionario.model.Resposta
import br.com.lannevio.questionario.viewmodel.QuizViewModel

import com.bradebex.cassi.R
import com.squareup.picasso.Picasso

import java.io.IOException

class QuestionarioDinamicoFragment : AppCompatActivity() {

    private val viewModel: QuizViewModel by viewModels()
    /**
     * Holds the loaded quiz's publicationId, or 0 before a quiz arrives or when it has none. Every
     * response built in addQuestionArray copies this value.
     */
    private var idPublicacaoPesquisa = 0
    private var isObrigatorio: Boolean = false
    private lateinit var listQuestionAdapter: QuestionAdapter
    /**
     * Runs in parallel with questoes: initQuiz adds one placeholder per question, and
     * addQuestionArray replaces the entry at the answer's posicao.
     */
    private var arrayResponses = arrayListOf<ResponseQuestion>()
    private var questoes = listOf<Question>()
    private var loginUsuario = ""
    /**
     * Stored as text from loginTO and turned into an Int with toInt for each response, so a
     * non-numeric value throws NumberFormatException there.
     */
    private var idEspecializacaoUsuario = "0"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questionario_dinamico)
        supportActionBar?.title = "Pesquisa Exemplo"
        saveCach()
        initView()
        // setupObserver runs before getQuiz, so the observers below handle the quiz result or its
        // error.
        setupObserver()
        getQuiz()
    }

    private fun saveCach() {
        val dao = GrupoFamiliaDAO(this)
        val beneficiario = dao.findLogado()
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = sharedPreferences.edit()

        try {
            // The key includes the logged user's CPF, so each beneficiary gets a separate flag,
            // stored as the string "false".
            editor.putString("questionario_dinamico_${beneficiario.cpf}", "false")
        } catch (e: IOException) {
            e.printStackTrace()
        }
        editor.apply()
    }

    private fun initView() {
        findViewById<View>(R.id.ly_questionatio_questoes)?.visibility = View.VISIBLE
        findViewById<Button>(R.id.btn_save_questionario_dinamico)?.setOnClickListener { saveQuestions() }
        findViewById<TextView>(R.id.btn_ver_depois_questionario_dinamico)?.setOnClickListener { close() }
        findViewById<Button>(R.id.btn_voltar_questionario_dinamico)?.setOnClickListener { close() }
    }

    private fun getQuiz() {
        val dao = GrupoFamiliaDAO(this)
        val beneficiario = dao.findLogado()
        // With no logged beneficiary or no loginTO, no quiz is requested and the screen keeps its
        // empty list.
        beneficiario?.loginTO?.apply {
            loginUsuario = login
            idEspecializacaoUsuario = iD_SISTEMA_INTERNO
            viewModel.getQuiz(iD_SISTEMA_INTERNO)
        }
    }

    private fun setupObserver() {
        viewModel.quiz.observe(this, Observer {
            initQuiz(it)
        })
        viewModel.msgError.observe(this, Observer {
            // A non-null message shows a toast and keeps the screen open. A null value finishes
            // the activity.
            if (it != null) alertMsg(it) else close()
        })
        viewModel.saveQuiz.observe(this, Observer {
            visibleMensager()
        })
        viewModel.msgErrorQuiz.observe(this, Observer {
            visibleMensager()
        })
    }

    private fun visibleMensager() {
        findViewById<View>(R.id.ly_questionatio_questoes)?.visibility = View.GONE
        findViewById<View>(R.id.ly_questionatio_mensagem)?.visibility = View.VISIBLE
    }

    private fun initQuiz(quiz: Quiz?) {
        idPublicacaoPesquisa = quiz?.publicationId ?: 0
        questoes = quiz?.questions ?: listOf()
        // Adds one empty placeholder per question: for example, three questions give slots 0 to 2
        // for addQuestionArray and isVerificaObrigatorio.
        quiz?.questions?.forEach { _ ->
            arrayResponses.add(ResponseQuestion(null, null, null, null, null, null, null))
        }
        initHeader(quiz)
        initQuestions(quiz?.questions)
    }

    private fun initHeader(quiz: Quiz?) {
        findViewById<TextView>(R.id.txt_title_questionario_dinamico)?.text = quiz?.title
        findViewById<TextView>(R.id.txt_subtitle_questionario_dinamico)?.text = quiz?.description
        Picasso.with(this).load(quiz?.imagemPesquisa).into(findViewById<ImageView>(R.id.image_questionario_dinamico))
    }

    private fun initQuestions(listQuestion: List<Question>?) {
        if (listQuestion != null) {
            // The adapter gets addQuestionArray as its callback and calls it with a Resposta when
            // the user answers.
            listQuestionAdapter = QuestionAdapter(this@QuestionarioDinamicoFragment,
                    listQuestion,
                    ::addQuestionArray
            )
            findViewById<RecyclerView>(R.id.list_questoes_recyclerview)?.adapter = listQuestionAdapter
        }
    }

    internal fun addQuestionArray(question: Resposta) {
        val rs = ResponseQuestion(question.idResposta, question.idQuestao,
                question.resposata,
                idEspecializacaoUsuario.toInt(),
                idPublicacaoPesquisa, null, loginUsuario
        )
        // Keeps the flag of the most recent answer; saveQuestions also needs every required
        // question answered.
        isObrigatorio = question.isObrigatorio ?: false
        // Each answer shows its own HTML message. A null message leaves the WebView's earlier
        // content in place.
        loadWebview(question.memsagem)
        // ArrayList.set throws IndexOutOfBoundsException if posicao falls outside the placeholders
        // added by initQuiz.
        arrayResponses[question.posicao] = rs
    }

    private fun saveQuestions() {
        if (isVerificaObrigatorio()) {
            val question = ResponseListQuestion(arrayResponses)
            viewModel.saveQuiz(question)
        } else {
            alertMsg("Preenchimento Obrigatório")
        }
    }

    private fun isVerificaObrigatorio(): Boolean {
        // Example: the last answer's flag is true, the questions are [required, optional] and the
        // stored idOpcaoResposta values are [5, null], so this returns true. With [null, 7] it
        // returns false. When the last answer's flag is false, it returns false whatever is
        // filled.
        return isObrigatorio && questoes.indices.none { questoes[it].requiredFill == true && arrayResponses[it].idOpcaoResposta == null }
    }

    private fun alertMsg(msgError: String) {
        Toast.makeText(this , msgError , Toast.LENGTH_LONG).show();
    }

    private fun close() {
        finish()
    }

    companion object {

        fun newInstance(): QuestionarioDinamicoFragment {
            return QuestionarioDinamicoFragment()
        }
    }

    private fun loadWebview(html: String?) {
        // These settings are applied again on every call, before any content loads.
        findViewById<WebView>(R.id.webviewQuestionario)?.settings?.apply {
            builtInZoomControls = false
            loadWithOverviewMode = true
            javaScriptEnabled = true
            setSupportMultipleWindows(true)
        }

        // Loads the HTML as text/html in UTF-8 with no base URL and no history URL.
        html?.let { findViewById<WebView>(R.id.webviewQuestionario)?.loadDataWithBaseURL(null, it, "text/html", "UTF-8", null) }
    }

}
