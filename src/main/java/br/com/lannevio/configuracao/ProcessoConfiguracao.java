/*
 * Background task that fetches the client configuration. onPreExecute may add a loading dialog.
 * doInBackground checks connectivity, requests the "configuracao" endpoint with the key, the
 * platform and the version code, and parses the reply. Only after that does it store the raw JSON,
 * record its version, refresh CustomizacaoCliente and broadcast the refresh action. HTTP 404 and
 * 426 map to their own result codes; any other failure is logged and reported as no connection.
 * The static mapper is shared with other classes, such as EmergenciaPrefs.
 */
package br.com.lannevio.configuracao;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.widget.DialogCarregando;
import br.com.lannevio.persistencia.dao.ConfiguracaoDAO;
import br.com.lannevio.persistencia.po.ConfiguracaoPO;
import br.com.lannevio.to.ConfiguracaoTO;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.ConfigurationHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;

import com.bradebex.mobile.BuildConfig;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Baixa a configuracao do cliente no configurador e a grava (ConfiguracaoPO.json).
 * Resultado: 0 sem conexao ou falha, 1 sucesso, 2 versao do app abaixo da minima,
 * 3 configuracao nao encontrada.
 */
public class ProcessoConfiguracao extends AsyncTask<Void, String, Integer> {

    private static final String TAG = "ProcessoConfiguracao";

    private static final int SEM_CONEXAO = 0;
    private static final int SUCESSO = 1;
    private static final int VERSAO_INVALIDA = 2;
    private static final int NAO_ENCONTRADA = 3;

    private static final int HTTP_NAO_ENCONTRADO = 404;
    private static final int HTTP_UPGRADE_REQUIRED = 426;

    /**
     * ObjectMapper do app, usado em todo JSON lido fora do Retrofit.
     */
    public static ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);

    private final Context context;
    private final FragmentManager fm;
    protected DialogCarregando progress;

    public ProcessoConfiguracao(Context context, FragmentManager fm) {
        // Keeping only the application context stops the background task from holding an activity.
        this.context = context.getApplicationContext();
        this.fm = fm;
    }

    /**
     * Mostra o DialogCarregando enquanto baixa.
     */
    public boolean getShowProgress() {
        // Overriding this to return false skips the dialog; a null fm skips it too.
        return true;
    }

    @Override
    protected void onPreExecute() {
        if (getShowProgress() && fm != null) {
            progress = new DialogCarregando();
            // commitAllowingStateLoss lets the dialog be added even after the host has saved its
            // state, where commit would throw.
            fm.beginTransaction().add(progress, "DialogCarregando").commitAllowingStateLoss();
        }
    }

    @Override
    protected Integer doInBackground(Void... voids) {

        if (!FragmentExtended.isOnline(context)) {
            return SEM_CONEXAO;
        }

        Map<String, String> params = new LinkedHashMap<>();
        // LinkedHashMap keeps the parameters in the order they are added: chave, plataforma,
        // versao.
        params.put("chave", ConfigurationHelper.getConfigurationKey());
        params.put("plataforma", "android");
        // The version code is what the server checks when it answers 426 for an app below the
        // minimum.
        params.put("versao", String.valueOf(BuildConfig.VERSION_CODE));

        try {
            String url = CustomizacaoCliente.getUrlConfigurador(context) + "configuracao";
            String json = new RequestHelper(context).get(TAG, url, params);

            // Valida o JSON antes de substituir a configuracao gravada.
            ConfiguracaoTO configuracaoTO = mapper.readValue(json, ConfiguracaoTO.class);

            // This line runs only if parsing succeeded, so malformed JSON also leaves the stored
            // version preference untouched.
            new ConfiguracaoDAO(context).createOrUpdate(new ConfiguracaoPO(json));
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt("pref_versao_configuracao", configuracaoTO.getVersao())
                    .apply();

            // The refresh and the broadcast come after the save, so listeners read the new
            // configuration.
            CustomizacaoCliente.refreshConfiguracao(context);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Actions.getRefreshConfiguracao()));

            return SUCESSO;

        } catch (RequestHelper.HttpStatusException e) {
            // For example, a 404 returns 3 without logging, a 426 returns 2, and a 500 is logged
            // and returns 0.
            if (e.getCodigo() == HTTP_NAO_ENCONTRADO) {
                return NAO_ENCONTRADA;
            } else if (e.getCodigo() == HTTP_UPGRADE_REQUIRED) {
                return VERSAO_INVALIDA;
            }
            LogHelper.log(e);
            return SEM_CONEXAO;
        } catch (Exception e) {
            // Parse errors, database errors and other request errors all end as 0, the same result
            // as being offline.
            LogHelper.log(e);
            return SEM_CONEXAO;
        }
    }
}
