package br.com.lannevio.funcionalidesespecificas;

import android.content.Context;

import br.com.lannevio.common.FuncionalidadeTP;

/**
 * Every operator opens FuncionalidadeEspecifica2Activity; its getFragment picks the screen by
 * operator (operator 19: ContribuicoesFragment).
 */
public class FuncionalidadeEspecifica2Starter implements FuncionalidadeTP.FuncionalidadeStarter {

    @Override
    public Class<?> escolheActivityInicial(Context context) {
        return FuncionalidadeEspecifica2Activity.class;
    }
}
