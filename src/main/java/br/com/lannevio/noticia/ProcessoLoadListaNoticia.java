/*
 * Fetches one page of news posts from the CMS "get_post_lista" endpoint in the background. execute
 * takes two Integers: the offset and the number of items. The request carries the filter's post
 * type and categories, plus the device token when one is stored. Subclasses supply fill(), which
 * runs on the main thread only after a successful, uncancelled load, right after a refresh-news
 * broadcast. A failure shows an alert instead.
 */
package br.com.lannevio.noticia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.noticia.filter.FiltroNoticiaTO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.NoticiaTO;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradebex.cassi.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ProcessoLoadListaNoticia extends AsyncTask<Integer, String, Boolean> {

    public static final String TIPO_POSTAGEM_NOTICIA = "1";

    private static final String TAG = ProcessoLoadListaNoticia.class.getSimpleName();

    private final Context context;
    private final CustomizacaoCliente customizacaoCliente;
    /**
     * May be null; every read below checks it before use.
     */
    private final FiltroNoticiaTO filtroNoticiaTO;

    private AlertDialog.Builder builder;

    private List<NoticiaTO> noticiaTOList;

    public ProcessoLoadListaNoticia(final Context context, FiltroNoticiaTO filtroNoticiaTO) {
        this.context = context;
        customizacaoCliente = new CustomizacaoCliente(context);
        this.filtroNoticiaTO = filtroNoticiaTO;
    }

    @Override
    protected void onPreExecute() {
        builder = new AlertDialog.Builder(context);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {

        try {

            ObjectMapper mapper = ProcessoConfiguracao.mapper;

            // Lets Jackson build NoticiaTO elements rather than generic maps.
            JavaType javaType = mapper.getTypeFactory().constructParametricType(List.class, NoticiaTO.class);

            String idOperadora = customizacaoCliente.getIdOperadora();

            UsuarioDAO usuarioDAO = new UsuarioDAO(context);
            usuarioDAO.findUsuario();

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The device token is optional and is sent only when stored.
            String regId = sharedPreferences.getString("pref_reg_id", null);

            Map<String, String> map = new HashMap<>();
            map.put("cod_operadora", idOperadora);
            // For execute(0, 10), offset is "0" and num_itens is "10". Fewer than two arguments
            // throw, which is caught and reported as a failure.
            map.put("offset", params[0].toString());
            map.put("num_itens", params[1].toString());
            // Uses the filter's post type when set, and "1" otherwise.
            map.put("post_tipo_id", filtroNoticiaTO != null && filtroNoticiaTO.getPostTipoId() != null ? filtroNoticiaTO.getPostTipoId().toString() : TIPO_POSTAGEM_NOTICIA);
            map.put("mshash", customizacaoCliente.getMsHash());
            map.put("plataforma", "1");

            if (regId != null) {
                map.put("device_token", regId);
            }

            // Categories are sent as indexed keys. For example, [7, 9] becomes categoria[0]=7 and
            // categoria[1]=9. A null entry throws and fails the whole load.
            if (filtroNoticiaTO != null && filtroNoticiaTO.getCategoriaList() != null) {
                int i = 0;
                for (Integer categoriaId : filtroNoticiaTO.getCategoriaList()) {
                    map.put("categoria[" + i + "]", categoriaId.toString());
                    i++;
                }
            }

            String url = customizacaoCliente.getUrlBaseCMS() + "get_post_lista";

            String result = new RequestHelper(context).get(TAG, url, map);

            // A JSON null gives null, which is replaced by an empty list, so fill() never gets
            // null after a success.
            noticiaTOList = mapper.readValue(result, javaType);
            if(noticiaTOList == null){
                noticiaTOList = Collections.emptyList();
            }

            return true;
        } catch (Exception e) {
            LogHelper.log(e);
        }
        return false;
    }

    @Override
    protected void onPostExecute(final Boolean result) {

        if (!isCancelled()) {

            if (Boolean.FALSE.equals(result)) {

                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage(context.getString(R.string.falha_acesso_servidor));
                builder.setPositiveButton(R.string.ok, null);

                builder.create().show();

            } else {
                // The broadcast goes out before fill() runs.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Actions.getRefreshNoticias()));
                fill(noticiaTOList);
            }
        }
    }

    public abstract void fill(List<NoticiaTO> dados);
}
