/*
 * Implements the feature starter contract by always returning FuncionalidadeEspecifica18Activity
 * as the first screen, whatever idOperadora the client customization holds.
 */
package br.com.lannevio.funcionalidesespecificas

import android.content.Context

import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.common.OperadoraTP
import br.com.lannevio.util.CustomizacaoCliente

class FuncionalidadeEspecifica18Starter : FuncionalidadeTP.FuncionalidadeStarter {
    override fun escolheActivityInicial(context: Context): Class<*> {
        OperadoraTP.parseByCodigo(CustomizacaoCliente(context).idOperadora)
        return FuncionalidadeEspecifica18Activity::class.java
    }
}
