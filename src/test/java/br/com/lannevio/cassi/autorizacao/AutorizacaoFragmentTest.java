/*
 * Robolectric tests of the authorizations list and its detail, run against the stub server that
 * the AppComServidor rule starts. Each test opens the member dashboard with a JSON fixture,
 * navigates to the feature and polls with espera until the list has rows. DATAS rewrites the
 * fixture's fixed dates to offsets from today, so the period presets always see the same rows
 * whatever day the tests run. Period changes go through the spinner or the date dialogs, and the
 * main looper is idled after each one so that posted work runs before the assertions. The
 * contestation tests reuse the public static helpers.
 */
package br.com.lannevio.cassi.autorizacao;

import static br.com.lannevio.AppComServidor.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.function.UnaryOperator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.cassi.autorizacao.detalhe.DetalheAutorizacaoActivity;
import br.com.lannevio.cassi.autorizacao.listagem.AutorizacaoFragment;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OpenFuncionalidade;

import com.bradebex.cassi.R;

/** Autorizações do membro: lista por período (preset ou datas escolhidas) e detalhe. */
@RunWith(RobolectricTestRunner.class)
public class AutorizacaoFragmentTest {

    /**
     * Each test gets a fresh app and server from the rule, and reaches the current screen only
     * through it.
     */
    @Rule
    public AppComServidor membro = new AppComServidor();

    /**
     * Uses the fixture's own day/month/year pattern, so each replace in DATAS swaps a date for
     * another date of the same shape.
     */
    static String diasAtras(int dias) {
        return LocalDate.now().minusDays(dias).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    // as datas dos dados ficam em torno de hoje: 7, 27, 100 e 190 dias atrás
    static final UnaryOperator<String> DATAS = texto -> texto
            .replace("10/12/2026", diasAtras(7)).replace("20/11/2026", diasAtras(27))
            .replace("05/09/2026", diasAtras(100)).replace("02/06/2026", diasAtras(190));

    /** Abre a funcionalidade pelo dashboard e espera a lista carregada. */
    public static void abreAutorizacoes(AppComServidor membro, String arquivo, UnaryOperator<String> edicao) throws Exception {
        // The fixture is edited by edicao before the server serves it, so the list is built from
        // the rewritten dates.
        membro.abreDashboardDoMembro(arquivo, edicao);
        membro.navega(new OpenFuncionalidade(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_5));
        // All three conditions are needed: the fragment on screen, an adapter set and at least one
        // row. Checking only the fragment would race the asynchronous load.
        espera(() -> membro.telaAtual() instanceof AutorizacaoFragment && lista(membro).getAdapter() != null
                && lista(membro).getAdapter().getItemCount() > 0);
    }

    public static RecyclerView lista(AppComServidor membro) {
        // Only works while the current screen is a fragment whose view is already created.
        return membro.telaAtual().getView().findViewById(android.R.id.list);
    }

    public static View linha(RecyclerView lista, int posicao) {
        // Robolectric does not lay views out on its own. Measuring and laying out into a
        // 1080x10000 box creates view holders for the visible positions; without this,
        // findViewHolderForAdapterPosition returns null.
        lista.measure(0, 0);
        lista.layout(0, 0, 1080, 10000);
        // A position beyond what fits in the 10000 px height has no holder, and this line then
        // throws a NullPointerException.
        return lista.findViewHolderForAdapterPosition(posicao).itemView;
    }

    public static String texto(View view, int id) {
        // The id must name a TextView; any other view type fails with a ClassCastException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void escolhePeriodo(String opcao) throws Exception {
        Spinner periodo = membro.telaAtual().getView().findViewById(R.id.spinnerperiodo);
        // Compares each adapter item with the label string. If nothing matches, the selection is
        // left unchanged; if several items match, the last one wins.
        for (int i = 0; i < periodo.getAdapter().getCount(); i++) {
            if (opcao.equals(periodo.getAdapter().getItem(i))) {
                periodo.setSelection(i);
            }
        }
        // Runs the selection listener and the reload it posts before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listaAsAutorizacoesDaFamiliaPorPeriodoEAbreUma() throws Exception {
        abreAutorizacoes(membro, "autorizacoes.json", DATAS);
        RecyclerView lista = lista(membro);
        // as quatro da família, da mais nova à mais antiga, com a cor da situação
        assertEquals(4, lista.getAdapter().getItemCount());
        // Row 0 is the newest: in DATAS that is guide 900101, dated 7 days back.
        View primeira = linha(lista, 0);
        assertEquals("Guia nº 900101", texto(primeira, R.id.textview_protocolo));
        assertEquals("Autorizada", texto(primeira, R.id.textview_situacao));
        // The situation colour is checked as an exact integer, so the status text and its colour
        // must both come from the data.
        assertEquals(Color.parseColor("#2E7D32"), ((TextView) primeira.findViewById(R.id.textview_situacao)).getCurrentTextColor());
        assertEquals(View.VISIBLE, primeira.findViewById(R.id.linearAnexo1).getVisibility());
        assertEquals("Lucas Ferreira Lima", texto(linha(lista, 1), R.id.textview_participante));
        assertEquals("Negada", texto(linha(lista, 2), R.id.textview_situacao));

        // The 30-day preset keeps only the rows at 7 and 27 days, hence the wait for exactly 2
        // rows.
        escolhePeriodo(membro.activity.getString(R.string.autorizacao_30_dias));
        espera(() -> lista(membro).getAdapter().getItemCount() == 2);

        // abre a que está em análise: prazo e o aviso da configuração
        linha(lista(membro), 1).performClick();
        // The detail counts as loaded only once main_content is visible, not merely when the
        // fragment is on screen.
        espera(() -> membro.telaAtual() instanceof DetalheAutorizacaoActivity.DetalheAutorizacaoFragment
                && membro.telaAtual().getView().findViewById(R.id.main_content).getVisibility() == View.VISIBLE);
        View detalhe = membro.telaAtual().getView();
        assertEquals("Guia de internação", texto(detalhe, R.id.titleGuiaAutorizacao));
        assertEquals("Hospital Santa Luzia", texto(detalhe, R.id.textview_value_prestador));
        assertEquals(View.VISIBLE, detalhe.findViewById(R.id.ly_autorizacao_detalhe_header_prazo).getVisibility());
        // The deadline is not one of the dates DATAS rewrites, so it is compared exactly as it is
        // written in the fixture.
        assertEquals("30/12/2026", texto(detalhe, R.id.textview_value_prazo));
        assertTrue(texto(detalhe, R.id.textview_value_obs_prazo_analise).startsWith("O prazo de análise pode ser prorrogado"));
        // The authorization still under analysis offers no contest button.
        assertEquals(View.GONE, detalhe.findViewById(R.id.buttonContestarEventos).getVisibility());
    }

    private void escolheData(int idLinha, LocalDate data) {
        // Clicking the date row opens a DatePickerDialog, which is picked up as the latest dialog.
        membro.telaAtual().getView().findViewById(idLinha).performClick();
        DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, hence getMonthValue() - 1; March (3) is passed
        // as 2.
        dialogo.updateDate(data.getYear(), data.getMonthValue() - 1, data.getDayOfMonth());
        // Only the positive button commits the date to the screen; idling then applies it.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void periodoEscolhidoFiltraEFimAntesDoInicioERecusado() throws Exception {
        abreAutorizacoes(membro, "autorizacoes.json", DATAS);
        // A Spinner notifies its listener only when the position changes, so passing through
        // another preset first makes the "select" option a real change that opens the period
        // screen.
        escolhePeriodo(membro.activity.getString(R.string.autorizacao_15_dias));
        escolhePeriodo(membro.activity.getString(R.string.autorizacao_selecione));
        espera(() -> membro.telaAtual() instanceof AutorizacaoPeriodoFragment);

        escolheData(R.id.ll_data_inicio, LocalDate.now().minusDays(10));
        // An end 120 days back is earlier than a start 10 days back, so the screen refuses with a
        // toast and stays open.
        escolheData(R.id.ll_data_final, LocalDate.now().minusDays(120));
        membro.telaAtual().getView().findViewById(R.id.button).performClick();
        assertEquals(membro.activity.getString(R.string.autorizacao_data_inicial_superior_final), ShadowToast.getTextOfLatestToast());
        assertTrue(membro.telaAtual() instanceof AutorizacaoPeriodoFragment);

        // de 120 a 10 dias atrás: só as de 27 e 100 dias
        escolheData(R.id.ll_data_inicio, LocalDate.now().minusDays(120));
        escolheData(R.id.ll_data_final, LocalDate.now().minusDays(10));
        membro.telaAtual().getView().findViewById(R.id.button).performClick();
        // The wait needs the list fragment back and exactly 2 rows: 27 and 100 days fall in the
        // range, while 7 and 190 do not.
        espera(() -> membro.telaAtual() instanceof AutorizacaoFragment && lista(membro).getAdapter() != null
                && lista(membro).getAdapter().getItemCount() == 2);
        RecyclerView lista = lista(membro);
        assertEquals(2, lista.getAdapter().getItemCount());
        // Rows come newest first: 900201 (27 days) before 900301 (100 days).
        assertEquals("Guia nº 900201", texto(linha(lista, 0), R.id.textview_protocolo));
        assertEquals("Guia nº 900301", texto(linha(lista, 1), R.id.textview_protocolo));

        // um preset depois das datas escolhidas: fica na lista, com as de 7, 27 e 100 dias
        String seisMeses = membro.activity.getString(R.string.autorizacao_6_meses);
        // Six months reaches back past 100 days but not 190, so 3 rows remain.
        escolhePeriodo(seisMeses);
        espera(() -> membro.telaAtual() instanceof AutorizacaoFragment && lista(membro).getAdapter().getItemCount() == 3);
        // The spinner keeps showing the chosen preset instead of reverting to the custom-period
        // option.
        assertEquals(seisMeses, ((Spinner) membro.telaAtual().getView().findViewById(R.id.spinnerperiodo)).getSelectedItem());
    }

    @Test
    public void listaRecusadaPeloServidorMostraACriticaESaiDoCarregando() throws Exception {
        // Replacing the newest date with non-date text makes the server reject the list request.
        membro.abreDashboardDoMembro("autorizacoes.json", texto -> texto.replace("10/12/2026", "sem data"));
        membro.navega(new OpenFuncionalidade(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_5));
        // Waits until both the server's error dialog is shown and the progress indicator has
        // stopped, so loading cannot hang after a rejection.
        espera(() -> membro.telaAtual() instanceof AutorizacaoFragment && AppComServidor.dialogo(membro.activity) != null
                && membro.telaAtual().getView().findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        assertTrue(AppComServidor.dialogo(membro.activity).startsWith("Pedido inválido"));
        // With no rows loaded, the empty view is what the user sees.
        assertEquals(View.VISIBLE, membro.telaAtual().getView().findViewById(android.R.id.empty).getVisibility());
    }
}
