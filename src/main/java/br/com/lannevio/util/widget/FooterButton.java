package br.com.lannevio.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bradebex.cassi.R;

/**
 * Botão de rodapé (largura total, cor do tema). O texto vem de android:text na tag do layout.
 * Clique e habilitado são repassados ao botão interno; o listener recebe o próprio FooterButton.
 */
public class FooterButton extends FrameLayout {

    private Button botao;
    private OnClickListener listenerPendente;

    public FooterButton(Context context) {
        this(context, null);
    }

    public FooterButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FooterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.ly_footer_button, this);
        botao = findViewById(R.id.button_footer);
        if (listenerPendente != null) {
            setOnClickListener(listenerPendente);
            listenerPendente = null;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence texto = a.getText(0);
        a.recycle();
        if (texto != null) {
            botao.setText(texto);
        }
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // Chamado antes de o botão existir (android:onClick no construtor de View): guardado e repassado ao botão no construtor
        if (botao == null) {
            listenerPendente = listener;
            super.setOnClickListener(listener);
            return;
        }
        if (listener == null) {
            botao.setOnClickListener(null);
        } else {
            botao.setOnClickListener(v -> listener.onClick(FooterButton.this));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (botao != null) {
            botao.setEnabled(enabled);
        }
    }
}
