/*
 * Always returns FuncionalidadeEspecifica27Activity as the first activity, whatever idOperadora
 * holds; that activity's getFragment picks the screen per operator.
 */
package br.com.lannevio.funcionalidesespecificas

import android.content.Context

import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.common.OperadoraTP
import br.com.lannevio.util.CustomizacaoCliente

class FuncionalidadeEspecifica27Starter : FuncionalidadeTP.FuncionalidadeStarter {
    override fun escolheActivityInicial(context: Context): Class<*> {
        OperadoraTP.parseByCodigo(CustomizacaoCliente(context).idOperadora)
        return FuncionalidadeEspecifica27Activity::class.java
    }
}
