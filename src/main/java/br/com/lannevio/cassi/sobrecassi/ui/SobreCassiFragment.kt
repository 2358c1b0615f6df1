/*
 * Shows a vertical list of two fixed entries and opens a different activity for whichever entry is
 * tapped. onCreateView fills the shared features list, binds it to the RecyclerView through
 * FeaturesAdapter with openFeature as the tap handler, and then configures the host activity's
 * action bar. The list must be filled before the adapter is built, and openFeature's ids must
 * match the ids given in initFeatures.
 */
package br.com.lannevio.cassi.sobrecassi.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.lannevio.FragmentExtended
import br.com.lannevio.cassi.sobrecassi.adapter.FeaturesAdapter
import br.com.lannevio.cassi.sobrecassi.model.Feature
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.contrato.selecionado.ContratoPrefs
import br.com.lannevio.funcionalidesespecificas.FuncionalidadeEspecifica4Activity
import br.com.lannevio.persistencia.dao.UsuarioAcessoDAO
import br.com.lannevio.persistencia.dao.UsuarioDAO
import br.com.lannevio.persistencia.po.UsuarioAcessoPO
import br.com.lannevio.revista.ListRevistaActivity
import br.com.lannevio.util.CustomizacaoCliente
import com.bradebex.cassi.R

class SobreCassiFragment : FragmentExtended() {

    /**
     * Lazy because requireContext only works once the fragment is attached; its first use is in
     * actionBar, during onCreateView.
     */
    private val customizacaoCliente by lazy { CustomizacaoCliente(requireContext()) }

    /**
     * This field belongs to the fragment instance, so its contents survive when the view is
     * destroyed and created again.
     */
    private var features = arrayListOf<Feature>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflate the layout for this fragment
        val view  = inflater.inflate(R.layout.ly_cassi_features_grouping, container, false)

        // Runs before initRecycler so the adapter is created with a list that is already filled.
        initFeatures()

        initRecycler(view)

        actionBar()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun actionBar() {

        // The cast throws if the host is not an AppCompatActivity, and the !! throws if the
        // fragment is detached. If the activity has no support action bar, nothing is configured.
        val activity = activity as AppCompatActivity?
        activity!!.run{
            supportActionBar?.let{
                it.let {
                    it.setCustomView(R.layout.ly_dash_actionbar)
                    it.setDisplayShowTitleEnabled(true)
                    it.title = customizacaoCliente.getTituloFuncionalidade(
                        FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_15
                    )
                    // A custom view is set but not shown, so the bar shows the customized title
                    // next to the up arrow.
                    it.setDisplayShowCustomEnabled(false)
                    it.setDisplayHomeAsUpEnabled(true)
                    it.setHomeAsUpIndicator(R.drawable.ic_arrow)
                    it.show()
                }
            }
        }

    }


    private fun initFeatures(){
        // Clearing first prevents duplicates. Without it, a second onCreateView on the same
        // instance would leave four entries.
        features.clear()
        // Ids 33 and 18 are the values that openFeature matches on.
        features.add(Feature(33, "Visão CASSI", R.drawable.dash_extra_04))
        features.add(Feature(18, "Publicações", R.drawable.dash_manuais))
    }

    private fun isFeatureVisible(idFuncionalidade: Int): Boolean {
        val novoDashBoard = customizacaoCliente.novoDashBoard
        val usuario = UsuarioDAO(activity).findUsuario()

        if (usuario != null) {
            var cdContrato: String? = null
            val usuarioAcessoDAO = UsuarioAcessoDAO(context)
            if (customizacaoCliente.getUtilizacaSelecaoContratos()) {
                cdContrato = ContratoPrefs.getCdContratoSelecionado(context)
            }

            val usuarioAcessoPO: UsuarioAcessoPO? = if (cdContrato != null) usuarioAcessoDAO.findByFuncionalidadeContrato(cdContrato, idFuncionalidade) else usuarioAcessoDAO.findByFuncionalidade(idFuncionalidade)

            return usuarioAcessoPO == null || usuarioAcessoPO.usuarioAcessoTO.isFgOcultar
        } else {
            for (dashTO in novoDashBoard) {
                if (dashTO.id == idFuncionalidade) {
                    if (dashTO.isEscondeParaVisitante) {
                        return true
                    }

                }
            }
        }
        return false
    }

    private fun initRecycler(view: View?) {
        view?.findViewById<RecyclerView>(com.bradebex.mobile.R.id.recycler_features_gruping)?.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        // The adapter receives a reference to openFeature, so every tapped item is passed back to
        // this fragment.
        view?.findViewById<RecyclerView>(com.bradebex.mobile.R.id.recycler_features_gruping)?.adapter = FeaturesAdapter(features, ::openFeature)
    }

    fun openFeature(feature: Feature){
        // Ids not listed here are ignored and nothing opens.
        when(feature.id){
            33 -> {
                startActivity(Intent(requireContext(), FuncionalidadeEspecifica4Activity::class.java))
            }
            18 -> {
                startActivity(Intent(requireContext(), ListRevistaActivity::class.java))
            }
        }
    }
}
