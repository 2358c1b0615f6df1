/*
 * Shows one beneficiary's virtual card. The front's name and matricula come from the
 * SelecionarUsuarioTO in the arguments. The back lists the waiting periods parsed from that
 * beneficiary's stored login JSON, and a child TokenFragment fills the token area. newInstance is
 * the way to create it, because onViewCreated reads the user only from the arguments Bundle.
 */
package br.com.lannevio.cartaovirtual.cartao

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.lannevio.FragmentExtended
import br.com.lannevio.cartaovirtual.to.SelecionarUsuarioTO
import br.com.lannevio.cartaovirtual.token.TokenFragment

import com.bradebex.cassi.R

import org.json.JSONObject

/**
 * Cartão virtual do beneficiário escolhido: na frente nome, matrícula e o token com o QR Code
 * (TokenFragment); no verso as carências do login (AdapterCarenciasVersoCartao).
 */
class CartaoVirtualFragment : FragmentExtended() {

    companion object {
        private const val PARAM_USUARIO = "usuario_param"

        /**
         * A null usuario is accepted. The name and matricula labels are then empty and the back
         * gets an empty map.
         */
        fun newInstance(usuario: SelecionarUsuarioTO?): CartaoVirtualFragment {
            return CartaoVirtualFragment().apply {
                arguments = Bundle().apply { putParcelable(PARAM_USUARIO, usuario) }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ly_cartao_virtual, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val usuario = arguments?.getParcelable<SelecionarUsuarioTO>(PARAM_USUARIO)
        val grupoFamilia = usuario?.grupoFamilia
        view.findViewById<TextView>(R.id.textview_nome).text = grupoFamilia?.nome
        view.findViewById<TextView>(R.id.textview_matricula).text = grupoFamilia?.matricula
        view.findViewById<RecyclerView>(R.id.recyclerview).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = AdapterCarenciasVersoCartao(carencias(grupoFamilia?.jsonRetornoLogin))
        }
        // Runs only on first creation. After a configuration change the child FragmentManager
        // restores the existing TokenFragment itself, and replacing it again would create a second
        // instance.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().replace(R.id.layout_token, TokenFragment.newInstance(usuario)).commit()
        }
    }

    /**
     * CARENCIAS do login nas chaves TIPO_SERVICO_n e CARENCIA_n que o verso lê.
     */
    private fun carencias(jsonRetornoLogin: String?): Map<String, Any> {
        val mapa = HashMap<String, Any>()
        // A missing login JSON or CARENCIAS array returns the empty map, so the back simply shows
        // no rows.
        val lista = jsonRetornoLogin?.let { JSONObject(it).optJSONArray("CARENCIAS") } ?: return mapa
        // Example: [{"TIPO_SERVICO":"Consulta","CARENCIA":"30 dias"}] becomes
        // TIPO_SERVICO_0=Consulta and CARENCIA_0=30 dias. A missing key becomes an empty string
        // through optString.
        for (i in 0 until lista.length()) {
            mapa["TIPO_SERVICO_$i"] = lista.getJSONObject(i).optString("TIPO_SERVICO")
            mapa["CARENCIA_$i"] = lista.getJSONObject(i).optString("CARENCIA")
        }
        return mapa
    }
}
