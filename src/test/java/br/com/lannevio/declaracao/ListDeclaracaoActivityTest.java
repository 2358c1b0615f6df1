/*
 * Robolectric tests for the declarations list, opened as the DECLARACAO feature's activity after a
 * member login and one dashboard start, against the replacement server. abre logs in, opens the
 * dashboard so the stored login is revalidated, then builds ListDeclaracaoActivity from an intent
 * whose class comes from the feature. The tests check the sections and items, the URL a tapped
 * item opens, and the configured notice for a member with no declarations.
 */
package br.com.lannevio.declaracao;

import static br.com.lannevio.AppComServidor.clica;
import static br.com.lannevio.AppComServidor.comTexto;
import static br.com.lannevio.AppComServidor.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.noticia.WebviewActivity;

/** The member's declarations (DECLARACAO) opened as its feature. */
@RunWith(RobolectricTestRunner.class)
public class ListDeclaracaoActivityTest {

    @Rule
    public AppComServidor app = new AppComServidor();
    private final Context context = ApplicationProvider.getApplicationContext();

    private ListDeclaracaoActivity abre() throws Exception {
        app.logaMembro();
        // the start revalidates the stored login and keeps the member's family group
        app.abreDashboard();
        Intent intent = new Intent(context, FuncionalidadeTP.DECLARACAO.getFuncionalidadeClazz(context));
        return Robolectric.buildActivity(ListDeclaracaoActivity.class, intent).setup().get();
    }

    @Test
    public void listaAsDeclaracoesDoMembroPorSecaoEAbreATocada() throws Exception {
        // The server is started before abre, because the login and the dashboard both go through
        // it.
        app.iniciaServidor();
        ListDeclaracaoActivity a = abre();
        espera(() -> comTexto(a, "Demonstrativo para o Imposto de Renda 2025") != null);
        assertTrue(comTexto(a, "Imposto de Renda") != null && comTexto(a, "Vínculo") != null);

        // what the dashboard opened stays behind; a section header opens nothing
        while (shadowOf(a).getNextStartedActivity() != null) {
            // descartada
        }
        clica(a, "Vínculo");
        // A section header tap starts nothing; the queue was emptied just above, so null means
        // this tap alone.
        assertNull(shadowOf(a).getNextStartedActivity());
        clica(a, "Declaração de vínculo ao plano");
        Intent declaracao = shadowOf(a).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), declaracao.getComponent().getClassName());
        // The URL carries the tapped item's id (103) and the member's registration number.
        assertTrue(declaracao.getStringExtra(WebviewActivity.WebViewFrag.PARAM_URL)
                .endsWith("servicos/declaracao/declaracao?id=103&matricula=190003004512"));
    }

    @Test
    public void membroSemDeclaracoesVeOAvisoDaConfiguracao() throws Exception {
        // Replaces the registration number in declaracoes.json, so no declaration matches the
        // logged member and the list shows the configured notice.
        app.iniciaServidor("declaracoes.json", "\"190003004512\"", "\"190003009999\"");
        ListDeclaracaoActivity a = abre();
        espera(() -> comTexto(a, "Nenhuma declaração disponível para o seu cadastro.") != null);
    }
}
