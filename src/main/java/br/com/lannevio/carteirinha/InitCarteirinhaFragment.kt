/*
 * Chooses which card screen to place in this fragment's child container, and keeps the display
 * awake while the fragment's view exists. On view creation, initFragment builds the contract list.
 * When contract selection is enabled and a contract is selected in preferences, the list holds
 * only that contract; otherwise it holds every stored contract. It then looks up card layouts and
 * routes to a CarteirinhaListFrag through initRoter. The layout and contract selection callbacks
 * fill the same two bundle keys, "contratoTOParam" and "CarteirinhaTOParam", and route again.
 */
package br.com.lannevio.carteirinha

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import br.com.lannevio.FragmentExtended
import br.com.lannevio.configuracao.ProcessoConfiguracao
import br.com.lannevio.contrato.OnContratoSelectedListener
import br.com.lannevio.contrato.selecionado.ContratoPrefs
import br.com.lannevio.login.LoginTO
import br.com.lannevio.persistencia.dao.CarteirinhaLayoutDAO
import br.com.lannevio.persistencia.dao.ContratoDAO
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.persistencia.po.ContratoPO
import br.com.lannevio.to.CarteirinhaLayoutTO
import br.com.lannevio.to.ContratoTO
import br.com.lannevio.util.CustomizacaoCliente
import br.com.tcsistemas.common.string.StringHelper

import com.bradebex.cassi.R

import java.io.IOException

class InitCarteirinhaFragment : FragmentExtended(), CarteirinhaFrag.ImagemInvalidaInterface,
    OnLayoutSelectedListener,
    OnContratoSelectedListener {

    /**
     * Starts false and becomes true on the first jaApresentouMensagem call; nothing resets it
     * while this instance lives.
     */
    private var primeiraMensagemImagemInvalida: Boolean = false
    private var tagg: String? = null
    private lateinit var mainView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mainView = inflater.inflate(R.layout.ly_init_carteirinha, container, false)
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the clearFlags in onDestroyView, so the window stays awake only while this
        // fragment's view exists.
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initFragment()
    }

    override fun onDestroyView() {
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onDestroyView()
    }


    /**
     * Returns false on the first call only and true on every later call, so the invalid-image
     * message is allowed exactly once.
     */
    override fun jaApresentouMensagem(): Boolean {
        if (!primeiraMensagemImagemInvalida) {
            primeiraMensagemImagemInvalida = true
            return false
        }
        return true
    }

     private fun initFragment() {
        val customizacaoCliente = CustomizacaoCliente(requireContext())
        val dao = ContratoDAO(requireContext())
        // The selected contract is rebuilt as a one-element ContratoPO list carrying only its code
        // and description.
        val list = if (customizacaoCliente.utilizacaSelecaoContratos && ContratoPrefs.getSelecionado(
                requireContext()
        ) != null) {
            val to = ContratoPrefs.getSelecionado(requireContext())
            val contratoTO = ContratoTO()
            contratoTO.cdContrato = to.cdContrato
            contratoTO.descricao = to.descricao
            val novaLista = ArrayList<ContratoPO>()
            novaLista.add(ContratoPO(contratoTO))
            novaLista
        } else {
            dao.findAll()
        }

        // With no contract, layouts are read unfiltered, and the logged-in family group's stored
        // login JSON is parsed.
        if (list.isEmpty()) {
            val listLayouts = CarteirinhaLayoutDAO(requireContext()).findAll()
            val grupoFamiliaTO = GrupoFamiliaDAO(requireContext()).findLogado()
            try {
                // A parse IOException is only printed, and routing below still runs.
                val retornoLogin = ProcessoConfiguracao.mapper.readValue(
                    grupoFamiliaTO.jsonRetornoLogin,
                    LoginTO::class.java
                )
                if (StringHelper.isNotBlank(retornoLogin.NICKNAME) && listLayouts.isEmpty()) {
                    initRoter(null)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // Several layouts route with no arguments. With exactly one layout, a second routing
            // call carries it under "CarteirinhaTOParam".
            if (listLayouts.size > 1) {
                tagg="CarteirinhaLayoutListFrag"
                initRoter(null)
            } else {
                initRoter(null)
                if (listLayouts.size==1){
                    val bundle = Bundle()
                    bundle.putSerializable("CarteirinhaTOParam", listLayouts[0].carteirinhaLayoutTO)
                    initRoter(bundle)
                }
            }
        } else if (list.size == 1) {
            val contratoTO = list[0].contratoTO
            // With exactly one contract, its layouts are looked up by its contract code.
            val listLayouts =
                CarteirinhaLayoutDAO(requireContext()).findByContrato(contratoTO.cdContrato)
            if (listLayouts.size > 1) {
                initRoter(null)
            }else{
                // Passes the contract's single layout, or no layout when none is stored.
                val layoutTO = listLayouts.firstOrNull()?.carteirinhaLayoutTO
                val bundle = Bundle()
                bundle.putSerializable("contratoTOParam", contratoTO)
                bundle.putSerializable("CarteirinhaTOParam", layoutTO)
                 initRoter(bundle,)
            }
        } else {
            // Two or more contracts route with no arguments.
            initRoter(null)
        }

    }

    /**
     * Null arguments are stored in the bundle as they are.
     */
    override fun onSelectLayout(carteirinhaLayoutTO: CarteirinhaLayoutTO?, contratoTO: ContratoTO?) {
        val bundle = Bundle()
        bundle.putSerializable("CarteirinhaTOParam", carteirinhaLayoutTO)
        bundle.putSerializable("contratoTOParam", contratoTO)
        initRoter(bundle)
    }

    override fun onSelectContrato(contratoTO: ContratoTO?) {
        val bundle = Bundle()
        bundle.putSerializable("contratoTOParam", contratoTO)
        val layoutDAO = CarteirinhaLayoutDAO(requireContext())
        // contratoTO must not be null; the !! throws NullPointerException otherwise. The branching
        // then mirrors the single-contract case of initFragment.
        val listLayouts = layoutDAO.findByContrato(contratoTO!!.cdContrato)
        if (listLayouts.size > 1) {
            initRoter(null)
        } else {

            bundle.putSerializable(
                "CarteirinhaTOParam",
                listLayouts.firstOrNull()?.carteirinhaLayoutTO
            )
            initRoter(bundle)
        }
    }

    /**
     * Shows the cards (CarteirinhaListFrag) with the chosen contract and layout; the last call
     * wins.
     */
    private fun initRoter(bundle: Bundle?) {
        val frag = CarteirinhaListFrag()
        frag.arguments = bundle
        // Every call replaces whatever sits in R.id.layout_carteirinha under the same tag.
        // commit() schedules the transaction instead of running it at once.
        childFragmentManager.beginTransaction().setReorderingAllowed(true)
            .replace(R.id.layout_carteirinha, frag, CarteirinhaListFrag.TAG).commit()
    }

}
