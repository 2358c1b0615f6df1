/*
 * Decides which Activity class opens this functionality for the current operadora. NOSSA_SAUDE and
 * CLINIPAM resolve their own activities by name, and every other value goes to
 * FuncionalidadeEspecifica7Activity, which then picks a fragment itself.
 */
package br.com.lannevio.funcionalidesespecificas

import android.content.Context

import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.common.OperadoraTP
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.LogHelper

class FuncionalidadeEspecifica7Starter : FuncionalidadeTP.FuncionalidadeStarter {

    override fun escolheActivityInicial(context: Context?): Class<*> {

        val operadoraTP = OperadoraTP.parseByCodigo(CustomizacaoCliente(context).idOperadora)

        // A null operadora matches no branch, so it falls into else.
        return when (operadoraTP) {
            // A missing class here is logged and rethrown as a RuntimeException.
            OperadoraTP.NOSSA_SAUDE -> try {
                Class.forName("br.com.lannevio.nossasaude.funcionalidadesespecificas.EspecificaWebView7")
            } catch (e: Throwable) {
                LogHelper.log(e);
                throw RuntimeException("Classe não encontrada");
            };
            // This lookup has no catch, so a missing class propagates straight to the caller.
            OperadoraTP.CLINIPAM -> Class.forName("com.bradebex.mobile2.clinipam.funcionalidadeextra.falecomagente.FaleComAGenteActivity")
            else -> FuncionalidadeEspecifica7Activity::class.java
        }
    }
}
