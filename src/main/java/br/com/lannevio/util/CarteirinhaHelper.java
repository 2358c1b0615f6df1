package br.com.lannevio.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Ajusta o tamanho da carteirinha a largura da tela. O layout HTML da carteirinha e desenhado
 * para LARGURA_CARTEIRINHA_DP de largura, na proporcao de um cartao (85,6 x 53,98 mm).
 */
public class CarteirinhaHelper {

    public static final int PORTRAIT = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Largura, em dp, para a qual o HTML da carteirinha e desenhado.
     */
    private static final int LARGURA_CARTEIRINHA_DP = 320;

    /**
     * Margem lateral da carteirinha na tela, em dp (cada lado).
     */
    private static final int MARGEM_DP = 16;

    private static final float PROPORCAO_CARTAO = 53.98f / 85.6f;

    /**
     * Percentual (0 a 100) que a carteirinha precisa ser reduzida para caber na largura da tela na
     * orientacao informada; 0 quando cabe inteira.
     */
    public static float verificaPercentualReducaoDisplayCarteirinha(Context context, int orientacao) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float larguraDisponivelDp = larguraTela(dm, orientacao) / dm.density - 2 * MARGEM_DP;
        if (larguraDisponivelDp >= LARGURA_CARTEIRINHA_DP) {
            return 0f;
        }
        return (LARGURA_CARTEIRINHA_DP - larguraDisponivelDp) * 100f / LARGURA_CARTEIRINHA_DP;
    }

    /**
     * Dimensiona a area da carteirinha (imagem, fundo e cartao) para a largura da tela e aplica ao
     * WebView a escala que faz o HTML ocupar essa largura.
     */
    public static void ajustaDisplayCarteirinha(Activity activity, WebView webView, View imagem, View fundo, View carteirinha) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int orientacao = activity.getResources().getConfiguration().orientation;

        int larguraPx = Math.round(larguraTela(dm, orientacao) - 2 * MARGEM_DP * dm.density);
        int larguraDesenhoPx = Math.round(LARGURA_CARTEIRINHA_DP * dm.density);
        if (larguraPx > larguraDesenhoPx) {
            larguraPx = larguraDesenhoPx;
        }
        int alturaPx = Math.round(larguraPx * PROPORCAO_CARTAO);

        redimensiona(carteirinha, larguraPx, alturaPx);
        redimensiona(fundo, larguraPx, alturaPx);
        redimensiona(imagem, larguraPx, alturaPx);
        redimensiona(webView, larguraPx, alturaPx);

        if (webView != null) {
            // Escala em percentual sobre a largura de desenho (em pixels do aparelho).
            webView.setInitialScale(Math.round(larguraPx * 100f / LARGURA_CARTEIRINHA_DP));
        }
    }

    private static float larguraTela(DisplayMetrics dm, int orientacao) {
        int menor = Math.min(dm.widthPixels, dm.heightPixels);
        int maior = Math.max(dm.widthPixels, dm.heightPixels);
        return orientacao == Configuration.ORIENTATION_LANDSCAPE ? maior : menor;
    }

    private static void redimensiona(View view, int largura, int altura) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = largura;
            params.height = altura;
            view.setLayoutParams(params);
        }
    }
}
