/*
 * Hosts the extra-step fragment under a fixed title, handing the launching intent's extras to it
 * as its arguments.
 */
package br.com.lannevio.reembolsocms.etapaextra.activity

import androidx.fragment.app.Fragment

import br.com.lannevio.ContainerFragActivity

class EtapaExtraActivity : ContainerFragActivity() {

    override fun getFragment(): Fragment {
        return EtapaExtraFragment.newInstance(intent.extras)
    }

    override fun getActivityTitle(): String {
        return "Nova Solicitação"
    }
}
