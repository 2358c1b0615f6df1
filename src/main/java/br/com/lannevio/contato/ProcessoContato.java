/*
 * Background refresh of the operator's contact list. It fetches through
 * ProcessoCarrossel.buscaDaOperadora and, on a good answer, clears ContatoDAO, writes each contact
 * and then sets the cache flag. The Boolean result says whether the stored list was replaced.
 */
package br.com.lannevio.contato;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import br.com.lannevio.carrossel.ProcessoCarrossel;
import br.com.lannevio.persistencia.dao.ContatoDAO;
import br.com.lannevio.persistencia.po.ContatoPO;
import br.com.lannevio.to.ContatoTO;
import br.com.lannevio.to.CriticaTO;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;

/**
 * Baixa os contatos da operadora (contatos?id_operadora=), substitui os gravados no ContatoDAO e
 * marca "pref_cache_contatos", para a abertura do app nao buscar de novo.
 */
public class ProcessoContato extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "ProcessoContato";

    private final Context context;

    public ProcessoContato(Activity activity) {
        // Only the application context is kept, so the task does not hold the activity.
        this.context = activity.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            RetornoListaComCriticaGenericWS<ContatoTO, CriticaTO> retorno =
                    ProcessoCarrossel.buscaDaOperadora(context, TAG, "contatos", ContatoTO.class);

            // These checks run before removeAll, so a failed status, missing data or a cancelled
            // task keeps the contacts already stored.
            if (!retorno.getStatus() || retorno.getData() == null || isCancelled()) {
                return false;
            }

            ContatoDAO contatoDAO = new ContatoDAO(context);
            // An empty data list empties the table and still sets the flag.
            contatoDAO.removeAll();
            for (ContatoTO contatoTO : retorno.getData()) {
                contatoDAO.create(new ContatoPO(contatoTO));
            }

            // The flag is written only after every contact has been created.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("pref_cache_contatos", true)
                    .apply();
            return true;

        } catch (Exception e) {
            // Any exception is logged and reported as false.
            LogHelper.log(e);
            return false;
        }
    }
}
