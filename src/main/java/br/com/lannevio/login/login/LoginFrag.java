package br.com.lannevio.login.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.login.ProcessoLogin;
import br.com.lannevio.util.CustomizacaoCliente;

/**
 * Base das telas de login: guarda a customização do cliente, a view da tela, os campos do
 * formulário, a funcionalidade a abrir depois do login e o processo de login em andamento.
 * As subclasses montam a tela e preenchem estes campos em onCreateView.
 */
public abstract class LoginFrag extends FragmentExtended {

    protected CustomizacaoCliente customizacaoCliente;

    // View inflada pela subclasse e devolvida em onCreateView.
    protected View viewPrincipal;

    // Funcionalidade aberta após o login (argumento "login.redirect"); null volta à tela anterior.
    protected FuncionalidadeTP redirectFuncionalidade;

    protected EditText campoLogin;
    protected TextInputLayout campoLoginInputLayout;
    protected TextInputLayout campoSenhaInputLayout;
    protected Button acessar;

    // Último ProcessoLogin disparado pela tela.
    protected ProcessoLogin processoLogin;
}
