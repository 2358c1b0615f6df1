package br.com.lannevio.login.recuperarsenha;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tela de recuperacao/troca de senha de uma operadora, hospedada por um fragment que repassa a
 * criacao da view e a destruicao.
 */
public interface RecuperaSenhaOperadora {

    View onCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    void onDestroy();
}
