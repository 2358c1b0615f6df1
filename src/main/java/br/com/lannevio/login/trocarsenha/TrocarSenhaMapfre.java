package br.com.lannevio.login.trocarsenha;

import br.com.lannevio.ActivityExtended;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.login.LoginParsedTO;
import br.com.lannevio.util.CustomizacaoCliente;

/**
 * Troca de senha da Mapfre (e Abertta): mesma tela e mesmo servico da troca padrao, enviando o
 * login do usuario.
 */
public class TrocarSenhaMapfre extends TrocarSenhaCaberj {

    public TrocarSenhaMapfre(ActivityExtended activity, CustomizacaoCliente customizacaoCliente, LoginParsedTO loginParsedTO, FuncionalidadeTP redirect) {
        super(activity, customizacaoCliente, loginParsedTO, redirect);
    }
}
