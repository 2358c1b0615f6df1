package br.com.lannevio.funcionalidesespecificas

import androidx.fragment.app.Fragment
import br.com.lannevio.ContainerFragActivity
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.util.CustomizacaoCliente

/**
 * Tela da funcionalidade específica 10 (FuncionalidadeEspecifica10Starter): o fragment da operadora
 * (Cassi: Fale com a Cassi), ou "serviço indisponível".
 */
class FuncionalidadeEspecifica10Activity : ContainerFragActivity() {

    private val customizacaoCliente = CustomizacaoCliente(this)

    override fun getFragment(): Fragment = ServicoIndisponivelFragment.daOperadora(
            customizacaoCliente.idOperadora, "br.com.lannevio.cassi.falecomcassirn.FaleComCassiFragment", intent.extras)

    override fun getActivityTitle(): String = customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_10)
}
