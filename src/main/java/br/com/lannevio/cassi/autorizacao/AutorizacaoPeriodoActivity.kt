/*
 * Hosts AutorizacaoPeriodoFragment in the shared container and titles the screen from a string
 * resource. The fragment gets the launching intent's extras as its arguments, or an empty Bundle
 * when there are none.
 */
package br.com.lannevio.cassi.autorizacao

import android.os.Bundle

import androidx.fragment.app.Fragment

import br.com.lannevio.ContainerFragActivity

import com.bradebex.cassi.R

class AutorizacaoPeriodoActivity : ContainerFragActivity() {
    override fun getFragment(): Fragment {
        val fragment = AutorizacaoPeriodoFragment()
        val p = intent.extras
        fragment.arguments = p ?: Bundle()
        return fragment
    }

    override fun getActivityTitle(): String {
        return getString(R.string.selecionar_periodo)
    }
}
