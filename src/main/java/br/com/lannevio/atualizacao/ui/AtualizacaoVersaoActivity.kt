/*
 * Hosts AtualizacaoFragment on a screen with no action bar. The static open helper launches it and
 * does nothing when given a null activity.
 */
package br.com.lannevio.atualizacao.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bradebex.cassi.R

class AtualizacaoVersaoActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun open(activity: Activity?) {
            activity?.startActivity(Intent(activity, AtualizacaoVersaoActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ly_atualizacao_activity)

        supportActionBar?.hide()

        // The fragment is added only on first creation, since after recreation the fragment
        // manager restores it and adding again would duplicate it.
        if (savedInstanceState == null) supportFragmentManager
                .beginTransaction()
                .add(R.id.frame_atualizacao_versao, AtualizacaoFragment.newInstance())
                .commit()
    }


}
