package br.com.lannevio.funcionalidesespecificas

import androidx.fragment.app.Fragment
import br.com.lannevio.ContainerFragActivity
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.util.CustomizacaoCliente

/**
 * Tela da funcionalidade específica 4 (aberta pelo Sobre a Cassi): o fragment da operadora
 * (Cassi: Visão, que abre urlFuncEspecifica4), ou "serviço indisponível".
 */
class FuncionalidadeEspecifica4Activity : ContainerFragActivity() {

    private val customizacaoCliente = CustomizacaoCliente(this)

    override fun getFragment(): Fragment = ServicoIndisponivelFragment.daOperadora(
            customizacaoCliente.idOperadora, "br.com.lannevio.cassi.funcionalidadeespecifica.VisaoCassiFragment", intent.extras)

    override fun getActivityTitle(): String? = customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_4)
}
