/*
 * Shows a settings screen built from the preferences XML resource and keeps the summary of the
 * operator-code entry equal to its stored value. The summary is set once in onCreate and then
 * refreshed by onSharedPreferenceChanged. That callback fires only between onResume and onPause,
 * because the listener is registered and removed there. The class also declares public key names
 * for shared preferences and other stored values.
 */
package br.com.lannevio.configuracao;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import br.com.lannevio.util.AnalyticsHelper;

import com.bradebex.cassi.R;

public class ConfiguracaoActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * These are plain string names, and the shown code reads only PREF_CODIGO_OPERADORA.
     */
    public final static String KEY_CONFIG = "config";

    public final static String KEY_USER = "userlogged";

    public final static String KEY_LAST_REQUEST = "lastRequest";

    public final static String KEY_LAST_RESPONSE = "lastResponse";

    public final static String KEY_SCREEN = "screen";

    public final static String KEY_UPDATE_HISTORY = "updateHistory";

    public final static String PREF_LAST_LOGIN = "pref_last_login";

    public final static String PREF_TOKEN = "pref_reg_id";

    public final static String PREF_CACHE_CONTATOS = "pref_cache_contatos";

    public final static String PREF_BOAS_VINDAS = "pref_msg_boas_vindas";

    public final static String PREF_NOTIFICACAO = "pref_notify";

    public final static String PREF_VERSAO_CONFIGURACAO = "pref_versao_configuracao";

    public final static String PREF_CONFIGURADO = "pref_configurado";

    public final static String PREF_INSTALLATION_TRACKED = "pref_install_tracked";

    public final static String PREF_PRIMEIRO_ACESSO_INBOX = "pref_primeiro_acesso_inbox";

    public final static String PREF_FATOR_REDUCAO = "pref_fator_reducao";

    public final static String PREF_ORDEM_TEMPO_ESPERA = "pref_ordemTempoEspera";

    public final static String PREF_ATENDIMENTO_TEMPO_ESPERA = "pref_atendimentoTempoEspera";

    public final static String PREF_ESTADO_TEMPO_ESPERA = "pref_estadoTempoEspera";

    public final static String PREF_PERGUNTAR_BIOMETRIA = "pref_perguntar_biometria";

    public final static String PREF_SOLICITAR_SENHA_BIOMETRIA_ABRIR_APP = "pref_solicitar_senha_biometria_abrir_app";

    public final static String PREF_PERMITIR_BIOMETRIA = "pref_permitir_biometria";

    public final static String PREF_BIOMETRIA_CONFIG_LAUNCH = "pref_biometria_config_launch";

    public final static String PREF_CODIGO_OPERADORA = "pref_codigo_operadora";

    public final static Integer PREF_RESULTADO_DEFAULT = 20;

    @Override
    protected void onResume() {
        super.onResume();
        // Listen for preference changes while the screen is visible
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stop listening for preference changes while paused
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Records the screen view under the configuracao string resource before the preferences
        // are inflated.
        new AnalyticsHelper(ConfiguracaoActivity.this).trackScreen(R.string.configuracao);

        addPreferencesFromResource(R.xml.preferences);

        SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
        // An unset code falls back to "", so on first run the summary is blank rather than null.
        String codigo = preferences.getString(PREF_CODIGO_OPERADORA, "");

        // The preference is looked up by the same key used for storage, so the XML entry's key
        // must equal PREF_CODIGO_OPERADORA.
        Preference codigoOperadora = findPreference(PREF_CODIGO_OPERADORA);
        codigoOperadora.setSummary(codigo);


    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes to other keys are ignored. For example, saving "19" in the code entry writes the
        // preference, this callback fires with that key, and the summary then shows "19".
        if (key.equals(PREF_CODIGO_OPERADORA)){
            Preference codigoOperadora = findPreference(key);
            codigoOperadora.setSummary(sharedPreferences.getString(key, ""));
        }
    }
}
