/*
 * Hosts the data-protection terms screen: open starts it, and onCreate loads the layout and adds
 * LgpdFragment into frameLgpd. Up navigation is offered only after the latest terms were accepted.
 * When a logged-in user has not accepted them, pressing back closes the whole task instead of
 * returning.
 */
package br.com.lannevio.lgpd

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.util.LgpdPrefs

import com.bradebex.cassi.R

/**
 * Activity para tela de termos de uso da lgpd.
 */
class LgpdActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun open(activity: Activity?) {
            activity?.startActivity(Intent(activity, LgpdActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ly_lgpd_activity)

        supportActionBar?.let {
            it.title = ""
            if (LgpdPrefs.getUltimoTermosUsoAceito(this))
                it.setDisplayHomeAsUpEnabled(true)
        }

        // Skipped on recreation because the fragment manager restores the fragment itself; adding
        // it again would stack a second copy.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction()
                .add(R.id.frameLgpd, LgpdFragment.newInstance())
                .commit()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return false
    }

    override fun onBackPressed() {
        if (isUsuarioLogado() && !LgpdPrefs.getUltimoTermosUsoAceito(this))
            finishAffinity()
        else super.onBackPressed()
    }

    private fun isUsuarioLogado(): Boolean {
        return GrupoFamiliaDAO(this).findLogado() != null
    }
}
