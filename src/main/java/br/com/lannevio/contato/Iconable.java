package br.com.lannevio.contato;

import androidx.annotation.DrawableRes;

/**
 * Linha de lista com ícone e texto (IconContatoAdapter).
 */
public interface Iconable {

    /**
     * Imagem do ícone, 0 quando não há.
     */
    @DrawableRes
    int getIconeResource();

    String getLabel();
}
