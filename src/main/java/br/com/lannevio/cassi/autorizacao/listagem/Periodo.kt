/*
 * Holds a start and end date for an authorization search. validate requires a non-null context and
 * both dates. It passes the dates through DataHelper.zeroHora, stores the results back into the
 * fields, and rejects a start later than the end. Rule failures raise BusinessException with a
 * localized message.
 */
package br.com.lannevio.cassi.autorizacao.listagem

import android.content.Context

import br.com.tcsistemas.common.date.DataHelper
import br.com.tcsistemas.common.exception.BusinessException

import com.bradebex.cassi.R

import java.io.Serializable
import java.util.Date

class Periodo: Serializable {

    var dtInicial: Date? = null

    var dtFinal: Date? = null

    @Throws(BusinessException::class)
    fun validate(context: Context?) {

        // A missing context cannot resolve messages, so it raises IllegalArgumentException rather
        // than BusinessException.
        if (context == null)
            throw IllegalArgumentException("Erro inesperado")

        if (dtInicial == null || dtFinal == null) {
            throw BusinessException(
                context.getString(
                    R.string.autorizacao_data_nao_informada
                )
            )
        }

        // Overwrites the fields themselves, so a successful validate leaves the stored dates
        // changed.
        dtInicial = DataHelper.zeroHora(dtInicial!!)
        dtFinal = DataHelper.zeroHora(dtFinal!!)
        // Only a strictly later start fails, so equal dates pass.
        if (dtInicial!!.compareTo(dtFinal!!) > 0) {
            throw BusinessException(
                context.getString(
                    R.string.autorizacao_data_inicial_superior_final
                )
            )
        }
    }

    fun setDataInicio(date: Date) {
        dtInicial = date
    }

    fun setDataFinal(date: Date) {
        dtFinal = date
    }
}
