package br.com.lannevio.guia.descredenciados.presenter.opcoes

import androidx.fragment.app.Fragment
import br.com.lannevio.ContainerFragActivity

/** Hospedeiro das opcoes de um filtro de descredenciados fora do grafo de navegacao. */
class DescredenciadosOpcoesActivity : ContainerFragActivity() {

    override fun getFragment(): Fragment = DescredenciadosOpcoesFragment().apply { arguments = intent.extras }

    override fun getActivityTitle(): String? = intent.getStringExtra("title")
}
