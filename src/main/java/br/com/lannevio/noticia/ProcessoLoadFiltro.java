/*
 * Downloads the news filter categories from the CMS "get_filtros" endpoint in the background and
 * replaces the local category table with them. On success it broadcasts the refresh-filter action
 * that NoticiaFrag listens for to start loading the list. On failure it shows an alert and sends
 * no broadcast. A cancelled task does nothing in onPostExecute.
 */
package br.com.lannevio.noticia;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.persistencia.dao.CategoriaNoticiaDAO;
import br.com.lannevio.persistencia.po.CategoriaNoticiaPO;
import br.com.lannevio.to.noticia.Categoria;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradebex.cassi.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessoLoadFiltro extends AsyncTask<Void, String, Boolean> {

    /**
     * The post type here is fixed and, unlike in the list task, never comes from a filter.
     */
    public static final String TIPO_POSTAGEM_NOTICIA = "1";

    private final Context context;
    private final CustomizacaoCliente customizacaoCliente;

    private AlertDialog.Builder builder;

    public ProcessoLoadFiltro(final Context context) {
        this.context = context;
        customizacaoCliente = new CustomizacaoCliente(context);
    }

    @Override
    protected void onPreExecute() {
        // Created on the main thread, and used only to report a failure in onPostExecute.
        builder = new AlertDialog.Builder(context);
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        try {

            ObjectMapper mapper = ProcessoConfiguracao.mapper;

            String idOperadora = customizacaoCliente.getIdOperadora();

            Map<String, String> map = new HashMap<>();
            map.put("cod_operadora", idOperadora);
            map.put("post_tipo_id", TIPO_POSTAGEM_NOTICIA);
            map.put("mshash", customizacaoCliente.getMsHash());

            String url = customizacaoCliente.getUrlBaseCMS() + "get_filtros";

            // Any exception is caught below, is logged and yields false. This includes a request
            // or parse failure, or a missing categorias list reaching the loop.
            String result = new RequestHelper(context).get(ProcessoLoadFiltro.class.getSimpleName(), url, map);

            FiltroWrapper filtroWrapper = mapper.readValue(result, FiltroWrapper.class);

            CategoriaNoticiaDAO categoriaNoticiaDAO = new CategoriaNoticiaDAO(context);

            // The table is cleared only after the response has parsed, so a failed request leaves
            // the previous categories. An empty list leaves the table empty.
            categoriaNoticiaDAO.removeAll();
            for (Categoria categoriaTO : filtroWrapper.categorias) {
                categoriaNoticiaDAO.create(new CategoriaNoticiaPO(categoriaTO));
            }

            return true;
        } catch (Exception e) {
            LogHelper.log(e);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (!isCancelled()) {

            // The failure alert is built from the builder prepared in onPreExecute.
            if (Boolean.FALSE.equals(result)) {

                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage(context.getString(R.string.falha_acesso_servidor));
                builder.setPositiveButton(R.string.ok, null);

                builder.create().show();

            } else {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Actions.getRefreshFiltroNoticia()));
            }
        }
    }

    /**
     * ignoreUnknown lets the response carry other fields without failing the parse; only
     * categorias is read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FiltroWrapper {
        List<Categoria> categorias;

        public List<Categoria> getCategorias() {
            return categorias;
        }

        public void setCategorias(List<Categoria> categorias) {
            this.categorias = categorias;
        }
    }
}
