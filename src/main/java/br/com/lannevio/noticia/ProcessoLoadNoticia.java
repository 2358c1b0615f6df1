/*
 * Fetches a single post's details from the CMS "get_post_detalhes" endpoint. The post id is the
 * first argument to execute. The parsed post is stored in the protected noticiaTO for subclasses.
 * The request carries the operator code, the hash, the platform and, when stored, the device
 * token. onPostExecute here only reports failure, by adding an AlertDialogFragment. On success
 * this class does nothing further.
 */
package br.com.lannevio.noticia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.lannevio.androidlib.widget.AlertDialogFragment;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.InboxTO;
import br.com.lannevio.to.NoticiaTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradebex.cassi.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("FieldCanBeLocal")
public abstract class ProcessoLoadNoticia extends AsyncTask<Integer, String, Boolean> {

    private static final String TAG = ProcessoLoadNoticia.class.getSimpleName();

    protected Context context;
    private final FragmentManager fragmentManager;
    private final CustomizacaoCliente customizacaoCliente;

    protected NoticiaTO noticiaTO;
    protected List<InboxTO> lista;

    public ProcessoLoadNoticia(final Context context, final FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        customizacaoCliente = new CustomizacaoCliente(context);
    }

    @Override
    protected Boolean doInBackground(Integer... id) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            String idOperadora = customizacaoCliente.getIdOperadora();

            UsuarioDAO usuarioDAO = new UsuarioDAO(context);
            usuarioDAO.findUsuario();

            String regId = sharedPreferences.getString("pref_reg_id", null);

            Map<String, String> map = new HashMap<>();
            // Only the first argument is read; any others are ignored.
            map.put("post_id", String.valueOf(id[0]));
            map.put("cod_operadora", idOperadora);
            map.put("mshash", customizacaoCliente.getMsHash());
            map.put("plataforma", "1");

            if (regId != null) {
                map.put("device_token", regId);
            }

            String url = customizacaoCliente.getUrlBaseCMS() + "get_post_detalhes";

            String result = new RequestHelper(context).get(TAG, url, map);
            ObjectMapper mapper = ProcessoConfiguracao.mapper;
            // Assigned on the background thread, and readable by subclasses once onPostExecute
            // runs. If parsing fails, it is left unchanged.
            noticiaTO = mapper.readValue(result, NoticiaTO.class);

            return true;
        } catch (Exception e) {
            LogHelper.log(e);
        }
        return false;
    }

    @Override
    protected void onPostExecute(final Boolean result) {

        if (!isCancelled()) {

            // A transaction is opened on every uncancelled result but is committed only on
            // failure.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (Boolean.FALSE.equals(result)) {

                // commitAllowingStateLoss still adds the dialog after the host has saved its
                // state, but then the dialog is not restored with that state.
                ft.add(AlertDialogFragment.newInstance(R.string.informacao, R.string.nao_foi_possivel_buscar_dados_pela_internet), "AlertDialogFragment").commitAllowingStateLoss();

            }
        }
    }
}
