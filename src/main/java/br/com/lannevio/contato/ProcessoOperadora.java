/*
 * Background task that loads the operator record. onPreExecute may add a loading dialog,
 * doInBackground fetches through ProcessoCarrossel.buscaDaOperadora and stores the first entry in
 * OperadoraDAO, and onPostExecute closes the dialog. The context, builder and progress fields are
 * protected and so open to subclasses, and getShowProgress can be overridden to run without the
 * dialog.
 */
package br.com.lannevio.contato;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import br.com.lannevio.androidlib.widget.DialogCarregando;
import br.com.lannevio.carrossel.ProcessoCarrossel;
import br.com.lannevio.persistencia.dao.OperadoraDAO;
import br.com.lannevio.persistencia.po.OperadoraPO;
import br.com.lannevio.to.CriticaTO;
import br.com.lannevio.to.OperadoraTO;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;

/**
 * Busca os dados da operadora no servico (operadora?id_operadora=) e os grava no OperadoraDAO.
 * onPostExecute recebe a operadora, ou null quando nao foi encontrada ou a busca falhou.
 */
public class ProcessoOperadora extends AsyncTask<Void, String, OperadoraTO> {

    private static final String TAG = "ProcessoOperadora";

    protected Context context;
    protected AlertDialog.Builder builder;
    protected DialogCarregando progress;

    public ProcessoOperadora(Context context) {
        // The context is kept as given, not as the application context, because onPreExecute needs
        // a FragmentActivity to add the dialog.
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    /**
     * Mostra o DialogCarregando durante a busca (precisa de uma FragmentActivity como contexto).
     */
    public boolean getShowProgress() {
        return true;
    }

    @Override
    protected void onPreExecute() {
        // With any other context, such as an application context, no dialog is shown and progress
        // stays null.
        if (getShowProgress() && context instanceof FragmentActivity) {
            progress = new DialogCarregando();
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .add(progress, "DialogCarregando").commitAllowingStateLoss();
        }
    }

    @Override
    protected OperadoraTO doInBackground(Void... voids) {
        try {
            RetornoListaComCriticaGenericWS<OperadoraTO, CriticaTO> retorno =
                    ProcessoCarrossel.buscaDaOperadora(context, TAG, "operadora", OperadoraTO.class);

            // A failed status, null data or an empty list all return null without touching the
            // DAO.
            if (!retorno.getStatus() || retorno.getData() == null || retorno.getData().isEmpty()) {
                return null;
            }

            // Only the first entry is used; if the answer holds two operators, the second is
            // ignored.
            OperadoraTO operadoraTO = retorno.getData().get(0);
            new OperadoraDAO(context).createOrUpdate(new OperadoraPO(operadoraTO));
            return operadoraTO;

        } catch (Exception e) {
            LogHelper.log(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(OperadoraTO operadoraTO) {
        // progress is non-null only when onPreExecute added the dialog.
        if (progress != null) {
            progress.dismissAllowingStateLoss();
        }
    }
}
