/*
 * Keeps the user's chosen contract in the default shared preferences under three keys: contract
 * code, description and beneficiary name. setContrato writes all three and then sends a local
 * broadcast with the selected-contract action, so receivers registered with LocalBroadcastManager
 * can reload. getCdContratoSelecionado and getSelecionado read the values back, and clear removes
 * them. The contract code marks whether a selection exists: getSelecionado returns null whenever
 * the code is missing, even if the other keys remain.
 */
package br.com.lannevio.contrato.selecionado;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.lannevio.to.ContratoTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.util.Actions;

/**
 * Contrato escolhido pelo usuário (seleção de contratos), guardado nas preferências.
 */
public class ContratoPrefs {

    private static final String PREF_CD_CONTRATO = "pref_contrato_selecionado_cd";
    private static final String PREF_DESCRICAO = "pref_contrato_selecionado_descricao";
    private static final String PREF_NOME = "pref_contrato_selecionado_nome";

    private ContratoPrefs() {
    }

    /**
     * Grava o contrato e o nome do beneficiário logado nele, e avisa quem exibe o contrato
     * selecionado.
     */
    public static void setContrato(Context context, ContratoTO contratoTO, GrupoFamiliaTO grupoFamiliaTO) {
        // apply writes to disk in the background but changes the in-memory preferences at once, so
        // a receiver that calls getSelecionado right after the broadcast already sees the new
        // values.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_CD_CONTRATO, contratoTO.getCdContrato())
                .putString(PREF_DESCRICAO, contratoTO.getDescricao())
                .putString(PREF_NOME, grupoFamiliaTO != null ? grupoFamiliaTO.getNome() : null)
                .apply();

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Actions.getContratoSelecionado()));
    }

    /**
     * Código do contrato selecionado, ou null quando nenhum foi escolhido.
     */
    public static String getCdContratoSelecionado(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_CD_CONTRATO, null);
    }

    /**
     * Contrato selecionado (código, descrição e nome do beneficiário), ou null.
     */
    public static ContratoSelecionadoTO getSelecionado(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String cdContrato = prefs.getString(PREF_CD_CONTRATO, null);
        // Without a code the selection counts as absent; a description or name stored on its own
        // never produces a result.
        if (cdContrato == null) {
            return null;
        }
        return new ContratoSelecionadoTO(cdContrato, prefs.getString(PREF_NOME, null),
                prefs.getString(PREF_DESCRICAO, null));
    }

    /**
     * Removes the three keys but sends no broadcast, unlike setContrato.
     */
    public static void clear(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(PREF_CD_CONTRATO)
                .remove(PREF_DESCRICAO)
                .remove(PREF_NOME)
                .apply();
    }

    /**
     * Read-only snapshot built by getSelecionado; the code is never null here, but the name and
     * description may be.
     */
    public static class ContratoSelecionadoTO {

        private final String cdContrato;
        private final String nome;
        private final String descricao;

        public ContratoSelecionadoTO(String cdContrato, String nome, String descricao) {
            this.cdContrato = cdContrato;
            this.nome = nome;
            this.descricao = descricao;
        }

        public String getCdContrato() {
            return cdContrato;
        }

        public String getNome() {
            return nome;
        }

        public String getDescricao() {
            return descricao;
        }
    }
}
