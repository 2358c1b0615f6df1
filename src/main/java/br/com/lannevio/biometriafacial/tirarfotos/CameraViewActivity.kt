/*
 * Runs the photo-capture screen of the facial biometrics flow. onCreate loads the step titles,
 * step hints and finish message from resources, then calls initConfig and initViews. initConfig
 * builds the upload configuration and points `list` at its initial file list. It also installs a
 * global UploadHelper callback that returns to the dashboard, and onDestroy clears that callback.
 * The helper methods build short ValueAnimators; hideAnimatedView shrinks and fades a view, and
 * calculateNoOfColumns sizes a grid to the screen width.
 */
package br.com.lannevio.biometriafacial.tirarfotos

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import br.com.lannevio.biometriafacial.finalizafotos.AdapterFinalizaFotos
import br.com.lannevio.biometriafacial.finalizafotos.FinalizaFotosModel
import br.com.lannevio.dashboard.DashboardActivity
import br.com.lannevio.selecionaarquivo.ArquivoTO
import br.com.lannevio.selecionaarquivo.SendArquivoConfig
import br.com.lannevio.selecionaarquivo.UploadHelper

import com.bradebex.cassi.R

import java.util.ArrayList

import okhttp3.MediaType
import okhttp3.RequestBody

class CameraViewActivity : AppCompatActivity()  {

    // region Atributos

    private lateinit var mPassosFotos: Array<String>
    /**
     * Filled in onCreate; reading these lateinit fields before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mMessages: Array<String>
    private lateinit var mMessageFinished: String

    private var sendArquivoConfig: SendArquivoConfig? = null
    /**
     * Starts as its own empty list, but initConfig replaces it with the config's arquivosIniciais,
     * so both names then refer to one list.
     */
    private var list: ArrayList<ArquivoTO>? = ArrayList()

    /**
     * Step counter, starting at 1 rather than 0.
     */
    private var mPassoFoto = 1
    private var mIsLastPicture = false
    private var mMsgStart = true

    private var mAdapterFinalizaFotos: AdapterFinalizaFotos? = null
    private var mFinishPicturesModel = ArrayList<FinalizaFotosModel>()
    private var mIsUploading = false
    private var countSendingImage = 0
    private var mIsFirstStep = true

    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_view)

        // The resources are read before initConfig and initViews, so both can already use the
        // loaded texts.
        mPassosFotos = resources.getStringArray(R.array.section_messagens_passos_biometria)
        mMessages = resources.getStringArray(R.array.section_messages_info_passos_biometria)
        mMessageFinished = resources.getString(R.string.biometria_finaliza_passos)

        initConfig()
        initViews()
    }

    override fun onDestroy() {
        // The callback set in initConfig captures this activity, so it is swapped for a no-op to
        // stop UploadHelper from starting the dashboard from a destroyed activity.
        UploadHelper.uploadDialogMethods = {}
        super.onDestroy()
    }

    // region Private

    private fun initConfig() {
        // UploadHelper calls this lambda after an upload. With CLEAR_TOP, if DashboardActivity is
        // already in the task, every activity above it is finished.
        UploadHelper.uploadDialogMethods = {
            val intent = Intent(this, DashboardActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }

        sendArquivoConfig = SendArquivoConfig("com.bradebex.cassi")
        sendArquivoConfig?.identityPoolId = "YOUR_IDENTITY_POOL_ID"
        sendArquivoConfig?.bucketName = "ms-temporario"

        sendArquivoConfig?.arquivosIniciais = ArrayList()

        // The same list object is assigned, not a copy, so adding to `list` also fills the
        // config's initial files.
        list = sendArquivoConfig?.arquivosIniciais
    }

    private fun initViews() {
        configActionBar()

        // The adapter gets the same mFinishPicturesModel list, so later changes to that list show
        // after the adapter is notified.
        mAdapterFinalizaFotos = AdapterFinalizaFotos(mFinishPicturesModel)

        showInfoFotos()
    }

    private fun showNextMessages(viewTarget: View) {
        // The view stops taking input and is dimmed to 70% opacity to show it is inactive.
        viewTarget.isEnabled = false
        viewTarget.alpha = .7f
    }

    private fun animateHideInfoPass() {
        val animator = ValueAnimator.ofFloat(1f, 0f).also {
            it.addUpdateListener {
            }
        }

        animator.duration = 250L
        animator.start()
    }

    private fun animateShowInfoPass() {
        val animator = ValueAnimator.ofFloat(0f, 1f).also {
            it.addUpdateListener {
            }
        }

        animator.duration = 250L
        animator.start()
    }

    private fun animateStepGetPicture(
        thumbPicture: ByteArray, number: Int, progress: Int, isUploading: Boolean = true, isToShow: Boolean = false
    ) {}

    private fun animateProgress(start: Int, end: Int) {
        val animator = ValueAnimator.ofInt(start, end).also {
            it.addUpdateListener {
            }
        }

        animator.duration = 250L
        animator.start()
    }

    /**
     * Runs two 250 ms animators side by side: width and height go from `value` pixels down to 0,
     * and alpha goes from 1 to 0.
     */
    private fun hideAnimatedView(animatedView: View, value: Int) {
        val viewSizeAnimator = ValueAnimator.ofInt(value, 0).also {
            it.addUpdateListener {
                val layoutParams = animatedView.layoutParams
                layoutParams.apply {
                    // animatedValue is Any, so it is turned into a String and parsed back to Int.
                    // The same number goes to width and height, so the view stays square.
                    width = it.animatedValue.toString().toInt()
                    height = it.animatedValue.toString().toInt()
                }

                // Assigning layoutParams again is what makes the view apply the new size and
                // request a new layout.
                animatedView.layoutParams = layoutParams
            }
        }

        val viewAlphaAnimator = ValueAnimator.ofFloat(1f, 0f).also {
            it.addUpdateListener {
                animatedView.alpha = it.animatedValue.toString().toFloat()
            }
        }

        viewSizeAnimator.duration = 250L
        viewAlphaAnimator.duration = 250L

        viewSizeAnimator.start()
        viewAlphaAnimator.start()
    }

    private fun configActionBar() {
    }

    private fun sendBiometria() {}

    private fun showInfoFotos() {
    }

    private fun changeStatusBarColor() {
    }

    private fun animateSendPictures() {
        val cameraAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).also {
            it.addUpdateListener {
            }
        }


        val mainAnimator: ValueAnimator = ValueAnimator.ofFloat(1f, 0f).also {
            it.addUpdateListener {
            }
        }

        cameraAnimator.duration = 750L
        mainAnimator.duration = 750L

        cameraAnimator.start()
    }

    private fun showButtonFinish() {
        val buttonAnimator = ValueAnimator.ofFloat(0f, 1f).also {
            it.addUpdateListener {
            }
        }

        val textAnimator = ValueAnimator.ofFloat(1f, 0f).also {
            it.addUpdateListener {
            }
        }

        buttonAnimator.duration = 250L
        textAnimator.duration = 250L

        buttonAnimator.start()
    }

    private fun calculateNoOfColumns(
        context: Context, columnWidthDp: Float = 78f
    ): Int {
        val displayMetrics = context.resources.displayMetrics
        // Converts the screen width from pixels to dp and keeps 64 dp back for margins.
        val screenWidthDp = displayMetrics.widthPixels / displayMetrics.density - 64f
        // Example: 1080 px at density 2.625 gives 411.4 dp, minus 64 leaves 347.4 dp. Then 347.4 /
        // 78 = 4.45, plus 0.5 is 4.95, which truncates to 4 columns. A usable width below 39 dp
        // gives 0 columns.
        return (screenWidthDp / columnWidthDp + 0.5).toInt() // +0.5 for correct rounding to int.
    }

    /**
     * Wraps a string as a text/plain request part; OkHttp encodes it as UTF-8.
     */
    private fun createRequestBody(value: String) = RequestBody.create(MediaType.parse("text/plain"), value)

    private fun cancelRegister() {
    }

    private fun showFirstMessage() {
    }

    private fun showCannotFinishProcess() {
    }

    private fun showRetryDialog() {
    }

    // endregion
}
