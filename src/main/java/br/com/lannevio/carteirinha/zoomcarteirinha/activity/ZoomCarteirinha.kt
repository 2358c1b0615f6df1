/*
 * Full-screen activity that shows one cached card PDF. The intent extra names a key in the default
 * SharedPreferences. The Base64 string stored under that key is decoded into bytes, loaded into
 * the PDFView and zoomed to 1.2. The close button finishes the activity.
 */
package br.com.lannevio.carteirinha.zoomcarteirinha.activity

import android.os.Bundle
import android.util.Base64
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import com.github.barteksc.pdfviewer.PDFView

import com.bradebex.cassi.R

import java.io.IOException

class ZoomCarteirinha : AppCompatActivity() {
    /**
     * A missing extra becomes an empty key, which in practice finds no stored PDF.
     */
    private val idCarterinha by lazy { intent.getStringExtra(ZOOM_CARTEIRINHA_ID_KEY) ?: "" }
    private lateinit var pdfView: PDFView
    private lateinit var imageCLose: ImageButton


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ly_zoom_carteirinha)
        supportActionBar?.hide()
        pdfView = findViewById(R.id.pdfView)
        imageCLose = findViewById(R.id.botaoFecharZoomCarteirinha)
        backPress()
        obterCarteirinhas()
    }

    private fun backPress() {
        imageCLose.setOnClickListener {
            finish()
        }
    }

    private fun obterCarteirinhas() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val base64String: String?
        try {
            base64String = prefs.getString(idCarterinha, null)
            // When nothing is stored under the key, the viewer is simply left empty.
            if (base64String != null) {
                // DEFAULT flags match those SalvarCarterinhaZoom uses when encoding.
                val decodedBytes = Base64.decode(base64String, Base64.DEFAULT)
                pdfView.fromBytes(decodedBytes)
                    .load()
                pdfView.zoomTo(1.2f)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    companion object {
        /**
         * The extra's value is a preference key in the form SalvarCarterinhaZoom writes, for
         * example "frente" followed by the matrícula.
         */
        const val ZOOM_CARTEIRINHA_ID_KEY = "zoom_carteirinha_id_key"
    }
}
