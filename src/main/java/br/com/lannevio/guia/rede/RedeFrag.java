/*
 * Shows the provider search results for the CriterioPesquisaTO argument. onCreateView resolves the
 * operator, sets up the action bar and either loads at once or waits for a connection. refresh may
 * first obtain the device location; buscar then starts a Processo task. Processo calls
 * prestadores.php, wraps each entry as a PrestadorPO and, when done, fills the list through a
 * FavoritoAdapter. The processo field holds the running task so that onDestroy can cancel it.
 */
package br.com.lannevio.guia.rede;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.navigation.Navigation;

import br.com.lannevio.androidlib.widget.AlertDialogFragment;
import br.com.lannevio.favoritos.FavoritoAdapter;
import br.com.lannevio.guia.regiao.RegiaoActivity;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.persistencia.po.PrestadorPO;
import br.com.lannevio.to.CriterioPesquisaTO;
import br.com.lannevio.to.PrestadorTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.JSONUtils;
import br.com.lannevio.util.LocationHelper;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.OnLocationFinish;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.widget.ListFragmentBase;
import br.com.tcsistemas.common.string.StringHelper;

import com.bradebex.cassi.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resultado da busca do guia médico (rede_fragment): os prestadores que o servidor encontra para
 * os critérios de "criterioPesquisaTO" (prestadores.php). Na região PROXIMO a busca leva a
 * localização do aparelho. Um toque abre o detalhe do prestador.
 */
public class RedeFrag extends ListFragmentBase {

    private CustomizacaoCliente customizacaoCliente;
    private CriterioPesquisaTO criterioPesquisaTO;
    private String idOperadora;
    /**
     * Holds only the latest task. A new buscar replaces the reference, so onDestroy cancels just
     * that one.
     */
    private Processo processo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        customizacaoCliente = new CustomizacaoCliente(getActivity());
        new AnalyticsHelper(getActivity()).trackScreen(R.string.resultado_busca);
        criterioPesquisaTO = (CriterioPesquisaTO) getArguments().getSerializable("criterioPesquisaTO");
        // A blank operator id in the criteria falls back to the configured one, and every request
        // and detail bundle uses the result.
        idOperadora = StringHelper.isNotBlank(criterioPesquisaTO.getIdOperadora())
                ? criterioPesquisaTO.getIdOperadora() : customizacaoCliente.getIdOperadora();

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.resultado_busca);
            actionBar.setSubtitle(criterioPesquisaTO.getNmPlano());
        }

        init(inflater);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items come from the FavoritoAdapter as PrestadorPO. The detail screen needs the
                // wrapped TO and the operator id.
                PrestadorTO prestadorTO = ((PrestadorPO) parent.getItemAtPosition(position)).getPrestadorTO();
                Bundle bundle = new Bundle();
                bundle.putSerializable("prestadorTO", prestadorTO);
                // The operator id is stored as a Serializable String under the key the detail
                // screens receive.
                bundle.putSerializable("OperadoraGuiaTO.PARAM", idOperadora);
                Navigation.findNavController(mainView).navigate(R.id.action_rede_fragment_to_navigation, bundle);
            }
        });

        // When offline, no request starts here and waitConnection takes over.
        if (isOnline(getActivity())) {
            refresh();
        } else {
            waitConnection();
        }
        return mainView;
    }

    @Override
    protected void refresh() {
        // The progress state is shown first because the location lookup can take time before the
        // request even starts.
        showProgress();
        // Prestadores próximos: a busca espera a localização (sem permissão, busca sem ela)
        if (criterioPesquisaTO.getItemRegiao() == RegiaoActivity.ItemRegiao.PROXIMO
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Each of the three callbacks ends in buscar, so the progress state always leads to a
            // request. When no location is found or available, the search runs without
            // coordinates.
            new LocationHelper().getCurrentLocationNew(getActivity(), new OnLocationFinish() {
                @Override
                public void OnLocationNotFound() {
                    buscar(null);
                }

                @Override
                public void OnLocationNotAvailable() {
                    buscar(null);
                }

                @Override
                public void OnLocationFinished(Location location) {
                    buscar(location);
                }
            });
        } else {
            buscar(null);
        }
    }

    private void buscar(Location location) {
        // A location answer can arrive after the fragment is detached. With no activity the task
        // is not started, since it needs getActivity for its parameters and request.
        if (getActivity() == null) {
            return;
        }
        // A new task each time, because an AsyncTask instance can be executed only once.
        processo = new Processo();
        AsynctaskHelper.executeAsyncTask(processo, location);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the running request. A cancelled AsyncTask does not deliver
        // its result to onPostExecute.
        if (processo != null) {
            processo.cancel(true);
        }
    }

    class Processo extends AsyncTask<Location, String, Boolean> {

        /**
         * Filled on the background thread and read in onPostExecute. If parsing fails partway, the
         * entries already parsed stay and are still shown.
         */
        private final List<PrestadorPO> itens = new ArrayList<>();

        @Override
        protected Boolean doInBackground(Location... locations) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("id_operadora", idOperadora);
                params.put("id_operadoras", idOperadora);
                // The criteria parameters are added after the operator keys, so a criteria key
                // with the same name would replace them. The criteria receive whatever location
                // was passed to buscar, which may be null.
                params.putAll(criterioPesquisaTO.getParametersMap(getActivity(), locations[0]));
                UsuarioTO usuarioTO = new UsuarioDAO(getActivity()).findUsuario();
                // A stored user with a non-blank company adds "empresa". With no user, the
                // parameter is left out.
                if (usuarioTO != null && StringHelper.isNotBlank(usuarioTO.getEmpresa())) {
                    params.put("empresa", usuarioTO.getEmpresa());
                }
                String json = new RequestHelper(getActivity())
                        .get("ProcessoRede", customizacaoCliente.getUrlBaseServicos() + "prestadores.php", params);
                // The response has to be an object with a "prestadores" array. Anything else
                // throws, and the task returns false.
                JSONArray prestadores = new JSONObject(json).getJSONArray("prestadores");
                for (int i = 0; i < prestadores.length(); i++) {
                    PrestadorTO prestadorTO = new PrestadorTO();
                    JSONUtils.parseJsonObjectToObject(prestadores.getJSONObject(i), prestadorTO);
                    // Each provider is tagged with the operator id used in the query, so every
                    // item keeps the operator it was found under.
                    prestadorTO.setIdOperadora(idOperadora);
                    itens.add(new PrestadorPO(prestadorTO));
                }
            } catch (Exception e) {
                LogHelper.log(e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean sucesso) {
            // A cancelled task or a detached fragment gets no UI update.
            if (isCancelled() || getActivity() == null) {
                return;
            }
            if (!sucesso) {
                AlertDialogFragment alert = AlertDialogFragment.newInstance(R.string.informacao, R.string.erro_na_busca);
                // commitAllowingStateLoss lets the alert be added even after the activity saved
                // its state, where commit would throw.
                getFragmentManager().beginTransaction().add(alert, "AlertDialogFragment").commitAllowingStateLoss();
            }
            // The adapter is set even on failure and shows whatever was parsed, possibly nothing.
            listView.setAdapter(new FavoritoAdapter(getActivity(), itens));
            showListview();
            // The "no provider found" text is set only for a successful search with no results,
            // not after an error.
            if (sucesso && itens.isEmpty() && emptyView != null) {
                ((android.widget.TextView) emptyView.findViewById(R.id.textview_titulo)).setText(R.string.nenhum_prestador_encontrado);
            }
        }
    }
}
