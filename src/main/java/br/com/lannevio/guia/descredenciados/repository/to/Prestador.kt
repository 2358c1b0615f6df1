package br.com.lannevio.guia.descredenciados.repository.to

import java.io.Serializable
import java.util.Date

/** Prestador descredenciado (com dataBloqueio) ou o seu substituto (com dataInicio). */
class Prestador(
    var nome: String? = null,
    var cpfCnpj: String? = null,
    var descricaoTipoPrestador: String? = null,
    var descricaoEspecialidade: String? = null,
    var endereco: String? = null,
    var numero: String? = null,
    var bairro: String? = null,
    var cep: String? = null,
    var cidade: String? = null,
    var uf: String? = null,
    var telefonePrimario: String? = null,
    var telefoneSecundario: String? = null,
    var siglaConselho: String? = null,
    var numeroConselho: String? = null,
    var ufConselho: String? = null,
    var dataBloqueio: Date? = null,
    var dataInicio: Date? = null
) : Serializable
