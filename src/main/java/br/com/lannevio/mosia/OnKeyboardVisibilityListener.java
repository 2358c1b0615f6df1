package br.com.lannevio.mosia;

/**
 * Avisado quando o teclado virtual aparece ou some.
 */
public interface OnKeyboardVisibilityListener {

    void onVisibilityChanged(boolean visible);
}
