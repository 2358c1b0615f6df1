/*
 * Base fragment for screens that start the chat feature. Subclasses supply a token and may supply
 * a JSON info string. onCreate parses that string and adds a "mobile" object built from the
 * platform, app version, client hash, stored push id and the chat token. getBasicMosiaInfo builds
 * a separate envelope from the caller stored in preferences.
 */
package br.com.lannevio.mosia

import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.Toast
import br.com.lannevio.FragmentExtended
import br.com.lannevio.util.CustomizacaoCliente
import com.bradebex.mobile.BuildConfig
import org.json.JSONException
import org.json.JSONObject

abstract class InicializaMosiaEspecifico: FragmentExtended() {


    abstract fun getMosiaToken(): String

    /**
     * The default "{}" parses to an empty object, so onCreate still builds the mobile entry.
     */
    open fun getMosiainfo(): String{
        return "{}"
    }

    @Throws(JSONException::class)
    fun getBasicMosiaInfo(): JSONObject {
        var cOBJ = JSONObject()
        // When InfoMosia is absent, caller stays an empty object. When it is present but has no
        // "caller" key, getJSONObject throws JSONException.
        val json = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("InfoMosia", null)
        if(json != null) {
            val obj = JSONObject(json)
            cOBJ = obj.getJSONObject("caller")
        }

        val baseObj = JSONObject()
        baseObj.accumulate("caller", cOBJ)
        baseObj.accumulate("allocation", null)
        baseObj.accumulate("version", "1.0.0")
        return baseObj
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val customizacaoCliente = CustomizacaoCliente(requireContext())
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Falls back to an empty string when no push registration id is stored.
        var tokenPush = prefs.getString("pref_reg_id", "")

        val mosiainfo = getMosiainfo()
        val mosiaToken = getMosiaToken()
        try {
            val obj = JSONObject(mosiainfo)

            val mobileJsonObject = JSONObject()
            mobileJsonObject.accumulate("platform", "android")
            mobileJsonObject.accumulate("version", BuildConfig.VERSION_NAME)
            mobileJsonObject.accumulate("mshash", customizacaoCliente.msHash)
            mobileJsonObject.accumulate("token_push", tokenPush)
            mobileJsonObject.accumulate("token_chat", mosiaToken)
            // accumulate acts like put for a new key. If the subclass JSON already has "mobile",
            // both values end up combined into a JSON array.
            obj.accumulate("mobile", mobileJsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "Não foi possível iniciar a funcionalidade...", Toast.LENGTH_SHORT).show()
        }
    }
}
