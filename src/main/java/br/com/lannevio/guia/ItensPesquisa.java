/*
 * Row kinds of the search-criteria list; CriterioPesquisaAdapter sets their display order.
 */
package br.com.lannevio.guia;

public enum ItensPesquisa {
	PLANO,
	REGIAO,
	TIPO,
	ESPECIALIDADE,
	NOME,
	OPERADORA,
	QUALIFICACOES,
	ACESSIBILIDADE,
	ATENDIMENTO24H,
	BTN,
	DESCREDENCIADOS;
}
