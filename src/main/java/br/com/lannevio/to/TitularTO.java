package br.com.lannevio.to;

/**
 * O titular do grupo familiar (GrupoFamiliaDAO.findTitular): o mesmo registro gravado de um
 * GrupoFamiliaTO, lido com os seus dados de contato.
 */
public class TitularTO extends GrupoFamiliaTO {
}
