/*
 * Same change-password flow as TrocarSenhaCaberj; only the value sent as matricula differs.
 */
package br.com.lannevio.login.trocarsenha;

import br.com.lannevio.ActivityExtended;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.login.LoginParsedTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.tcsistemas.common.string.StringHelper;

/**
 * Troca de senha da Sao Bernardo: o servico identifica o beneficiario pela matricula, nao pelo
 * login.
 */
public class TrocarSenhaSaoBernardo extends TrocarSenhaCaberj {

    public TrocarSenhaSaoBernardo(ActivityExtended activity, CustomizacaoCliente customizacaoCliente, LoginParsedTO loginParsedTO, FuncionalidadeTP redirect) {
        super(activity, customizacaoCliente, loginParsedTO, redirect);
    }

    @Override
    protected String getMatricula(UsuarioTO usuarioTO) {
        // Prefers the user's matricula and falls back to the login when isNotBlank rejects it. For
        // example, a matricula of null or "" sends the login instead.
        return StringHelper.isNotBlank(usuarioTO.getMatricula()) ? usuarioTO.getMatricula() : usuarioTO.getLogin();
    }
}
