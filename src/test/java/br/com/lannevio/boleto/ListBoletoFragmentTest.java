/*
 * Tests the member's boleto screens under Robolectric, with the app and its test server provided
 * by the AppComServidor rule. abreBoletos logs the member into the dashboard, serves boletos.json
 * with its dates moved by DATAS, and opens the financial feature. It then returns the list, or
 * null when the feature went straight to a boleto's detail. The tests read rows through the
 * adapter, choose an issuer in a dialog, copy the code from the detail and go back to follow the
 * overdue warning. They also cover opening a boleto directly by record id and a member with no
 * boletos.
 */
package br.com.lannevio.boleto;

import static br.com.lannevio.AppComServidor.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.navigation.Navigation;

import java.time.LocalDate;
import java.util.Collections;
import java.util.function.UnaryOperator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OpenFuncionalidade;
import br.com.lannevio.contato.ContatoFrag;

import com.bradebex.cassi.R;

/** Boletos do membro: lista com situações, rodapé e aviso; emissor, detalhe e código de barras. */
@RunWith(RobolectricTestRunner.class)
public class ListBoletoFragmentTest {

    /**
     * Supplies the activity, the current screen (telaAtual) and navigation used by every helper
     * and test here.
     */
    @Rule
    public AppComServidor membro = new AppComServidor();

    // os vencimentos dos dados ficam em torno de hoje: um pago, um vencido e um a vencer
    public static final UnaryOperator<String> DATAS = texto -> texto
            .replace("2026-10-10", LocalDate.now().minusDays(60).toString())
            .replace("2026-10-08", LocalDate.now().minusDays(62).toString())
            .replace("2026-11-10", LocalDate.now().minusDays(30).toString())
            .replace("2027-01-10", LocalDate.now().plusDays(30).toString());

    private ListView abreBoletos(java.util.Map<String, String> params) throws Exception {
        membro.abreDashboardDoMembro("boletos.json", DATAS);
        membro.navega(new OpenFuncionalidade(FuncionalidadeTP.FINANCEIRO, params));
        // `&&` binds tighter than `||`, so this waits either for the list with its adapter set or
        // for the detail screen. The detail is reached when a record id in params makes the
        // feature skip the list.
        espera(() -> membro.telaAtual() instanceof ListBoletoFragment && lista().getAdapter() != null
                || membro.telaAtual() instanceof DetalheBoletoFragment);
        // Null tells a caller that the detail opened instead of the list.
        return membro.telaAtual() instanceof ListBoletoFragment ? lista() : null;
    }

    private ListView lista() {
        // Reads from whatever screen is current, so it is only valid while the list fragment is
        // shown and has a view.
        return membro.telaAtual().getView().findViewById(android.R.id.list);
    }

    private static String texto(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listaOsBoletosEscolheOEmissorECopiaOCodigo() throws Exception {
        // Null params opens the list rather than a specific boleto.
        ListView lista = abreBoletos(null);
        Context context = membro.activity;
        // três boletos do membro e o rodapé, do vencimento mais novo ao mais antigo
        assertEquals(4, lista.getAdapter().getCount());
        // Both arrays are indexed by row, matching the newest-first order: the pending boleto (due
        // in 30 days), the overdue one, then the paid one.
        int[] cores = {R.color.boleto_pendente, R.color.boleto_vencido, R.color.boleto_pago};
        String[] situacoes = {"Pendente", "Vencido", "Pago"};
        for (int i = 0; i < 3; i++) {
            // A null convertView makes the adapter build a fresh row, so rows are checked without
            // being laid out on screen.
            View linha = lista.getAdapter().getView(i, null, lista);
            assertEquals(situacoes[i], texto(linha, R.id.textview_situacao));
            assertEquals(ContextCompat.getColor(context, cores[i]), ((TextView) linha.findViewById(R.id.textview_situacao)).getCurrentTextColor());
        }
        View fragment = membro.telaAtual().getView();
        // Two open invoices are the pending and the overdue boleto; the paid one is left out of
        // the footer count.
        assertTrue(texto(fragment, R.id.textview_rodape).startsWith("2 fatura(s) em aberto, total de R$"));
        assertEquals(View.VISIBLE, fragment.findViewById(R.id.layout_warning).getVisibility());
        assertTrue(texto(fragment, R.id.textview_warning).contains("1 fatura(s) vencida(s)"));

        // o vencido tem dois emissores: escolhe o segundo
        lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 1);
        // The issuer choice is shown as an AlertDialog list. Clicking position 1 picks the second
        // issuer, which the detail then names.
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        dialogo.getListView().performItemClick(null, 1, 1);
        espera(() -> membro.telaAtual() instanceof DetalheBoletoFragment);
        View detalhe = membro.telaAtual().getView();
        assertEquals("Emissor: Caixa Econômica Federal", texto(detalhe, R.id.textview_descricao));
        detalhe.findViewById(R.id.button_copiar).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must equal the barcode line of the chosen issuer exactly, as read back
        // from the system clipboard.
        assertEquals("00190000090202611000100812451238295780000081245", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // de volta à lista, o link do aviso de vencido abre os contatos
        Navigation.findNavController(membro.activity, R.id.layoutFrag).popBackStack();
        espera(() -> membro.telaAtual() instanceof ListBoletoFragment
                && membro.telaAtual().getView().findViewById(R.id.layout_warning).getVisibility() == View.VISIBLE);
        membro.telaAtual().getView().findViewById(R.id.button_abrir).performClick();
        espera(() -> membro.telaAtual() instanceof ContatoFrag);
    }

    @Test
    public void idRegistroAbreOBoletoDireto() throws Exception {
        // The record id makes the feature open that boleto's detail, so abreBoletos returns null
        // here.
        abreBoletos(Collections.singletonMap("idRegistroParam", "2027010001"));
        espera(() -> membro.telaAtual() instanceof DetalheBoletoFragment);
        assertEquals("Referente às utilizações de dezembro/2026.", texto(membro.telaAtual().getView(), R.id.textview_rodape));
    }

    @Test
    public void membroSemBoletosVeAListaVazia() throws Exception {
        // The edit ignores the file's text and serves an empty JSON array.
        membro.abreDashboardDoMembro("boletos.json", texto -> "[]");
        membro.navega(new OpenFuncionalidade(FuncionalidadeTP.FINANCEIRO));
        espera(() -> membro.telaAtual() instanceof ListBoletoFragment
                && membro.telaAtual().getView().findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
        View fragment = membro.telaAtual().getView();
        assertEquals(membro.activity.getString(R.string.boleto_empty_title), texto(fragment, R.id.textview_titulo));
        // With nothing overdue, the warning layout is gone rather than just empty.
        assertEquals(View.GONE, fragment.findViewById(R.id.layout_warning).getVisibility());
    }
}
