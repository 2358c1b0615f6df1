/*
 * Binds each Question to a recycled row that shows its title, its instructions and a RadioGroup
 * with one RadioButton per option, using the option id as the button's view id. Checked option ids
 * are kept per adapter position in selecionadas, so a row that is bound again after scrolling
 * shows its earlier choice. Each change builds a Resposta and passes it to onItemClickListener.
 */
package br.com.lannevio.questionario.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.lannevio.questionario.model.Option
import br.com.lannevio.questionario.model.Question
import br.com.lannevio.questionario.model.Resposta
import com.bradebex.cassi.R

class QuestionAdapter(
    private val context: Activity,
    private val listQuestions: List<Question>,
    val onItemClickListener: (respostas: Resposta) -> Unit
) : RecyclerView.Adapter<QuestionAdapter.ViewHolder>() {

    /**
     * Maps an adapter position to its checked option id. It lives in the adapter because
     * ViewHolders are reused across positions.
     */
    private val selecionadas = mutableMapOf<Int, Int>()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal val quizTitle: TextView =
            itemView.findViewById(R.id.txt_title_questao_questionario_dinamico)

        internal val descrition: TextView =
            itemView.findViewById(R.id.txt_descrition_questao_questionario_dinamico)

        internal val lyContainerOpcoes: RadioGroup =
            itemView.findViewById(R.id.ly_container_questoes_opcoes)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.ly_container_questionario_dinamico, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listQuestions.count()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        var quiz: Question?
        var item = listQuestions[position]

        quiz = if (item is Question)
            item
        else
            null

        holder.quizTitle.text = quiz?.questionTitle

        holder.descrition.text = quiz?.instructionDescription

        /*remove qualquer opção na posição escolhida baseada no metoro onBindViewHolder(var position: Int) */

        holder.lyContainerOpcoes.setOnCheckedChangeListener(null)
        // Drops the buttons left over from whichever question this recycled holder showed before.
        holder.lyContainerOpcoes.removeAllViews()

        holder.lyContainerOpcoes.id = quiz!!.questionId

        holder.lyContainerOpcoes.removeAllViews()

        quiz.opcoes?.let {
            for (opcao in it) {

                var radioButton = RadioButton(context)
                // Because the option id is the view id, the listener's checked id equals an
                // optinId, which is what the lookups below match on.
                radioButton.id = opcao.optinId
                radioButton.text = opcao.optionDescription
                holder.lyContainerOpcoes.addView(radioButton)
            }
        }

        // The old listener was detached above, so neither this reset nor the restore below reports
        // a change. For example, if position 3 saved 12, check(12) reselects it silently.
        holder.lyContainerOpcoes.clearCheck()
        selecionadas[position]?.let { holder.lyContainerOpcoes.check(it) }

        holder.lyContainerOpcoes.setOnCheckedChangeListener { radioGroup, id ->
            var resposta = Resposta(
                id,
                quiz.questionId,
                schechDescId(id, quiz.opcoes),
                schechMsgId(id, quiz.opcoes),
                radioGroup.checkedRadioButtonId != -1,
                position
            )
            // Records the latest id for this position and replaces any earlier choice.
            selecionadas[position] = id
            onItemClickListener(resposta)
        }
    }


    /**
     * Returns the description of the first option whose optinId equals id. The return inside
     * forEach leaves the whole function. A null list, no match or a null description gives an
     * empty string.
     */
    private fun schechDescId(id: Int, opcoes: List<Option>?): String {

        var desc = ""
        opcoes?.let {
            opcoes.forEach {
                if (id == it.optinId) {
                    return it.optionDescription ?: desc
                }
            }
        }
        return desc
    }

    /**
     * Does the same lookup as schechDescId but returns mensagemOpcao, which is also empty when
     * absent.
     */
    private fun schechMsgId(id: Int, opcoes: List<Option>?): String {

        var msg = ""
        opcoes?.let {
            opcoes.forEach {
                if (id == it.optinId) {
                    return it.mensagemOpcao ?: msg
                }
            }
        }
        return msg
    }

}
