package br.com.lannevio.contato;

import android.app.Activity;

/**
 * Atualiza a tabela de contatos ao abrir a tela de contatos; o resultado diz se a busca deu certo.
 */
public class ProcessoLoadContato extends ProcessoContato {

    public ProcessoLoadContato(Activity activity) {
        super(activity);
    }
}
