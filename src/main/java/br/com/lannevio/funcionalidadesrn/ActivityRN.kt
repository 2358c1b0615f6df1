/*
 * Hosts a React Native screen inside a native activity that shares the application's single
 * ReactInstanceManager. open packs a HashMap into the intent, and onCreate copies it into the
 * arguments of a RnFragment, which it adds to rn_frame. Lifecycle, back, menu-key, activity-result
 * and permission events are forwarded to the React instance so the JavaScript side sees the host's
 * state.
 */
package br.com.lannevio.funcionalidadesrn

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import androidx.appcompat.app.AppCompatActivity

import br.com.lannevio.Application
import br.com.lannevio.util.put

import com.facebook.react.ReactInstanceManager
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.bradebex.cassi.R

import java.io.Serializable
import java.util.HashMap

class ActivityRN : AppCompatActivity(), DefaultHardwareBackBtnHandler,
    PermissionAwareActivity {

    var mReactInstanceManager: ReactInstanceManager? = null

    private var mPermissionListener: PermissionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null instead of savedInstanceState stops the fragment manager from restoring a
        // previous RnFragment, so recreation does not stack a restored fragment under the newly
        // added one.
        super.onCreate(null)
        setContentView(R.layout.activity_rn)
        mReactInstanceManager = (application as Application).reactNativeHost.reactInstanceManager

        supportActionBar?.hide() //retirado barra superior do RN

        val rnFragment = RnFragment()
        val bundle = Bundle()
        bundle.put(Companion.OBJECT_FUNC, intent.extras?.get(Companion.OBJECT_FUNC))
        rnFragment.arguments = bundle
        supportFragmentManager.beginTransaction().add(R.id.rn_frame, rnFragment).commit()
    }

    /**
     * Called by React when JavaScript does not handle a back press; going to super.onBackPressed
     * avoids re-entering the override below.
     */
    override fun invokeDefaultOnBackPressed() {
        super.onBackPressed()
    }

    companion object {
        const val OBJECT_FUNC = "objectFunc"
        const val BASE_URL = "base_url"
        const val ID_REGISTRO = "protocolo_id"
        const val ID_REDIRECT = "type_message"
        const val ID_FUNC = "id"
        fun open(activity: Activity, hashMap: HashMap<String, Any>) {
            val intent = Intent(activity, ActivityRN::class.java)
            // HashMap is Serializable, but every stored value must be too, or parceling the intent
            // fails at runtime.
            intent.putExtra(OBJECT_FUNC, hashMap as Serializable)
            activity.startActivity(intent)
        }
    }

    override fun onPause() {
        super.onPause()
        if (mReactInstanceManager != null) {
            mReactInstanceManager?.onHostPause(this)
        }
    }

    override fun onResume() {
        super.onResume()
        if (mReactInstanceManager != null) {
            // Passing this as the back-button handler lets React call invokeDefaultOnBackPressed.
            mReactInstanceManager?.onHostResume(this, this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mReactInstanceManager != null) {
            mReactInstanceManager?.onHostDestroy(this)
        }
    }

    override fun onBackPressed() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager?.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // The menu key opens React's developer menu and is consumed here.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            mReactInstanceManager?.showDevOptionsDialog()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mReactInstanceManager?.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun requestPermissions(
        permissions: Array<String>?,
        requestCode: Int,
        listener: PermissionListener
    ) {
        // Only one listener is kept, so a newer request replaces any pending one; the activity's
        // own requestPermissions then delivers results to the method below.
        mPermissionListener = listener
        requestPermissions(permissions as Array<out String>, requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Se contem um listener de permissao, repasse o resultado para o listener

        if (mPermissionListener != null && mPermissionListener!!.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
            )
        ) {
            // The listener is cleared only when it reports the result as handled; otherwise it
            // stays for later results.
            mPermissionListener = null
        }
    }
}
