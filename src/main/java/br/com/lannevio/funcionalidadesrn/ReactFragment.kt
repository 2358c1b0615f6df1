/*
 * Base fragment that mounts a React Native component, named by subclasses, on the application's
 * shared ReactInstanceManager. onAttach creates the root view and onCreateView hands it to the
 * fragment system. onActivityCreated then starts the React app with initial props built from local
 * DAOs and the fragment arguments, and onDestroyView unmounts it again.
 */
package br.com.lannevio.funcionalidadesrn

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import br.com.lannevio.Application
import br.com.lannevio.persistencia.dao.ConfiguracaoDAO
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO

import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.google.gson.Gson

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

abstract class ReactFragment : Fragment() {
    private var mReactRootView: ReactRootView? = null
    private var mReactInstanceManager: ReactInstanceManager? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mReactRootView = ReactRootView(context)
        mReactInstanceManager = (requireActivity().application as Application).reactNativeHost.reactInstanceManager
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ReactRootView? {
        return mReactRootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val bundle = Bundle()
        val grupoFamiliaDAO = GrupoFamiliaDAO(context)
        grupoFamiliaDAO.findLogado()
        val po = ConfiguracaoDAO(context).get()

        val list = arrayListOf<Any?>()
        // beneficiarios becomes a JSON array holding the login JSON of every active family-group
        // member.
        for (to in grupoFamiliaDAO.findAtivo()) {
            list.add(to.getJsonRetornoLogin())
        }
        val gson = Gson()
        val jsonObject = JSONObject()
        try {
            // Only the four keys that ActivityRN defines are copied from the argument map; a
            // missing key yields null, which org.json's put leaves out of the object.
            arguments?.get(ActivityRN.OBJECT_FUNC)?.let {
                if (arguments!= null){
                    (it as HashMap<*, *>)?.let {
                        jsonObject.put(ActivityRN.ID_FUNC, it[ActivityRN.ID_FUNC])
                        jsonObject.put(ActivityRN.BASE_URL, it[ActivityRN.BASE_URL])
                        jsonObject.put(ActivityRN.ID_REGISTRO, it[ActivityRN.ID_REGISTRO])
                        jsonObject.put(ActivityRN.ID_REDIRECT, it[ActivityRN.ID_REDIRECT])
                    }
                }
            }
            bundle.putString("beneficiarios", gson.toJson(list))
            bundle.putString("funcionalidade", jsonObject.toString())
            bundle.putString("configurador", po.json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }


        // The root view exists here because onAttach runs earlier in the fragment lifecycle.
        mReactRootView!!.startReactApplication(
            mReactInstanceManager,
            mainComponentName,
            bundle
        )

    }

    override fun onDestroyView() {
        // Stops the React app started in onActivityCreated before the fragment's view is torn
        // down.
        mReactRootView?.unmountReactApplication()
        super.onDestroyView()
    }

    abstract val mainComponentName: String?
}
