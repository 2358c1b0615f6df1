/*
 * Fills the details view from the Prestador stored in the arguments under "prestador". loadInfos
 * formats each field and uses empty text wherever a value is null. It then asks the repository for
 * the related list, which goes to notifyDataChanged, or for an error text, which goes to showErro.
 * With no arguments or no Prestador, nothing is shown.
 */
package br.com.lannevio.guia.descredenciados.presenter.detalhes

import android.os.Bundle
import br.com.lannevio.Application
import br.com.lannevio.guia.descredenciados.repository.DescredenciadosRepository
import br.com.lannevio.guia.descredenciados.repository.to.Prestador
import br.com.tcsistemas.common.cpfcnpj.CPFCNPJHelper
import com.bradebex.cassi.R
import java.text.SimpleDateFormat

/**
 * Mostra o prestador dos argumentos ("prestador"): descredenciado quando tem data de bloqueio,
 * senao substituto; a lista vem do servidor (os planos em que o prestador foi descredenciado ou
 * que o substituto atende).
 */
class DescredenciadosDetalhesPresenter(
    var view: DescredenciadosDetalhesContract.View,
    var arguments: Bundle?
) : DescredenciadosDetalhesContract.Presenter {

    override fun loadInfos() {
        val prestador = arguments?.getSerializable("prestador") as? Prestador ?: return
        val context = Application.getAppContext()
        val formato = SimpleDateFormat("dd/MM/yyyy")
        // A block date decides the mode: the provider is shown as descredenciado with its exit
        // date; otherwise it is shown as substituto with its start date, or empty text if that
        // date is missing.
        if (prestador.dataBloqueio != null) {
            view.setHeader(context.getString(R.string.descredenciado), R.drawable.bg_descredenciado)
            view.setLabelDataPrestacaoServico(context.getString(R.string.data_de_saida))
            view.setDataPrestacaoServico(formato.format(prestador.dataBloqueio!!))
        } else {
            view.setHeader(context.getString(R.string.substituto), R.drawable.bg_substituto)
            view.setLabelDataPrestacaoServico(context.getString(R.string.data_de_inicio))
            view.setDataPrestacaoServico(prestador.dataInicio?.let { formato.format(it) } ?: "")
        }
        view.setNome(prestador.nome ?: "")
        view.setEspecialidade(prestador.descricaoEspecialidade ?: "")
        view.setTipoPrestador(prestador.descricaoTipoPrestador ?: "")
        val documento = prestador.cpfCnpj ?: ""
        // An 11-character document is formatted as a CPF; any other length, including an empty
        // document, is formatted as a CNPJ.
        view.setCPForCNPJ(if (documento.length == 11) CPFCNPJHelper.formatarCpf(documento) else CPFCNPJHelper.formatarCnpj(documento))
        // A blank number is dropped. For example, "Rua A" with number "10" gives "Rua A, 10", and
        // with a blank number just "Rua A".
        view.setEndereco(listOfNotNull(prestador.endereco, prestador.numero?.takeIf { it.isNotBlank() }).joinToString(", "))
        view.setBairro(prestador.bairro ?: "")
        view.setCEP(prestador.cep ?: "")
        // A missing side stays empty, so a provider with only the state "SP" shows "/SP".
        view.setCidadeEstado("${prestador.cidade ?: ""}/${prestador.uf ?: ""}")
        view.setTelefone(listOfNotNull(prestador.telefonePrimario, prestador.telefoneSecundario?.takeIf { it.isNotBlank() }).joinToString(" / "))
        view.setCRM(prestador.siglaConselho ?: "")
        view.setNumConselhoRegionalUF(listOfNotNull(prestador.numeroConselho, prestador.ufConselho).joinToString("/"))
        // Runs last, after every field has been set; both callbacks call the view directly.
        DescredenciadosRepository(context).detalhes(prestador, { view.notifyDataChanged(it) }, { view.showErro(it) })
    }
}
