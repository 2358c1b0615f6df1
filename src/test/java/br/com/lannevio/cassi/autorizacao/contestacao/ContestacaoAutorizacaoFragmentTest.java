/*
 * Robolectric tests of contesting an authorization. In this flow, the detail's contest button
 * opens the LGPDActivity notice, accepting it opens ContestacaoAutorizacaoFragment, and the
 * confirmed send shows EnvioContestacaoActivity with a protocol. Every test first calls
 * abreAutorizacoes from AutorizacaoFragmentTest, because abreDetalhe and contesta start from the
 * loaded list. The stub server keeps what was sent, so a later detail query for the same guide
 * shows the contested quantity. The tests cover the receipt download and share, rejection over an
 * invalid e-mail, the select-all counter, the open() entry points, and returning from the notice.
 */
package br.com.lannevio.cassi.autorizacao.contestacao;

import static br.com.lannevio.AppComServidor.espera;
import static br.com.lannevio.cassi.autorizacao.AutorizacaoFragmentTest.abreAutorizacoes;
import static br.com.lannevio.cassi.autorizacao.AutorizacaoFragmentTest.linha;
import static br.com.lannevio.cassi.autorizacao.AutorizacaoFragmentTest.lista;
import static br.com.lannevio.cassi.autorizacao.AutorizacaoFragmentTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.cassi.autorizacao.detalhe.DetalheAutorizacaoActivity;
import br.com.lannevio.cassi.autorizacao.detalhe.LGPDActivity;
import br.com.lannevio.cassi.autorizacao.listagem.AutorizacaoFragment;
import br.com.lannevio.cassi.autorizacao.model.Autorizacao;
import br.com.lannevio.cassi.autorizacao.model.AutorizacaoDetalhe;

import com.bradebex.cassi.R;

/** Contestação: aviso, eventos, quantidade e justificativa, envio com protocolo e comprovante; a próxima consulta mostra o contestado. */
@RunWith(RobolectricTestRunner.class)
public class ContestacaoAutorizacaoFragmentTest {

    /**
     * A fresh app and server per test, so contestations never carry over between tests.
     */
    @Rule
    public AppComServidor membro = new AppComServidor();

    /** Abre a primeira autorização (a guia 900101) e espera o detalhe carregado. */
    private View abreDetalhe() throws Exception {
        // Row 0 is the newest authorization in the fixture, guide 900101.
        linha(lista(membro), 0).performClick();
        // A visible main_content marks the detail as loaded.
        espera(() -> membro.telaAtual() instanceof DetalheAutorizacaoActivity.DetalheAutorizacaoFragment
                && membro.telaAtual().getView().findViewById(R.id.main_content).getVisibility() == View.VISIBLE);
        return membro.telaAtual().getView();
    }

    /** Do detalhe ao envio: aceita o aviso, contesta 2 sessões de fisioterapia e confirma. */
    private void contesta() throws Exception {
        View detalhe = abreDetalhe();
        // a guia vinculada com o seu número
        assertEquals("Guia nº 900102", texto(linha(detalhe.findViewById(R.id.recyclerViewAutorizacao), 0), R.id.nrGuiaEventDetalhe));
        // This authorization can be contested, unlike the one under analysis in the list tests.
        assertEquals(View.VISIBLE, detalhe.findViewById(R.id.buttonContestarEventos).getVisibility());
        detalhe.findViewById(R.id.buttonContestarEventos).performClick();
        // The form opens only after the notice is accepted with btnLgpdSim.
        espera(() -> membro.telaAtual() instanceof LGPDActivity);
        membro.telaAtual().getView().findViewById(R.id.btnLgpdSim).performClick();
        espera(() -> membro.telaAtual() instanceof ContestacaoAutorizacaoFragment);

        View tela = membro.telaAtual().getView();
        // Row 1 of the main events is the physiotherapy session.
        View fisioterapia = linha(tela.findViewById(R.id.recyclerMainEvents), 1);
        assertEquals("Sessão de fisioterapia", texto(fisioterapia, R.id.descricaoAutorizacao));
        // Row 0 cannot be contested, so its checkbox is disabled.
        assertTrue(!linha(tela.findViewById(R.id.recyclerMainEvents), 0).findViewById(R.id.checkContestarEvent).isEnabled());
        // Checking the event and pressing btnAdd once yields a quantity of 2, which the receipt
        // ("Qtd.: 2") and the later detail both show.
        fisioterapia.findViewById(R.id.checkContestarEvent).performClick();
        fisioterapia.findViewById(R.id.btnAdd).performClick();
        ((EditText) fisioterapia.findViewById(R.id.edtJustificativa)).setText("Sessões prescritas pelo ortopedista");
        // Lets the justification text and the selection counter update before the counter is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The counter counts events, not units: one event with quantity 2 reads as 1.
        assertEquals("1 evento selecionado", texto(tela, R.id.txtEventosSelecionados));
        tela.findViewById(R.id.buttonEnviarContestacao).performClick();
        // Sending first asks for confirmation in an AlertDialog; nothing is sent until the
        // positive button is pressed.
        AlertDialog confirma = (AlertDialog) ShadowDialog.getLatestDialog();
        confirma.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // scrollContestados becomes visible only once the server's answer is shown.
        espera(() -> membro.telaAtual() instanceof EnvioContestacaoActivity
                && membro.telaAtual().getView().findViewById(R.id.scrollContestados).getVisibility() == View.VISIBLE);
    }

    @Test
    public void contestaBaixaOComprovanteEADetalheSeguinteMostraOContestado() throws Exception {
        abreAutorizacoes(membro, "autorizacoes.json", texto -> texto);
        contesta();
        View envio = membro.telaAtual().getView();
        // Drops the two leading characters of the label; what remains must be the 10-digit
        // protocol.
        String protocolo = texto(envio, R.id.txtProtocoloEnvioContestacao).substring(2);
        assertTrue(protocolo.matches("\\d{10}"));

        // o comprovante: baixado pelo DownloadManager do endereço que o servidor deu, e compartilhado ao terminar
        shadowOf(membro.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        envio.findViewById(R.id.btnSalvarComprovante).performClick();
        DownloadManager downloads = (DownloadManager) membro.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download is queued per press.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request pedido = shadowOf(downloads).getRequest(0);
        String url = shadowOf(pedido).getUri().toString();
        // The request URI points at the stub server, so the PDF can be fetched directly.
        try (InputStream pdf = new URL(url).openStream()) {
            // ISO-8859-1 maps every byte to one character, so the binary PDF becomes a string
            // without decode errors and the header and plain text can be searched.
            String conteudo = new String(pdf.readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(conteudo.startsWith("%PDF") && conteudo.contains(protocolo) && conteudo.contains("Qtd.: 2"));
        }
        // como o Android, entrega o fim do download ao receptor com o contexto (a activity) que o registrou
        for (ShadowApplication.Wrapper receptor : shadowOf(membro.activity.getApplication()).getRegisteredReceivers()) {
            // Robolectric never completes downloads, so the completion broadcast is handed by hand
            // only to receivers that listen for it.
            if (receptor.getIntentFilter().hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                receptor.getBroadcastReceiver().onReceive(membro.activity, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
        }
        // The completion receiver starts a share intent for the saved file.
        Intent compartilha = shadowOf(membro.activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, compartilha.getAction());
        // The shared file name is built from the protocol.
        assertTrue(compartilha.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("Contestacao_Cassi_" + protocolo + ".pdf"));

        // fecha, volta à lista e a próxima consulta do detalhe mostra as 2 contestadas
        envio.findViewById(R.id.btnFecharConfirmacao).performClick();
        // Closing the send screen returns to the list, which must reload with rows before a row is
        // clicked again.
        espera(() -> membro.telaAtual() instanceof AutorizacaoFragment && lista(membro).getAdapter() != null
                && lista(membro).getAdapter().getItemCount() > 0);
        // Row 1 of the detail header is the physiotherapy event, now reloaded from the server.
        View fisioterapia = linha(abreDetalhe().findViewById(R.id.recyclerViewAutorizacaoHeader), 1);
        assertEquals(View.VISIBLE, fisioterapia.findViewById(R.id.ll_qtd_constestada).getVisibility());
        assertEquals("2", texto(fisioterapia, R.id.txt_qtd_contestada));
    }

    @Test
    public void emailInvalidoERecusadoEOferecerTentarDeNovo() throws Exception {
        // Rewrites the member's e-mail in the users fixture so that it has no @ sign; the
        // contestation is then refused.
        abreAutorizacoes(membro, "usuarios.json", texto -> texto.replace("\"EMAIL\": \"ana.lima@exemplo.com.br\"", "\"EMAIL\": \"ana.lima.exemplo\""));
        contesta();
        View envio = membro.telaAtual().getView();
        // On refusal, no protocol is shown.
        assertEquals("", ((TextView) envio.findViewById(R.id.txtProtocoloEnvioContestacao)).getText().toString());
        // The retry offer is the latest dialog and must still be showing.
        AlertDialog tentar = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tentar.isShowing());
    }

    /** Marcar todos e desmarcar um evento de guia vinculada deixa os outros marcados. */
    @Test
    public void desmarcarUmEventoDepoisDeMarcarTodosMantemOsOutros() throws Exception {
        // Follows the same steps as contesta up to the form, but without selecting anything.
        abreAutorizacoes(membro, "autorizacoes.json", texto -> texto);
        abreDetalhe().findViewById(R.id.buttonContestarEventos).performClick();
        espera(() -> membro.telaAtual() instanceof LGPDActivity);
        membro.telaAtual().getView().findViewById(R.id.btnLgpdSim).performClick();
        espera(() -> membro.telaAtual() instanceof ContestacaoAutorizacaoFragment);

        View tela = membro.telaAtual().getView();
        // Select-all marks one event in the main list and one in the linked guides, giving the
        // count of 2.
        tela.findViewById(R.id.checkAllEvents).performClick();
        // The wait needs rows laid out in both lists and the counter updated, since the marking is
        // applied asynchronously.
        espera(() -> linha(tela.findViewById(R.id.recyclerMainEvents), 1) != null
                && linha(tela.findViewById(R.id.recyclerVinculadasGuides), 1) != null
                && "2 eventos selecionados".equals(texto(tela, R.id.txtEventosSelecionados)));
        // desmarca a órtese da guia vinculada
        linha(tela.findViewById(R.id.recyclerVinculadasGuides), 1).findViewById(R.id.checkContestarEvent).performClick();
        // Lets the counter recompute after the uncheck.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 evento selecionado", texto(tela, R.id.txtEventosSelecionados));
    }

    /** open() do aviso e do envio leva a cada tela pelo grafo de navegação. */
    @Test
    public void openDoAvisoEDoEnvioAbreSuasTelas() throws Exception {
        abreAutorizacoes(membro, "autorizacoes.json", texto -> texto);
        abreDetalhe().findViewById(R.id.buttonContestarEventos).performClick();
        espera(() -> membro.telaAtual() instanceof LGPDActivity);
        // Keeps the Serializable arguments the notice received so the same objects can be passed
        // to the open() calls.
        Autorizacao autorizacao = (Autorizacao) membro.telaAtual().getArguments().getSerializable("AUTORIZACAO");
        AutorizacaoDetalhe detalhe = (AutorizacaoDetalhe) membro.telaAtual().getArguments().getSerializable("AUTORIZACAO_DETALHE");
        // Goes back to the detail so that open() is exercised from there, not from an already open
        // notice.
        membro.activity.getOnBackPressedDispatcher().onBackPressed();
        espera(() -> membro.telaAtual() instanceof DetalheAutorizacaoActivity.DetalheAutorizacaoFragment);

        LGPDActivity.Companion.open(membro.activity, autorizacao, detalhe);
        espera(() -> membro.telaAtual() instanceof LGPDActivity);
        // An empty event list is enough to reach the send screen.
        EnvioContestacaoActivity.Companion.open(membro.activity, autorizacao, new ArrayList<>());
        espera(() -> membro.telaAtual() instanceof EnvioContestacaoActivity);
        // The send screen keeps the Autorizacao it was given, compared with equals.
        assertEquals(autorizacao, ((EnvioContestacaoActivity) membro.telaAtual()).getAutorizacaoTO());
    }

    /** Voltar do aviso ao detalhe recarrega a guia sem repetir os eventos da guia principal. */
    @Test
    public void voltarAoDetalheNaoRepeteOsEventosDaGuiaPrincipal() throws Exception {
        abreAutorizacoes(membro, "autorizacoes.json", texto -> texto);
        View detalhe = abreDetalhe();
        // The guide has two main events before the notice is opened.
        assertEquals(2, ((RecyclerView) detalhe.findViewById(R.id.recyclerViewAutorizacaoHeader)).getAdapter().getItemCount());
        detalhe.findViewById(R.id.buttonContestarEventos).performClick();
        espera(() -> membro.telaAtual() instanceof LGPDActivity);
        membro.activity.getOnBackPressedDispatcher().onBackPressed();
        espera(() -> membro.telaAtual() instanceof DetalheAutorizacaoActivity.DetalheAutorizacaoFragment
                && membro.telaAtual().getView().findViewById(R.id.main_content).getVisibility() == View.VISIBLE);
        // After the reload triggered by returning, the count must still be 2; appending instead of
        // replacing would give 4.
        assertEquals(2, ((RecyclerView) membro.telaAtual().getView().findViewById(R.id.recyclerViewAutorizacaoHeader)).getAdapter().getItemCount());
    }
}
