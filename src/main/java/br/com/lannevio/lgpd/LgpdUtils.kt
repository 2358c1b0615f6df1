package br.com.lannevio.lgpd

import android.content.Context

import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.LgpdPrefs
import br.com.lannevio.util.LogHelper

class LgpdUtils {
    companion object {

        /**
         * Verifica se foi obrigatorio o aceite de novos termos.
         * Data para obrigatoriedade desses novos termos é definida na customização do cliente.
         *
         * @return se sim retorna true
         */
        @JvmStatic
        fun isToGetTermosDeUso(context: Context): Boolean {
            val dataMinimaTermoDeUsoObrigatorio =
                CustomizacaoCliente(context).dataMinimaTermoDeUsoObrigatorio
            val tempoAtual = System.currentTimeMillis() / 1000

            try {
                // True only when a minimum date is configured, the last verified acceptance is
                // older than it, and the current time in seconds has reached it.
                if (dataMinimaTermoDeUsoObrigatorio != null &&
                    dataMinimaTermoDeUsoObrigatorio.isNotEmpty() &&
                    LgpdPrefs.getDataAceiteTermosVerificado(context) / 1000 < dataMinimaTermoDeUsoObrigatorio.toLong() &&
                    tempoAtual >= dataMinimaTermoDeUsoObrigatorio.toLong()
                ) {
                    return true
                }
            } catch (e: Exception) {
                LogHelper.log(e)
            }

            return false
        }

        /**
         * Verifica se é necessario refazer a requisição para pegar os termos de uso
         * com base no tempo
         */
        @JvmStatic
        fun getTermosDeUsoPorPeriodo(context: Context): Boolean {
            val customizacaoCliente = CustomizacaoCliente(context)

            return try {
                val baixarTermosDeUsoCadaMinutos = customizacaoCliente.baixarTermoDeUsoCadaMinutos
                // Defaults to 86400 seconds (24 hours); a configured "30" gives 1800 seconds.
                var baixarTermoDeUsoCadaSegundos = 24 * 60 * 60.toLong()
                if (baixarTermosDeUsoCadaMinutos != "") {
                    baixarTermoDeUsoCadaSegundos =
                        baixarTermosDeUsoCadaMinutos.toLong() * 60
                }

                // True while less than the interval has passed since the last verification; a
                // non-numeric interval is logged and gives false.
                System.currentTimeMillis() / 1000 - LgpdPrefs.getDataAceiteTermosVerificado(
                    context
                ) / 1000 < baixarTermoDeUsoCadaSegundos

            } catch (e: Exception) {
                LogHelper.log(e)
                false
            }
        }
    }
}
