/*
 * Tells the feature launcher which activity opens feature 10. It reads and parses the client's
 * operator code first, but always returns FuncionalidadeEspecifica10Activity.
 */
package br.com.lannevio.funcionalidesespecificas

import android.content.Context
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.common.OperadoraTP
import br.com.lannevio.util.CustomizacaoCliente

class FuncionalidadeEspecifica10Starter : FuncionalidadeTP.FuncionalidadeStarter {

    override fun escolheActivityInicial(context: Context): Class<*> {
        val customizacaoCliente = CustomizacaoCliente(context)
        OperadoraTP.parseByCodigo(customizacaoCliente.idOperadora)
        // The activity's getFragment does the per-operator handling.
        return FuncionalidadeEspecifica10Activity::class.java
    }
}
