/*
 * Always selects FuncionalidadeEspecifica17Activity to open feature 17, reading and parsing the
 * client's operator code on the way. Behaviour that depends on the operator lives in that
 * activity's getFragment.
 */
package br.com.lannevio.funcionalidesespecificas

import android.content.Context
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.common.OperadoraTP
import br.com.lannevio.util.CustomizacaoCliente

class FuncionalidadeEspecifica17Starter : FuncionalidadeTP.FuncionalidadeStarter {

    override fun escolheActivityInicial(context: Context): Class<*> {
        val customizacaoCliente = CustomizacaoCliente(context)
        OperadoraTP.parseByCodigo(customizacaoCliente.idOperadora)
        return FuncionalidadeEspecifica17Activity::class.java
    }
}
