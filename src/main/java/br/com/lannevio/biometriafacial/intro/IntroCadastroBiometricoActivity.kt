/*
 * Shows a swipeable intro before facial biometric enrollment, then opens the camera screen; when
 * closed from the action bar, it routes the user to a contract list or to the feature passed in.
 * onCreate reads the feature and login objects from the intent, and initViews then wires the
 * ViewPager, page indicator and previous/next buttons. The page listener and both button listeners
 * treat index 2 as the last page, where the next button swaps clickToNext for clickToStart.
 * FadePageTransformer fades each page's image and texts during swipes, and onSupportNavigateUp
 * picks a destination through redireciona before finishing the activity.
 */
package br.com.lannevio.biometriafacial.intro

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.viewpager.widget.ViewPager

import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.biometriafacial.tirarfotos.CameraViewActivity
import br.com.lannevio.contrato.selecionado.ContratoPrefs
import br.com.lannevio.contrato.selecionado.ListContratoActivity
import br.com.lannevio.login.LoginParsedTO
import br.com.lannevio.persistencia.dao.UsuarioAcessoDAO
import br.com.lannevio.util.AlertAndroid
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.customMessageMenu
import br.com.lannevio.util.isToUseCustomMessageMenu
import br.com.tcsistemas.common.string.StringHelper

import com.bradebex.cassi.R

import kotlinx.android.synthetic.main.activity_cadastro_biometrico.*

import kotlin.math.abs

class IntroCadastroBiometricoActivity : AppCompatActivity() {

    /**
     * Set only from the launching intent and read only by redireciona; stays null when the extra
     * is absent or of another type, because of the safe casts in onCreate.
     */
    private var funcionalidadeTP: FuncionalidadeTP? = null
    private var loginParsedTO: LoginParsedTO? = null
    /**
     * Built at construction with the activity reference; its utilizacaSelecaoContratos flag
     * decides whether navigation goes through contract selection.
     */
    private val customizacaoCliente = CustomizacaoCliente(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cadastro_biometrico)

        intent?.extras?.let { bundle ->
            funcionalidadeTP = bundle["funcionalidadeTP"] as? FuncionalidadeTP
            loginParsedTO = bundle["loginParsedTO"] as? LoginParsedTO
        }
        initViews()
    }

    private fun initViews() {
        configActionBar()
        val adapterIntroBiometrico = AdapterIntroBiometrico(
                this,
                supportFragmentManager
        )

        vpIntroBiometrico?.let {
            it.adapter = adapterIntroBiometrico
            it.setPageTransformer(false, FadePageTransformer())
            it.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

                // Fades the previous button in while swiping off the first page: on page 0 its
                // alpha equals the swipe offset, so halfway to page 1 it is 0.5, and it is fully
                // opaque once page 1 has settled.
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    if (position == 1 && positionOffset == 0f) {
                        btnIntroBiometricoAnterior.alpha = 1f
                    }
                    else if (position == 0) {
                        btnIntroBiometricoAnterior.alpha = positionOffset
                    }
                }

                override fun onPageSelected(position: Int) {
                    pageIndicatorIntroBiometrico?.apply {
                        this.setCurrentItem(position)
                    }

                    // Index 2 is treated as the last page, so only there does the next button
                    // become the start button; any other page restores the plain next behaviour.
                    if (position == 2) {
                        btnIntroBiometricoProximo.text = getString(R.string.iniciar_biometria)
                        btnIntroBiometricoProximo.setOnClickListener(clickToStart)
                    } else {
                        btnIntroBiometricoProximo.text = getString(R.string.proximo_biometria)
                        btnIntroBiometricoProximo.setOnClickListener(clickToNext)
                    }
                }

                override fun onPageScrollStateChanged(state: Int) = Unit
            })

            it.isPagingEnable(true)
        }

        pageIndicatorIntroBiometrico?.apply {
            val colorPrimary = ContextCompat.getColor(this@IntroCadastroBiometricoActivity, R.color.action_bar_background_color)
            val branco = ContextCompat.getColor(this@IntroCadastroBiometricoActivity, R.color.branco)

            this.setViewPager(vpIntroBiometrico)
            this.setFillColor(colorPrimary)
            this.setPageColor(branco)
            this.setStrokeColor(colorPrimary)
            this.setStrokeWidth(1F)
            // Scales the indicator's current dot radius by half again, for example 4 becomes 6.
            this.radius = radius * 1.5f
        }

        btnIntroBiometricoAnterior.apply {
            this.setOnClickListener {
                // Going back from any page lands below index 2, so the next button is reset to its
                // next label and listener right away.
                if (vpIntroBiometrico.currentItem > 0) {
                    vpIntroBiometrico.currentItem = vpIntroBiometrico.currentItem.minus(1)
                    btnIntroBiometricoProximo.text = getString(R.string.proximo_biometria)
                    btnIntroBiometricoProximo.setOnClickListener(clickToNext)
                }
            }
        }
        btnIntroBiometricoProximo.apply {
            this.setOnClickListener(clickToNext)
        }
    }

    /**
     * The listeners are property initializers, so they already exist when initViews assigns them
     * during onCreate.
     */
    private val clickToNext = View.OnClickListener {
        val currentItem = vpIntroBiometrico.currentItem
        // For index 2 this asks for index 3; ViewPager clamps the value to its last page, so the
        // current page does not change.
        if (currentItem <= 2) {
            vpIntroBiometrico.currentItem = currentItem.plus(1)
        }

        // Here it is the clicked view, the next button, so it is rebound to clickToStart as soon
        // as the last page is reached by a tap.
        if (vpIntroBiometrico.currentItem == 2) {
            btnIntroBiometricoProximo.text = getString(R.string.iniciar_biometria)
            it.setOnClickListener(clickToStart)
        }

        // After any forward step there is a previous page to return to, so the button is shown
        // fully.
        btnIntroBiometricoAnterior.alpha = 1f
    }

    private val clickToStart = View.OnClickListener {
        // Opens the camera without extras; this intro is not finished, so back returns to it.
        startActivity(Intent(this, CameraViewActivity::class.java))
    }

    private fun configActionBar() {
        val upArrow = AppCompatResources.getDrawable(this, R.drawable.close)
        supportActionBar?.apply {
            this.title = ""
            this.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this@IntroCadastroBiometricoActivity, R.color.branco)))
            this.setDisplayHomeAsUpEnabled(true)
            this.elevation = 0f
            // The close icon is tinted with the action bar colour so it stays visible on the white
            // bar set just above.
            if (upArrow != null) {
                DrawableCompat.setTint(
                    DrawableCompat.wrap(upArrow),
                    ContextCompat.getColor(this@IntroCadastroBiometricoActivity, R.color.action_bar_background_color)
                )
                this.setHomeAsUpIndicator(upArrow)
            }
            changeStatusBarColor()
        }

    }

    private fun changeStatusBarColor() {
        // The light status bar flag exists only from API 23, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = ContextCompat.getColor(this@IntroCadastroBiometricoActivity, R.color.branco)
                // Assigning instead of OR-ing replaces any other system UI flags already on the
                // decor view.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        if (customizacaoCliente.utilizacaSelecaoContratos) {
            // A missing login or contract list counts as 0 contracts; for example, 2 contracts
            // lead to the contract list, while 1 or 0 go straight to the feature.
            if ((loginParsedTO?.contratoTOList?.size ?: 0) > 1) {
                redireciona(true)
            } else {
                redireciona(false)
            }
        } else {
            redireciona(false)
        }

        // Finishes whatever route was taken, including when nothing was started, and returns false
        // so no further up navigation is done.
        finish()
        return false
    }

    private fun redireciona(precisaSeletorContrato: Boolean) {
        // The feature travels under "login.redirect" so the contract list can reach it after a
        // contract is picked.
        if (precisaSeletorContrato && customizacaoCliente.utilizacaSelecaoContratos) {
            val intent = Intent(this, ListContratoActivity::class.java).apply {
                putExtra("login.redirect", funcionalidadeTP)
            }
            startActivity(intent)
        } else {
            // Without a feature, nothing is launched and closing the intro only finishes it.
            if (funcionalidadeTP != null) {
                val usuarioAcesso = UsuarioAcessoDAO(this).run {
                    if (customizacaoCliente.utilizacaSelecaoContratos) {
                        // With contract selection, the access record is looked up for the
                        // currently selected contract as well as the feature code.
                        findByFuncionalidadeContrato(
                            ContratoPrefs.getCdContratoSelecionado(this@IntroCadastroBiometricoActivity),
                            funcionalidadeTP?.codigo ?: -1
                        )
                    } else {
                        findByFuncionalidade(funcionalidadeTP?.codigo ?: -1)
                    }
                }
                // Sem registro de acesso, a funcionalidade é liberada
                val acessoPermitido = usuarioAcesso?.usuarioAcessoTO?.isHasPermissao ?: true
                if (acessoPermitido) {
                    when {
                        // A target activity class takes priority over the feature's initializer;
                        // if neither exists, nothing is started.
                        funcionalidadeTP?.getFuncionalidadeClazz(this@IntroCadastroBiometricoActivity) != null -> startActivity(
                            Intent(this, funcionalidadeTP?.getFuncionalidadeClazz(this@IntroCadastroBiometricoActivity))
                        )
                        funcionalidadeTP?.inicializadorFuncionalidade != null -> {
                            funcionalidadeTP?.inicializadorFuncionalidade?.inicializaFuncionalidade(this@IntroCadastroBiometricoActivity)
                        }
                    }
                } else {
                    // The message is chosen in rising priority: the default denial text, then the
                    // custom menu message, then a non-blank block message from the access record.
                    val label = funcionalidadeTP?.let { customizacaoCliente.getLabelDashboard(it) } ?: ""
                    var mensagem = this@IntroCadastroBiometricoActivity.getString(R.string.acesso_negado)
                    if (isToUseCustomMessageMenu(this@IntroCadastroBiometricoActivity, funcionalidadeTP)) {
                        mensagem = customMessageMenu(this@IntroCadastroBiometricoActivity, label)
                    }
                    if (StringHelper.isNotBlank(usuarioAcesso?.usuarioAcessoTO?.msgBloqueio)) {
                        mensagem = usuarioAcesso.usuarioAcessoTO.msgBloqueio
                    }
                    AlertAndroid.showCriticaDialog(this@IntroCadastroBiometricoActivity, mensagem)
                }
            }
        }
    }

    /**
     * Applied to every page during scroll, with position 0 for the centred page and -1 or 1 for a
     * page one width off to either side.
     */
    inner class FadePageTransformer : ViewPager.PageTransformer {
        override fun transformPage(page: View, position: Float) {
            page.findViewById<ImageView>(R.id.imgIntroBiometrico)?.apply {
                animateAlphaView(this, position)
            }
            page.findViewById<TextView>(R.id.txtTitleIntroBiometrico)?.apply {
                animateAlphaView(this, position)
            }
            page.findViewById<TextView>(R.id.txtInfoIntroBiometrico)?.apply {
                animateAlphaView(this, position)
            }
        }

        private fun animateAlphaView(view: View, position: Float) {
            // Alpha falls linearly with distance from the centre, so position -0.25 gives 0.75 and
            // anything at or beyond one page gives 0.
            when {
                (position <= -1f || position >= 1f) -> {
                    view.alpha = 0f
                }
                (position == 0f) -> {
                    view.alpha = 1f
                }
                else -> {
                    view.alpha = 1f - abs(position)
                }
            }
        }
    }
}
