/*
 * Picks which post-login handler runs. Each handler in the list is asked in order whether it
 * accepts the operator, and the first that does runs. The default handler runs when none accepts.
 */
package br.com.lannevio.login.strategiaPosLogin;

import android.app.Activity;
import android.view.View;

import br.com.lannevio.common.OperadoraTP;

import java.util.ArrayList;
import java.util.List;

public class Processador {
    List<AbstractHandler> tratadores ;

    AbstractHandler defautHandler;

    public Processador(Activity activity) {
        this.tratadores = new ArrayList<>();

        // This is the only specific handler, so CASSI reaches CassiHandler and every other
        // operator, null included, falls to the default.
        tratadores.add(CassiHandler.getInstance(activity));

        defautHandler = DefautHandler.getInstance(activity);
    }

    public void processar(Activity activity, View view, Boolean precisaAtualizaCadastral, OperadoraTP operadoraTP){
        Boolean trat = false;
        for (AbstractHandler handler : tratadores){
            if(handler.accept(precisaAtualizaCadastral, operadoraTP)){
                handler.doHandler(activity, view);
                trat = true;
                break;
            }
        }

        if (!trat){
            defautHandler.doHandler(activity, view);
        }
    }
}
