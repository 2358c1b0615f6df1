/*
 * Starts feature 16 by returning FuncionalidadeEspecifica16Activity for any operator. That
 * activity shows ServicoIndisponivelFragment in every case.
 */
package br.com.lannevio.funcionalidesespecificas

import android.content.Context
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.common.OperadoraTP
import br.com.lannevio.util.CustomizacaoCliente

class FuncionalidadeEspecifica16Starter : FuncionalidadeTP.FuncionalidadeStarter {

    override fun escolheActivityInicial(context: Context): Class<*> {
        val customizacaoCliente = CustomizacaoCliente(context)
        OperadoraTP.parseByCodigo(customizacaoCliente.idOperadora)
        // The same class is returned when the operator parses to null.
        return FuncionalidadeEspecifica16Activity::class.java
    }
}
