package br.com.lannevio.guia.descredenciados.presenter.opcoes

import android.os.Bundle
import br.com.lannevio.Application
import br.com.lannevio.guia.descredenciados.repository.DescredenciadosFiltros
import br.com.lannevio.guia.descredenciados.repository.DescredenciadosRepository
import br.com.lannevio.guia.descredenciados.repository.to.FiltrosTO
import br.com.lannevio.guia.descredenciados.repository.to.OptionItem
import br.com.tcsistemas.common.string.StringHelper

/** Carrega do servidor as opcoes do filtro ("filtro"), conforme os filtros ja escolhidos ("filtros"). */
class DescredenciadosOpcoesPresenter(
    var view: DescredenciadosOpcoesContract.View,
    var arguments: Bundle?
) : DescredenciadosOpcoesContract.Presenter {

    private var items: List<OptionItem>? = null

    override fun load() {
        val filtro = arguments?.getSerializable("filtro") as? DescredenciadosFiltros ?: return
        DescredenciadosRepository(Application.getAppContext()).opcoes(filtro, arguments?.getSerializable("filtros") as? FiltrosTO,
            { items = it; view.notifyDataChanged(it) }, { view.showErro(it) })
    }

    // Mantem as opcoes cujo titulo contem o texto, sem diferenciar acentos e maiusculas
    override fun filter(text: String) {
        val busca = StringHelper.retirarAcentos(text).lowercase()
        view.notifyDataChanged(items?.filter { StringHelper.retirarAcentos(it.title ?: "").lowercase().contains(busca) })
    }
}
