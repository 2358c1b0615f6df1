/*
 * Lists the logged-in beneficiary's declarations and opens a chosen one in a web view. Frag reads
 * the registration number (matricula) once in onCreateView, then refresh shows the progress view
 * and runs a ProcessoDeclaracao on the thread pool. Its onPostExecute runs back on the main
 * thread: it shows the empty view for a null or empty result, or otherwise builds the adapter.
 * Rows without idDeclaracao are section headers and ignore taps. Other rows open WebviewActivity
 * with a URL built on the same base as the list request.
 */
package br.com.lannevio.declaracao;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.androidlib.widget.DividerItemDecoration;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.noticia.WebviewActivity;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.to.CriticaTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;
import br.com.lannevio.util.widget.ListRecyclerFragmentBase;

import com.bradebex.cassi.R;
import com.fasterxml.jackson.databind.JavaType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declarações do beneficiário logado (DECLARACAO): a lista em seções vem de
 * dominioDeclaracao + "listar"; tocar uma declaração a abre na WebviewActivity.
 */
public class ListDeclaracaoActivity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        return new CustomizacaoCliente(this).getTituloFuncionalidade(FuncionalidadeTP.DECLARACAO);
    }

    @Override
    public Fragment getFragment() {
        return new Frag();
    }

    public static class Frag extends ListRecyclerFragmentBase {

        private CustomizacaoCliente customizacaoCliente;
        private String matricula;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            init(inflater);
            customizacaoCliente = new CustomizacaoCliente(getContext());
            // With no logged-in beneficiary, matricula stays null and is passed unchanged to both
            // the request and the opened URL.
            GrupoFamiliaTO logado = new GrupoFamiliaDAO(getContext()).findLogado();
            matricula = logado != null ? logado.getMatricula() : null;
            mainView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bg_dark));
            ((TextView) emptyView).setText(customizacaoCliente.getEmptyLabelDeclaracao());
            listView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Starts loading as soon as the view exists; mainView is returned while the request is
            // still running.
            refresh();
            return mainView;
        }

        @Override
        protected void refresh() {
            showProgress();
            // The anonymous subclass overrides only onPostExecute, so the request itself stays in
            // doInBackground. THREAD_POOL_EXECUTOR runs it in parallel instead of on AsyncTask's
            // serial default executor.
            new ProcessoDeclaracao(getContext(), matricula) {
                @Override
                protected void onPostExecute(List<DeclaracaoTO> lista) {
                    // The task can finish after the fragment has been detached, when getContext
                    // and the views are no longer usable, so the result is dropped.
                    if (!isAdded()) {
                        return;
                    }
                    // Both a failed request and a status of false arrive here as null, so they end
                    // in the same empty view as an empty list.
                    if (lista == null || lista.isEmpty()) {
                        showEmptyView();
                        return;
                    }
                    DeclaracaoRecyclerAdapter adapter = new DeclaracaoRecyclerAdapter(getContext(), lista);
                    adapter.setOnItemClickListener(new DeclaracaoRecyclerAdapter.OnItemClickListener<DeclaracaoTO>() {
                        @Override
                        public void onItemClick(DeclaracaoTO to, View view, int position) {
                            // os cabeçalhos das seções não abrem nada
                            if (to.getIdDeclaracao() != null) {
                                abre(to);
                            }
                        }
                    });
                    listView.setAdapter(adapter);
                    showListview();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void abre(DeclaracaoTO to) {
            Intent intent = new Intent(getActivity(), WebviewActivity.class);
            // For id 42 and matricula 123, the URL is the declaration base URL followed by
            // declaracao?id=42&matricula=123.
            intent.putExtra(WebviewActivity.WebViewFrag.PARAM_URL, customizacaoCliente.getUrlBaseDeclaracao()
                    + "declaracao?id=" + to.getIdDeclaracao() + "&matricula=" + matricula);
            intent.putExtra(WebviewActivity.WebViewFrag.PARAM_TITLE, to.getDescricao());
            startActivity(intent);
        }
    }

    /**
     * Busca as declarações da matrícula (declaracao/listar?id_operadora=&matricula=); null quando
     * a busca falha.
     */
    static class ProcessoDeclaracao extends AsyncTask<Void, Void, List<DeclaracaoTO>> {

        private static final String TAG = "ProcessoDeclaracao";

        private final Context context;
        private final String matricula;

        ProcessoDeclaracao(Context context, String matricula) {
            // Holds the application context, so the running task does not keep a reference to the
            // activity.
            this.context = context.getApplicationContext();
            this.matricula = matricula;
        }

        @Override
        protected List<DeclaracaoTO> doInBackground(Void... voids) {
            try {
                CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(context);
                Map<String, String> params = new HashMap<>();
                params.put("id_operadora", customizacaoCliente.getIdOperadora());
                params.put("matricula", matricula);
                // Synchronous GET on the background thread. The list endpoint shares its base URL
                // with the page opened in abre.
                String json = new RequestHelper(context).get(TAG, customizacaoCliente.getUrlBaseDeclaracao() + "listar", params);
                // Builds the full generic type RetornoListaComCriticaGenericWS<DeclaracaoTO,
                // CriticaTO> so Jackson maps the list items to DeclaracaoTO; a plain Class would
                // lose the type parameters.
                JavaType tipo = ProcessoConfiguracao.mapper.getTypeFactory().constructParametricType(
                        RetornoListaComCriticaGenericWS.class, DeclaracaoTO.class, CriticaTO.class);
                RetornoListaComCriticaGenericWS<DeclaracaoTO, CriticaTO> retorno = ProcessoConfiguracao.mapper.readValue(json, tipo);
                return retorno.getStatus() ? retorno.getData() : null;
            } catch (Exception e) {
                LogHelper.log(e);
                return null;
            }
        }
    }
}
