package br.com.lannevio.guia.descredenciados.presenter.detalhes

/**
 * Splits the provider-details screen into two parts. The View only receives ready-made strings, a
 * header with a drawable, a list and an error text, and the Presenter's loadInfos fills it.
 */
interface DescredenciadosDetalhesContract {

    interface View {
        /**
         * The list may be null; the presenter passes the repository result through unchanged.
         */
        fun notifyDataChanged(items: List<String>?)
        fun setHeader(text: String, drawable: Int)
        fun setNome(text: String)
        fun setEspecialidade(text: String)
        fun setTipoPrestador(text: String)
        fun setCPForCNPJ(text: String)
        fun setEndereco(text: String)
        fun setBairro(text: String)
        fun setCEP(text: String)
        fun setCidadeEstado(text: String)
        fun setTelefone(text: String)
        fun setCRM(text: String)
        fun setNumConselhoRegionalUF(text: String)
        fun setLabelDataPrestacaoServico(text: String)
        fun setDataPrestacaoServico(text: String)
        fun showErro(text: String)
    }

    interface Presenter {
        fun loadInfos()
    }
}
