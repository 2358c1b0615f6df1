package br.com.lannevio.to;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import br.com.lannevio.gcm.BackupWorker;

import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Requisição POST guardada para envio em segundo plano pelo BackupWorker (que a grava no
 * SubmitRequestDAO e tenta de novo enquanto falhar). Vai ao worker como JSON do Gson.
 */
public class SubmitRequestTO {

    /**
     * Id da linha no SubmitRequestDAO.
     */
    private int id;

    private String url;

    private Map<String, String> params = new HashMap<>();

    private Date dtInclusao;

    /**
     * Para a leitura do JSON gravado (Gson/Jackson).
     */
    public SubmitRequestTO() {
    }

    public SubmitRequestTO(String url) {
        this.url = url;
        this.dtInclusao = new Date();
    }

    /**
     * Parâmetros do aviso de push recebido: a mensagem, a campanha e o token deste aparelho.
     */
    public void fillParams(String codigo, String idCampanha, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        params.put("id_msg_envio", codigo);
        params.put("id_campanha", idCampanha);
        params.put("token", preferences.getString("pref_reg_id", null));
    }

    /**
     * Agenda o envio pelo BackupWorker (chave "paramSubitRequestTO").
     */
    public void send(Context context) {
        Data dados = new Data.Builder()
                .putString("paramSubitRequestTO", new Gson().toJson(this))
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(BackupWorker.class)
                .setInputData(dados)
                .build();
        WorkManager.getInstance(context).enqueue(request);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Date getDtInclusao() {
        return dtInclusao;
    }
}
