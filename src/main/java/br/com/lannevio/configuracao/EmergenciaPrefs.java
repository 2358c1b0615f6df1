/*
 * Stores the emergency contact as a JSON string in the default shared preferences, serialized with
 * the shared mapper from ProcessoConfiguracao.
 */
package br.com.lannevio.configuracao;

import android.content.Context;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.core.JsonProcessingException;

import br.com.lannevio.util.LogHelper;

/**
 * Contato de emergência recebido no login, guardado como JSON nas preferências.
 */
public class EmergenciaPrefs {

    private static final String PREF_EMERGENCIA = "pref_emergencia";

    private EmergenciaPrefs() {
    }

    public static void setEmergenciaTO(Context context, EmergenciaTO emergenciaTO) {
        try {
            // A null contact writes null, which SharedPreferences treats as removing the key; a
            // serialization error is logged and leaves the stored value as it was.
            String json = emergenciaTO != null ? ProcessoConfiguracao.mapper.writeValueAsString(emergenciaTO) : null;
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(PREF_EMERGENCIA, json)
                    .apply();
        } catch (JsonProcessingException e) {
            LogHelper.log(e);
        }
    }
}
