package br.com.lannevio.guia.detalhe;

import android.content.Context;
import android.content.Intent;

import br.com.lannevio.noticia.WebviewActivity;
import br.com.lannevio.util.CustomizacaoCliente;

/**
 * Página dos termos de uso do envio de inconsistências (url_pagina_termos_uso_geral da
 * configuração), no navegador interno do app.
 */
public class InconsistenciaWebViewActivity extends WebviewActivity {

    public static void open(Context context) {
        CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(context);
        Intent intent = new Intent(context, InconsistenciaWebViewActivity.class);
        intent.putExtra(WebViewFrag.PARAM_URL, customizacaoCliente.getUrlPaginaTermosUsoGeral());
        intent.putExtra(WebViewFrag.PARAM_TITLE, customizacaoCliente.getTxtBotaoTermoUsoInconsistencia());
        context.startActivity(intent);
    }
}
