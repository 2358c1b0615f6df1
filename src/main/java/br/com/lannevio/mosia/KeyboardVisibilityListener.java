package br.com.lannevio.mosia;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

/**
 * Detecta o teclado virtual pela altura visível da view: quando a parte escondida passa de
 * ~100dp o teclado está aberto. Só avisa nas mudanças, e só com o fragment ainda na tela.
 */
public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final int LIMITE_DP = 100;

    private final View view;
    private final Fragment fragment;
    private final OnKeyboardVisibilityListener listener;
    private final Rect areaVisivel = new Rect();
    private Boolean visivel;

    public KeyboardVisibilityListener(View view, Fragment fragment, OnKeyboardVisibilityListener listener) {
        this.view = view;
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        if (!fragment.isAdded()) {
            return;
        }
        int limite = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LIMITE_DP,
                view.getResources().getDisplayMetrics());
        view.getWindowVisibleDisplayFrame(areaVisivel);
        int alturaTotal = view.getRootView().getHeight();
        boolean teclado = alturaTotal - areaVisivel.height() > limite;

        if (visivel == null || visivel != teclado) {
            visivel = teclado;
            listener.onVisibilityChanged(teclado);
        }
    }
}
