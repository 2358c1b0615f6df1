/*
 * Shows a time-based token for the selected user next to a QR code that carries the user's card
 * data and that token. On view creation and on every start, createViewData builds the token from
 * the user's seed and the client settings for length, duration and hash algorithm. With a token,
 * it shows the token and starts a repeating timer task; without one, it hides the token widgets
 * and shows only the QR code. Each tick updates a countdown and, once the token changes, fades the
 * text and QR code out and back in with the new value.
 */
package br.com.lannevio.cartaovirtual.token

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import br.com.lannevio.FragmentExtended
import br.com.lannevio.cartaovirtual.to.SelecionarUsuarioTO
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.LogHelper
import br.com.lannevio.util.TwoFactorAuthUtil
import br.com.tcsistemas.common.date.DataHelper
import br.com.tcsistemas.common.string.FormatacaoHelper
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.bradebex.cassi.R
import org.json.JSONObject
import java.util.EnumMap
import java.util.Timer
import java.util.TimerTask

class TokenFragment: FragmentExtended() {
    companion object {
        /**
         * The user travels as a parcelable argument that onCreateView reads back, so it must be
         * passed here. A null user is accepted; the seed then becomes empty and getDataToQRCode
         * returns null.
         */
        fun newInstance(usuarioSelecionadoTO: SelecionarUsuarioTO?): TokenFragment {
            TokenFragment().apply {
                val args = Bundle()
                args.putParcelable(PARAM_USUARIO_SELECIONADO, usuarioSelecionadoTO)
                arguments = args

                return this
            }
        }

        private const val PARAM_USUARIO_SELECIONADO = "usuario_selecionado_param"
    }

    private var mainView: View? = null
    private var usuarioSelecionadoTO: SelecionarUsuarioTO? = null
    /**
     * One Timer serves the whole fragment and is cancelled only in onDestroy, after which it
     * accepts no new tasks.
     */
    private val timer = Timer()
    /**
     * Holds the running task so getTimeToNextToken can cancel it before scheduling another;
     * onStart calls createViewData again, and without this every start would add one more ticking
     * task.
     */
    private var timerTask: TimerTask? = null
    private val customizacaoCliente: CustomizacaoCliente by lazy { CustomizacaoCliente(requireContext()) }

    /**
     * Matches the configured algorithm name ignoring case, so "SHA256" selects SHA256; a null
     * setting or any unknown name falls back to SHA1.
     */
    private fun getCryptType():String {
        return customizacaoCliente.cartaoUnimedAlgorithm?.let {
            when {
                it.equals("sha1", true) -> CryptType.SHA1.type
                it.equals("sha256", true) -> CryptType.SHA256.type
                it.equals("sha512", true) -> CryptType.SHA512.type
                else -> CryptType.SHA1.type
            }
        }?: run {
            CryptType.SHA1.type
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        usuarioSelecionadoTO = arguments?.getParcelable(PARAM_USUARIO_SELECIONADO)

        return inflater.inflate(R.layout.ly_token_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainView = view

        createViewData(mainView)
    }

    override fun onStart() {
        super.onStart()

        // onStart runs after onViewCreated, so the first display computes everything twice; the
        // second pass cancels the task started by the first.
        createViewData(mainView)
    }

    private fun createViewData(v: View?) {
        if (v != null) {
            // The `!!` throws if the fragment has no activity at this point.
            val customizacaoCliente = CustomizacaoCliente((activity as Context?)!!)
            val seed = usuarioSelecionadoTO?.grupoFamilia?.seed?:""

            // "2" identifies a card with token, "3" a card without token
            var idCartao = "3"
            // A null result means token use is disabled or generation failed; it selects the
            // QR-only branch below.
            val token = getToken(seed, customizacaoCliente.cartaoUnimedTokenTamanho, customizacaoCliente.cartaoUnimedTokenDuracao, getCryptType())
            token?.also {
                requireView().findViewById<ProgressBar>(R.id.progressBarLoadingToken).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.imageViewActionOk).visibility = View.VISIBLE

                idCartao = "2"
                requireView().findViewById<TextView>(R.id.textViewTokenGeracao).text = getString(R.string.token_gerado)
                requireView().findViewById<TextView>(R.id.textViewToken).text = it
                // The countdown runs only when a token exists; QR-only mode schedules no task.
                getTimeToNextToken(v)
            }?:kotlin.run {
                requireView().findViewById<ProgressBar>(R.id.progressBarLoadingToken).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.imageViewActionOk).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.textViewToken).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.constraintTokenTime).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.textViewTokenAtendimento).text = getString(R.string.apresente_qrcode)
                requireView().findViewById<TextView>(R.id.textViewTokenGeracao).text = getString(R.string.qrcode_gerado)
            }

            // The QR code is built in both branches; with a null token its last field is empty and
            // the card id is "3".
            generateQRCode(getDataToQRCode(idCartao, token))?.also {
                v.findViewById<ImageView>(R.id.imageViewQRCode)?.setImageBitmap(it)
            }
        }
    }

    /**
     * Fades both views from alpha 1 to 0.1 over 125 ms, swaps in the new text and QR bitmap at the
     * end, then fades back to 1 over another 125 ms.
     */
    private fun animateUpdateView(view: TextView, viewQRCode: ImageView, token: String, idCartao: String) {
        val animatorIn = ValueAnimator.ofFloat(0.1f, 1f)
        animatorIn.addUpdateListener {
            view.alpha = it.animatedValue as Float
            viewQRCode.alpha = it.animatedValue as Float
        }
        animatorIn.duration = 125

        // Faded out, the new token and its QR code take the old ones' place and fade back in.
        val animatorOut = ValueAnimator.ofFloat(1f, 0.1f).also {
            it.addUpdateListener {
                view.alpha = it.animatedValue as Float
                viewQRCode.alpha = it.animatedValue as Float
            }
            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.text = token
                    generateQRCode(getDataToQRCode(idCartao, token))?.also { bitmap -> viewQRCode.setImageBitmap(bitmap) }
                    animatorIn.start()
                }
            })
            it.duration = 125
            it.start()
        }
    }

    private fun getTimeToNextToken(view: View) {
        val customizacaoCliente = CustomizacaoCliente((activity as Context?)!!)
        val timeStep = customizacaoCliente.cartaoUnimedTokenDuracao

        val viewTokenExpira = view.findViewById<TextView>(R.id.textViewTokenExpira)
        val tokenView = view.findViewById<TextView>(R.id.textViewToken)
        val qrCodeView = view.findViewById<ImageView>(R.id.imageViewQRCode)

        // Cancels any earlier task so only one ticks at a time.
        timerTask?.cancel()
        // Scheduled with no delay and repeated every 500 ms, so a new token appears within half a
        // second of its window starting.
        timerTask = object:TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer's background thread, so view updates are posted to
                // the main thread; requireActivity throws if the fragment is detached.
                requireActivity().runOnUiThread {
                    val totalSegundos = System.currentTimeMillis() / 1000
                    // Windows are aligned to the Unix epoch: with timeStep 120 at second 1000,
                    // 1000 % 120 = 40 and 80 seconds remain; the value ranges from 1 to timeStep,
                    // never 0.
                    val timeRemaining = timeStep - totalSegundos % timeStep
                    val tempoRestante = Math.round(timeRemaining.toFloat())
                    // With 80 seconds left this gives 1 minute and 20 seconds, shown as "01:20";
                    // because minutes come from the value modulo 3600, a duration of an hour or
                    // more wraps.
                    val minutos = (tempoRestante % 3600) / 60
                    val segundos = tempoRestante % 60

                    viewTokenExpira.text = String.format("%02d:%02d", minutos, segundos)

                    val tokenAtual = tokenView.text.toString()

                    val seed = usuarioSelecionadoTO?.grupoFamilia?.seed?:""
                    // The token is recomputed on every tick and compared with the text on screen
                    // rather than with a stored value.
                    val token = getToken(seed, customizacaoCliente.cartaoUnimedTokenTamanho, customizacaoCliente.cartaoUnimedTokenDuracao, getCryptType())

                    val idCartao = token?.let {
                        "2"
                    }?:kotlin.run {
                        "3"
                    }

                    token?.also {
                        // Animates only when the value differs from the displayed text; if the
                        // token turns null, the screen keeps the last token.
                        if (it != tokenAtual) {
                            animateUpdateView(tokenView, qrCodeView, it, idCartao)
                        }
                    }
                }
            }
        }.also { timer.schedule(it, 0, 500) }
    }

    // Builds the QR code payload: fields separated by '='
    private fun getDataToQRCode(idCartao: String, token:String?):String? {
        // Without a family group there is no payload and the method returns null.
        val grupoFamilia = usuarioSelecionadoTO?.grupoFamilia?:return null
        // NASC is cast with a hard cast and parsed without a try, so a missing or malformed birth
        // date throws here.
        var dataNasc = getDataInJson(grupoFamilia.jsonRetornoLogin, "NASC") as String
        dataNasc = DataHelper.format(DataHelper.parse(dataNasc, DataHelper.FormatoData.YYYYtcMMtcDD))
        val sexo = getDataInJson(grupoFamilia.jsonRetornoLogin, "SEXO")
        // Prefers nomeCartao; otherwise uses nome cut to 25 characters, so a 30-character name
        // keeps its first 25.
        val nomeCartao = if (usuarioSelecionadoTO?.grupoFamilia?.nomeCartao.isNullOrEmpty()) {
            if ((usuarioSelecionadoTO?.grupoFamilia?.nome?.length?:0)<=25) {
                usuarioSelecionadoTO?.grupoFamilia?.nome?:""
            }else {
                usuarioSelecionadoTO?.grupoFamilia?.nome?.substring(0,25)
            }
        }else {
            usuarioSelecionadoTO?.grupoFamilia?.nomeCartao
        }

        val tipoRede = FormatacaoHelper.formatText(getDataInJson(grupoFamilia.jsonRetornoLogin, "CONV_TIPO_REDE_DESC") as? String, 4)?: ""
        var nomeSocial = (getDataInJson(grupoFamilia.jsonRetornoLogin, "NOME_SOCIAL") as? String)?: ""
        val nomeSocialCartao = usuarioSelecionadoTO?.grupoFamilia?.nomeSocialCartao
        // A non-empty nomeSocialCartao overrides the JSON NOME_SOCIAL, and the result is cut to 25
        // characters either way.
        if (!nomeSocialCartao.isNullOrEmpty()) {
            nomeSocial = nomeSocialCartao
        }
        if (nomeSocial.length>25) nomeSocial = nomeSocial.substring(0,25)

        var convenioAns = (getDataInJson(grupoFamilia.jsonRetornoLogin, "CONVENIO_ANS") as? String)?: ""
        // Only values of 21 characters or more lose their spaces and are cut to 20; a 24-character
        // value with 3 spaces becomes 21 characters and then 20. Shorter values keep their spaces.
        if (convenioAns.length>=21) {
            convenioAns = convenioAns.replace(" ","").take(20)
        }

        var cartValid = getDataInJson(grupoFamilia.jsonRetornoLogin, "CART_VALID") as String

        // Unlike the birth date, a validity that fails to parse is kept as the raw string.
        cartValid = try {
            DataHelper.format(DataHelper.parse(cartValid, DataHelper.FormatoData.YYYYtcMMtcDD))
        }catch (e: Exception) {
            cartValid
        }

        val cns = getDataInJson(grupoFamilia.jsonRetornoLogin, "NUMERO_CNS")
        // Field order: card id, constant "01", matricula, card name, birth date, sex, CNS,
        // validity, network type, ANS, social name, token. Sex and CNS are inserted as nullable
        // values, so a missing one appears as the text "null".
        return "${idCartao}=${"01"}=${usuarioSelecionadoTO?.grupoFamilia?.matricula?:""}=${nomeCartao}=${dataNasc}=$sexo=$cns=${cartValid}=${tipoRede}=${convenioAns}=${nomeSocial}=${if (!token.isNullOrBlank()) token else ""}"
    }

    /**
     * Parses the whole login JSON on every call; an absent key or a JSON null returns null, and an
     * invalid string makes JSONObject throw.
     */
    private fun getDataInJson(jsonString: String, property: String): Any? {
        val jsonObject = JSONObject(jsonString)

        if (!jsonObject.has(property) || jsonObject.isNull(property)) {
            return null
        }

        return jsonObject[property]
    }

    private fun getToken(seed: String, numDigits: Int, timeStep: Int = 120, type: String = CryptType.SHA256.type):String? {
        val twoFactorAuthUtil = TwoFactorAuthUtil(timeStep, numDigits, type)
        twoFactorAuthUtil.generateBase32Secret(seed)

        // A token comes back only when the client enables card tokens; generation errors are
        // logged and turned into null.
        return if (customizacaoCliente.isUtilizarTokenCartaoUnimed) {
            try {
                twoFactorAuthUtil.generateCurrentNumberString(seed)
            }catch (ex: Exception) {
                LogHelper.log(ex)
                null
            }
        }else {
            null
        }
    }

    /**
     * Logs the payload, encodes it as a 480 by 480 QR matrix and copies it pixel by pixel into an
     * RGB_565 bitmap, black for set modules and white otherwise. Any exception is logged and
     * yields null, leaving the current image unchanged.
     */
    private fun generateQRCode(content:String?):Bitmap? {
        LogHelper.log("Cartao Virtual", content)

        val qrCodeWriter = QRCodeWriter()

        try {
            val hints: MutableMap<EncodeHintType, Any> = EnumMap(
                EncodeHintType::class.java
            )
            hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
            hints[EncodeHintType.MARGIN] = 2
            val width = 480
            val height = 480
            val bitMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, width, height)
            val w = bitMatrix.width
            val h = bitMatrix.height
            val bitmap: Bitmap =
                Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
            for (x in 0 until w) {
                for (y in 0 until h) {
                    bitmap.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
                }
            }

            return bitmap
        } catch (e: Exception) {
            LogHelper.log(e)
        }


        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer discards the scheduled task so no further ticks touch the destroyed
        // views.
        timer.cancel()
    }
}
