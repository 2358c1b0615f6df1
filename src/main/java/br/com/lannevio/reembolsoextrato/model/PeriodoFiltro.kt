/*
 * Describes a date range for filtering the statement, either by a named period or by two explicit
 * dates.
 */
package br.com.lannevio.reembolsoextrato.model

import android.content.Context
import com.bradebex.cassi.R
import java.util.Calendar
import java.util.Date

class PeriodoFiltro() {
    var periodo: String? = null
    var dtIni: Date? = null
    var dtFim: Date? = null

    constructor(periodo: String) : this() {
        this.periodo = periodo
    }

    constructor(dtIni: Date, dtFim: Date) : this() {
        this.dtIni = dtIni
        this.dtFim = dtFim
    }

    /**
     * An explicit start date wins. Otherwise the period text is compared with localized strings,
     * and an unknown period gives null.
     */
    fun getDtIniCalculada(ctx: Context): Date? {
        return if (dtIni != null) {
            dtIni
        } else {
            val now = Calendar.getInstance()
            if (periodo == ctx.getString(R.string.autorizacao_6_meses)) {
                now.add(Calendar.MONTH, -6)
                now.time
            } else if (periodo == ctx.getString(R.string.autorizacao_3_meses)) {
                now.add(Calendar.MONTH, -3)
                now.time
            } else if (periodo == ctx.getString(R.string.autorizacao_30_dias)) {
                // This subtracts 30 days, not one month: from the 31st of March it yields the 1st
                // of March.
                now.add(Calendar.DAY_OF_MONTH, -30)
                now.time
            } else {
                null
            }
        }
    }

    /**
     * An unset end date means the current moment.
     */
    fun getDtFimCalculada(): Date {
        return dtFim ?: Date()
    }
}
