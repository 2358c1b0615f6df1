package br.com.lannevio.login.login;

import br.com.lannevio.login.loginobrigatorio.LoginObrigatorioActivity;

/**
 * Login screen opened by OpenFuncionalidade when a feature needs a logged user: the same login
 * graph as the mandatory login, with "login.redirect" and the feature params as its arguments.
 */
public class LoginActivity extends LoginObrigatorioActivity {
}
