/*
 * Orders authorizations newest first by parsing their dd/MM/yyyy dates. d2 is compared against d1,
 * which reverses the usual order. Text that fails to parse makes the comparison throw.
 */
package br.com.lannevio.cassi.autorizacao.listagem

import android.annotation.SuppressLint

import br.com.lannevio.cassi.autorizacao.model.Autorizacao

import java.text.SimpleDateFormat

class AutorizacaoDateComparator: Comparator<Autorizacao> {
    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy")

    override fun compare(d1: Autorizacao?, d2: Autorizacao?): Int {
        return dateFormat.parse(d2?.dataAutorizacao).compareTo(dateFormat.parse(d1?.dataAutorizacao))
    }

}
