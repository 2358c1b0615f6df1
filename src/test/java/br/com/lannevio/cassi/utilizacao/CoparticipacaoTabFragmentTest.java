/*
 * Robolectric tests of the coparticipation statement screen, driven through the AppComServidor
 * rule, which opens a member's dashboard against served JSON. abreExtrato opens the feature
 * through OpenFuncionalidade, waits for CoparticipacaoTabFragment and its period dialog, sets the
 * month and year NumberPickers and confirms. The tests then poll with espera until a
 * UtilizacaoFragment with a view appears. One test reads the dialog's preset values instead of
 * choosing. Another checks rows, footer totals, the reference-table link and the share intent for
 * 11/2026, and one checks the empty state for 3/2026. The last changes the member's key on the
 * server and expects a session-refusal message.
 */
package br.com.lannevio.cassi.utilizacao;

import static br.com.lannevio.AppComServidor.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.function.UnaryOperator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OpenFuncionalidade;

import com.bradebex.cassi.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Extrato de utilização: competência escolhida, usos da família ordenados, totais, tabela e compartilhar. */
@RunWith(RobolectricTestRunner.class)
public class CoparticipacaoTabFragmentTest {

    /**
     * Each test goes through this rule: it opens the dashboard from the served usuarios.json,
     * navigates, reports telaAtual, edits served data and exposes the activity whose shadow
     * records started intents.
     */
    @Rule
    public AppComServidor membro = new AppComServidor();

    /** Abre o extrato pelo item da funcionalidade e escolhe a competência no diálogo. */
    private void abreExtrato(UnaryOperator<String> edicaoUsuarios, int mes, int ano) throws Exception {
        // edicaoUsuarios lets a caller alter the usuarios.json text; every caller here passes the
        // identity texto -> texto.
        membro.abreDashboardDoMembro("usuarios.json", edicaoUsuarios);
        membro.navega(new OpenFuncionalidade(FuncionalidadeTP.COPARTICIPACAO));
        // Both the fragment and its period dialog must be up before the dialog is read, so the
        // cast below only runs once getLatestDialog is non-null.
        espera(() -> membro.telaAtual() instanceof CoparticipacaoTabFragment && ShadowDialog.getLatestDialog() != null);
        // The month picker is zero-based, hence mes - 1: passing 11 sets value 10 (November),
        // while the year picker takes the year as given.
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialogo.findViewById(R.id.pickerMesInicial)).setValue(mes - 1);
        ((NumberPicker) dialogo.findViewById(R.id.pickerAnoInicial)).setValue(ano);
        // Confirming the period is what lets the statement load, so callers next wait for a
        // UtilizacaoFragment with a view.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void seletorAbreNoMesEAnoAtuais() throws Exception {
        // Same opening steps as abreExtrato, but it stops before choosing so the pickers' initial
        // values can be read.
        membro.abreDashboardDoMembro("usuarios.json", texto -> texto);
        membro.navega(new OpenFuncionalidade(FuncionalidadeTP.COPARTICIPACAO));
        espera(() -> membro.telaAtual() instanceof CoparticipacaoTabFragment && ShadowDialog.getLatestDialog() != null);
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar hoje = Calendar.getInstance();
        // o seletor de mês começa em 0 (janeiro)
        assertEquals(hoje.get(Calendar.MONTH), ((NumberPicker) dialogo.findViewById(R.id.pickerMesInicial)).getValue());
        assertEquals(hoje.get(Calendar.YEAR), ((NumberPicker) dialogo.findViewById(R.id.pickerAnoInicial)).getValue());
    }

    /**
     * Returns the first UtilizacaoFragment that already has a view, or null while none is drawn;
     * the espera calls poll on that null.
     */
    private UtilizacaoFragment utilizacao() {
        for (Fragment f : membro.activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof UtilizacaoFragment && f.getView() != null) {
                return (UtilizacaoFragment) f;
            }
        }
        return null;
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the view
     * has no such id.
     */
    private static String texto(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void extratoDoMesPorUsoComTotaisTabelaECompartilhar() throws Exception {
        abreExtrato(texto -> texto, 11, 2026);
        espera(() -> utilizacao() != null);
        View tela = utilizacao().getView();
        StickyListHeadersListView lista = tela.findViewById(R.id.listview);
        ListAdapter adapter = lista.getAdapter();
        // os quatro usos de novembro da família: por tipo de serviço e, dentro dele, do mais recente
        String[] esperado = {"Consulta em pediatria", "Consulta em clínica médica", "Raio-X de tórax", "Hemograma completo"};
        // Rows are matched with startsWith, so a description may carry more text after the
        // expected service name, but the count must be exactly four.
        assertEquals(esperado.length, adapter.getCount());
        for (int i = 0; i < esperado.length; i++) {
            assertTrue(texto(adapter.getView(i, null, lista), R.id.textview_descricao).startsWith(esperado[i]));
        }
        assertEquals("Lucas Ferreira Lima", texto(adapter.getView(0, null, lista), R.id.textview_nome));
        // totais: a soma dos usos (250 + 48 + 220 + 130) e das coparticipações (75 + 14,40 + 66 + 39)
        View rodape = (View) tela.findViewById(R.id.textViewPeriodo).getParent();
        assertEquals("Período: 11/2026", texto(rodape, R.id.textViewPeriodo));
        // replace turns the no-break space that pt-BR currency formatting can put after R$ into a
        // plain space, so the comparison does not depend on which space was used.
        assertEquals("R$ 648,00", texto(rodape, R.id.textview_valor).replace('\u00a0', ' '));
        assertEquals("R$ 194,40", texto(rodape, R.id.textview_valor_coparticipacao).replace('\u00a0', ' '));
        // The family total is expected to equal the coparticipation sum, 75 + 14,40 + 66 + 39 =
        // 194,40.
        assertEquals("R$ 194,40", texto(rodape, R.id.textview_valor_familia).replace('\u00a0', ' '));

        // a tabela referencial abre o link da configuração
        tela.findViewById(R.id.txtTabelaReferencial).performClick();
        // getNextStartedActivity pops the intent the click recorded; only the path's end is
        // compared, so the configured host does not matter.
        Intent tabela = shadowOf(membro.activity).getNextStartedActivity();
        assertTrue(tabela.getDataString().endsWith("servicos/coparticipacao/tabela_referencia"));

        // compartilhar manda o extrato em texto
        utilizacao().onOptionsItemSelected(new RoboMenuItem(R.id.menu_download));
        // The item is fired straight on the fragment with no inflated menu; the share comes out as
        // a chooser whose EXTRA_INTENT carries the text.
        Intent escolha = shadowOf(membro.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        String extrato = ((Intent) escolha.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Passing extrato as the message shows the whole shared text when any of the three parts
        // is missing.
        assertTrue(extrato, extrato.contains("Lucas Ferreira Lima") && extrato.contains("Hemograma completo") && extrato.contains("194,40"));
    }

    @Test
    public void mesSemUsosMostraAListaVazia() throws Exception {
        // 3/2026 has no uses for this family, so the list's empty view shows with the
        // nothing-found title.
        abreExtrato(texto -> texto, 3, 2026);
        espera(() -> utilizacao() != null);
        View tela = utilizacao().getView();
        assertEquals(View.VISIBLE, tela.findViewById(android.R.id.empty).getVisibility());
        assertEquals(membro.activity.getString(R.string.nenhum_item_encontrado), texto(tela, R.id.textview_titulo));
    }

    @Test
    public void sessaoRecusadaMostraACritica() throws Exception {
        // abreExtrato has already confirmed the period; the key change on the server makes the
        // member's session be refused.
        abreExtrato(texto -> texto, 11, 2026);
        // antes da escolha, a chave do membro mudou no servidor
        membro.edita("usuarios.json", AppComServidor.CHAVE, "outra");
        // Waits until the latest dialog has a non-empty message view, then expects the refusal
        // text in it.
        espera(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().length() > 0);
        TextView mensagem = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(mensagem.getText().toString(), mensagem.getText().toString().contains("Sessão inválida"));
    }
}
