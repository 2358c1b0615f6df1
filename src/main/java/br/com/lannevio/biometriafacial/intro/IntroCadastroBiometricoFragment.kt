/*
 * Renders one intro page with a title, a description and an image, all passed through newInstance.
 * The values are kept in the fragment's arguments, so they survive recreation and are applied in
 * onViewCreated to the views that FadePageTransformer also fades.
 */
package br.com.lannevio.biometriafacial.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bradebex.cassi.R

class IntroCadastroBiometricoFragment : Fragment() {

    companion object {
        private const val EXTRA_TEXT_TITLE = "extraTextTitle"
        private const val EXTRA_TEXT_INFO = "extraTextInfo"
        private const val EXTRA_IMAGE = "image"

        /**
         * image is a drawable resource id passed to setImageResource.
         */
        fun newInstance(
            textTitle: String,
            textInfo: String,
            image: Int
        ) =
            IntroCadastroBiometricoFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_TEXT_TITLE, textTitle)
                    putString(EXTRA_TEXT_INFO, textInfo)
                    putInt(EXTRA_IMAGE, image)
                }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cadastro_biometrico, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.getString(EXTRA_TEXT_TITLE)?.let {
            view.findViewById<TextView>(R.id.txtTitleIntroBiometrico).text = it
        }

        arguments?.getString(EXTRA_TEXT_INFO)?.let {
            view.findViewById<TextView>(R.id.txtInfoIntroBiometrico).text = it
        }

        // Bundle.getInt returns 0 for a missing key, so this block runs whenever arguments exist,
        // even without an image.
        arguments?.getInt(EXTRA_IMAGE)?.let {
            view.findViewById<ImageView>(R.id.imgIntroBiometrico).setImageResource(it)
        }
    }
}
