/*
 * Hosts the contest screen. open puts an authorization and its detail into the intent under two
 * string keys, and getFragment reads them back under the same keys to build
 * ContestacaoAutorizacaoFragment. Both places must use the same key names.
 */
package br.com.lannevio.cassi.autorizacao.contestacao

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

import br.com.lannevio.ContainerFragActivity
import br.com.lannevio.cassi.autorizacao.model.Autorizacao
import br.com.lannevio.cassi.autorizacao.model.AutorizacaoDetalhe

import java.io.Serializable

class ContestacaoActivity : ContainerFragActivity() {

    override fun getFragment(): Fragment {
        val extras = intent.extras
        // The safe casts turn a missing extra, or one of another type, into null, which is then
        // passed on to newInstance.
        val auth = extras?.get("autorizacaoParam") as? Autorizacao
        val detalheExtra = extras?.get("autorizacaoGuiaPrincipalAnexos") as? AutorizacaoDetalhe
        return ContestacaoAutorizacaoFragment.newInstance(auth, detalheExtra)
    }

    override fun getActivityTitle(): String {
        return ""
    }

    companion object {

        /**
         * Does nothing when activity is null. The screen is started for a result with request code
         * 10, which the caller has to match.
         */
        fun open(activity: Activity?, autorizacaoTO: Autorizacao?, autorizacaoDetalhe: AutorizacaoDetalhe?) {
            activity?.apply {
                val intent = Intent(this, ContestacaoActivity::class.java)
                intent.putExtra("autorizacaoParam", autorizacaoTO as Serializable?)
                intent.putExtra("autorizacaoGuiaPrincipalAnexos", autorizacaoDetalhe as Serializable?)
                startActivityForResult(intent, 10)
            }
        }
    }
}
