/*
 * Tests the native registration update feature (ATUALIZACAO_DADOS_NATIVA) against the test server.
 * abreLista logs the member in with one data file edited and waits for the protocol list.
 * pedeFormulario chooses a beneficiary and asks for the form. campo finds a form input by its
 * hint, and salva taps the footer and idles the main looper so validation and dialogs show. The
 * tests cover the list and a protocol's detail, the empty list and a new request with postal code
 * lookup and an upload through SendActivity. They also cover an attachment undone twice, the
 * validation messages, a beneficiary already under analysis and the pending-update dialog shown
 * after login.
 */
package br.com.lannevio.cassi.atualizacaocadastral;

import static br.com.lannevio.AppComServidor.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.UnaryOperator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.cassi.atualizacaocadastral.inclusao.BeneficiarioActivity;
import br.com.lannevio.cassi.atualizacaocadastral.inclusao.ConclusaoFormularioFrag;
import br.com.lannevio.cassi.atualizacaocadastral.inclusao.FormularioActivity;
import br.com.lannevio.cassi.atualizacaocadastral.lista.DetalheProtocoloFrag;
import br.com.lannevio.cassi.atualizacaocadastral.lista.ListAtualizacaoCadastralFrag;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OpenFuncionalidade;
import br.com.lannevio.login.boletimdigital.BoletimDigitalActivity;
import br.com.lannevio.selecionaarquivo.ArquivoTO;
import br.com.lannevio.selecionaarquivo.SendActivity;

import com.bradebex.cassi.R;

/** Atualização cadastral do membro: protocolos, detalhe, nova solicitação e as regras do formulário. */
@RunWith(RobolectricTestRunner.class)
public class AtualizacaoCadastralTest {

    /**
     * Holds the image picked in the gallery step; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    @Rule
    public AppComServidor membro = new AppComServidor();

    /** Abre a funcionalidade pelo dashboard e espera a lista de protocolos carregada. */
    private ListView abreLista(String arquivo, UnaryOperator<String> edicao) throws Exception {
        // edicao rewrites the text of arquivo before the server serves it, such as replacing it
        // with an empty array.
        membro.abreDashboardDoMembro(arquivo, edicao);
        membro.navega(new OpenFuncionalidade(FuncionalidadeTP.ATUALIZACAO_DADOS_NATIVA));
        // The list counts as loaded once its adapter is set.
        espera(() -> membro.telaAtual() instanceof ListAtualizacaoCadastralFrag && lista().getAdapter() != null);
        return lista();
    }

    private ListView lista() {
        return membro.telaAtual().getView().findViewById(android.R.id.list);
    }

    private static String texto(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private View linha(ListView lista, int posicao) {
        // A null convertView builds a fresh row, so any position can be checked without scrolling.
        return lista.getAdapter().getView(posicao, null, lista);
    }

    /** Da lista, escolhe o beneficiário da posição dada (o titular é o primeiro) e pede o formulário. */
    private void pedeFormulario(int posicao) throws Exception {
        // Triggers the add menu item through the activity's shadow, as a tap on the toolbar would.
        shadowOf(membro.activity).clickMenuItem(R.id.menu_add);
        espera(() -> membro.telaAtual() instanceof BeneficiarioActivity.BeneficiarioFragment);
        ListView beneficiarios = lista();
        // a posição 0 é o cabeçalho
        beneficiarios.performItemClick(null, posicao + 1, 0);
        // The footer button asks for the form for the chosen beneficiary; the server may answer
        // with the form or a refusal dialog.
        membro.telaAtual().getView().findViewById(R.id.button_footer).performClick();
    }

    private void esperaFormulario() throws Exception {
        // The content view becomes visible only after the form's fields are built.
        espera(() -> membro.telaAtual() instanceof FormularioActivity.FormularioFragment
                && membro.telaAtual().getView().findViewById(R.id.content).getVisibility() == View.VISIBLE);
    }

    /** O campo do formulário pelo rótulo. */
    private TextView campo(String label) {
        ViewGroup campos = membro.telaAtual().getView().findViewById(R.id.layout_cadastro_nativo_campos);
        for (int i = 0; i < campos.getChildCount(); i++) {
            TextInputLayout layout = campos.getChildAt(i).findViewById(R.id.textlayout_cadastro_nativo_campo);
            // Mandatory fields add " *" to the hint, so it is stripped before comparing. Rows
            // without the text layout are skipped.
            if (layout != null && layout.getHint().toString().replace(" *", "").equals(label)) {
                return layout.findViewById(R.id.textinput_cadastro_nativo_campo);
            }
        }
        // Fails the test naming the label when no field has it.
        throw new AssertionError("campo " + label);
    }

    private static TextInputLayout layoutDe(TextView campo) {
        // Errors are set on the enclosing TextInputLayout, not on the input, so this walks up the
        // parents to find it.
        for (View v = campo; v != null; v = (View) v.getParent()) {
            if (v instanceof TextInputLayout) {
                return (TextInputLayout) v;
            }
        }
        throw new AssertionError();
    }

    private static String mensagemDoDialogo() {
        // Reads the message view of whatever dialog was shown last.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        return ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    private void salva() {
        membro.telaAtual().getView().findViewById(R.id.button_footer).performClick();
        // Idling runs the posted validation and dialog work before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listaOsProtocolosDaFamiliaEAbreUm() throws Exception {
        // The identity edit serves the protocols file unchanged.
        ListView lista = abreLista("cadastro_protocolos.json", t -> t);
        // os dois da família (o terceiro é de outro titular), do mais novo ao mais antigo
        assertEquals(2, lista.getAdapter().getCount());
        View primeira = linha(lista, 0);
        assertEquals("Protocolo nº 2026000002", texto(primeira, R.id.textview_protocolo));
        assertEquals("Lucas Ferreira Lima", texto(primeira, R.id.textview_nome));
        assertEquals("Recusado", texto(primeira, R.id.textview_situacao));
        assertEquals("Aprovado", texto(linha(lista, 1), R.id.textview_situacao));

        // Opening a row leads to DetalheProtocoloFrag, which shows its content only after loading.
        lista.performItemClick(primeira, 0, 0);
        espera(() -> membro.telaAtual() instanceof DetalheProtocoloFrag
                && membro.telaAtual().getView().findViewById(R.id.content).getVisibility() == View.VISIBLE);
        View detalhe = membro.telaAtual().getView();
        assertEquals("Comprovante de residência ilegível.", texto(detalhe, R.id.textview_descricao));
        ViewGroup conteudo = detalhe.findViewById(R.id.layout_content);
        // The postal code is the fourth child of the detail content, fixed by the order the fields
        // are laid out.
        View cep = conteudo.getChildAt(3);
        assertEquals("CEP", texto(cep, R.id.textView1));
        assertEquals("70.297-400", texto(cep, R.id.textView2));
    }

    @Test
    public void listaVaziaMostraOsTextosDaConfiguracao() throws Exception {
        // Serves no protocols at all, so the empty view with texts from the configuration shows.
        abreLista("cadastro_protocolos.json", t -> "[]");
        View tela = membro.telaAtual().getView();
        assertEquals(View.VISIBLE, tela.findViewById(android.R.id.empty).getVisibility());
        assertEquals("Nenhuma solicitação", texto(tela, R.id.textview_titulo));
        assertEquals("Nova solicitação", texto(tela, R.id.button_nova_solicitacao));
    }

    @Test
    public void novaSolicitacaoComCepEAnexoApareceNaLista() throws Exception {
        abreLista("cadastro_protocolos.json", t -> t);
        // Position 0 is the holder, the first beneficiary after the header.
        pedeFormulario(0);
        esperaFormulario();

        // o CEP preenche o endereço
        campo("CEP").setText("70.040-010");
        // Typing a postal code starts a lookup that fills the address fields, so the test waits
        // for the street before checking the others.
        espera(() -> "SBN Quadra 1".equals(campo("Logradouro").getText().toString()));
        assertEquals("DF", campo("Estado").getText().toString());
        assertEquals("Brasília", campo("Cidade").getText().toString());
        assertEquals("Asa Norte", campo("Bairro").getText().toString());

        // o anexo: escolhido na galeria e enviado ao armazenamento
        campo("Comprovante de residência").performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(membro.activity).getNextStartedActivityForResult();
        assertEquals(SendActivity.class.getName(), pedido.intent.getComponent().getClassName());
        ActivityController<SendActivity> envio = Robolectric.buildActivity(SendActivity.class, pedido.intent).setup();
        File imagem = pasta.newFile("comprovante.png");
        // A PNG from the app's own drawables is copied into the temporary file to act as the
        // picked image.
        Files.write(imagem.toPath(), Files.readAllBytes(new File("src/main/res/drawable/reembolso_1.png").toPath()));
        envio.get().findViewById(R.id.button).performClick();
        ListView opcoes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Option 1 of the source chooser leads to the gallery, as the ACTION_PICK check below
        // confirms.
        opcoes.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent galeria = shadowOf(envio.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, galeria.getAction());
        shadowOf(envio.get()).receiveResult(galeria,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imagem)));
        // Calls the options handler with a null item on each poll until the activity is finishing,
        // after which its result holds the uploaded files.
        espera(() -> {
            envio.get().onOptionsItemSelected(null);
            return envio.get().isFinishing();
        });
        Intent retorno = shadowOf(envio.get()).getResultIntent();
        @SuppressWarnings("unchecked")
        ArrayList<ArquivoTO> arquivos = (ArrayList<ArquivoTO>) retorno.getSerializableExtra(SendActivity.PARAM_RETORNO);
        assertTrue(arquivos.get(0).isFinished());
        // Hands SendActivity's result back to the form as the answer to its original request.
        shadowOf(membro.activity).receiveResult(pedido.intent, Activity.RESULT_OK, retorno);
        assertEquals("1 " + membro.activity.getString(R.string.arquivo_selecionado), campo("Comprovante de residência").getText().toString());

        salva();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        espera(() -> membro.telaAtual() instanceof ConclusaoFormularioFrag
                && membro.telaAtual().getView().findViewById(R.id.content).getVisibility() == View.VISIBLE);
        String protocolo = texto(membro.telaAtual().getView(), R.id.textview_protocolo);
        assertTrue(protocolo, protocolo.startsWith("Protocolo nº "));

        membro.telaAtual().getView().findViewById(R.id.button_footer).performClick();
        espera(() -> membro.telaAtual() instanceof ListAtualizacaoCadastralFrag
                && lista().getAdapter() != null && lista().getAdapter().getCount() == 3);
        View nova = linha(lista(), 0);
        assertEquals(protocolo, texto(nova, R.id.textview_protocolo));
        assertEquals("Ana Paula Ferreira Lima", texto(nova, R.id.textview_nome));
        assertEquals("Solicitado", texto(nova, R.id.textview_situacao));

        // o detalhe mostra o endereço do CEP e o anexo guardado
        lista().performItemClick(nova, 0, 0);
        espera(() -> membro.telaAtual() instanceof DetalheProtocoloFrag
                && membro.telaAtual().getView().findViewById(R.id.content).getVisibility() == View.VISIBLE);
        String detalhe = textos(membro.telaAtual().getView());
        assertTrue(detalhe, detalhe.contains("SBN Quadra 1") && detalhe.contains("Ver anexo"));
    }

    @Test
    public void anexoDesfeitoDuasVezesNaoDerrubaOFormulario() throws Exception {
        abreLista("cadastro_protocolos.json", t -> t);
        pedeFormulario(0);
        esperaFormulario();
        // Two rounds, each answered with an empty file list; the field falls back to its prompt
        // and the form keeps working.
        for (int i = 0; i < 2; i++) {
            campo("Comprovante de residência").performClick();
            ShadowActivity.IntentForResult pedido = shadowOf(membro.activity).getNextStartedActivityForResult();
            shadowOf(membro.activity).receiveResult(pedido.intent, Activity.RESULT_OK,
                    new Intent().putExtra(SendActivity.PARAM_RETORNO, new ArrayList<ArquivoTO>()));
        }
        assertEquals(membro.activity.getString(R.string.selecione_um_arquivo), campo("Comprovante de residência").getText().toString());
    }

    private static String textos(View view) {
        // Buttons are TextViews too, so their labels (such as the attachment link) are included.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        // Walks the tree depth first, joining every TextView's text with a newline each; other
        // leaf views add nothing.
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                s.append(textos(((ViewGroup) view).getChildAt(i)));
            }
        }
        return s.toString();
    }

    @Test
    public void campoForaDoPadraoEContatoDeEmergenciaSemTelefoneSaoRecusados() throws Exception {
        abreLista("cadastro_protocolos.json", t -> t);
        pedeFormulario(0);
        esperaFormulario();

        // celular fora do padrão configurado
        campo("Celular").setText("(61)1234-5678");
        salva();
        assertEquals(membro.activity.getString(R.string.celular_invalido), layoutDe(campo("Celular")).getError().toString());
        // The field error comes with a dialog asking to fill required fields.
        assertEquals(membro.activity.getString(R.string.preencha_campos_obrigatorios), mensagemDoDialogo());

        // contato de emergência com nome e sem nenhum telefone
        campo("Celular").setText("(61)99123-4567");
        campo("Nome do contato").setText("Maria Lima");
        salva();
        assertEquals(membro.activity.getString(R.string.preencha_campos_telefone_contato_emergencia), mensagemDoDialogo());
        // The form stays open after each refusal.
        assertTrue(membro.telaAtual() instanceof FormularioActivity.FormularioFragment);
    }

    @Test
    public void beneficiarioComSolicitacaoEmAnaliseNaoPodePedirOutra() throws Exception {
        // Every status 2 in the file becomes 0, making the dependent's protocol count as under
        // analysis.
        abreLista("cadastro_protocolos.json", t -> t.replace("\"status\": 2", "\"status\": 0"));
        // Position 1 is the dependent, whose protocol was just changed.
        pedeFormulario(1);
        espera(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Já existe uma solicitação em análise para Lucas Ferreira Lima (protocolo 2026000002).", mensagemDoDialogo());
        // The refusal dialog keeps the user on the beneficiary screen.
        assertTrue(membro.telaAtual() instanceof BeneficiarioActivity.BeneficiarioFragment);
    }

    @Test
    public void dialogoDeAtualizacaoPendenteAbreOFormulario() throws Exception {
        // o login marca a atualização pendente e o boletim a exibir; o início abre os dois
        membro.abreDashboardDoMembro("usuarios.json", t -> t.replaceFirst("\"TIPOUSER\": \"titular\",",
                "\"TIPOUSER\": \"titular\", \"ATUALIZACAO_CADASTRAL_PENDENTE\": \"true\", \"META_LOGIN\": \"eyJleGliZV9wb3B1cF9ib2xldGltIjp0cnVlfQ==\","));
        // The bulletin activity starts first, and the update question is shown as a dialog.
        assertEquals(BoletimDigitalActivity.class.getName(), shadowOf(membro.activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Seus dados cadastrais precisam ser confirmados. Deseja atualizá-los agora?", mensagemDoDialogo());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperaFormulario();
        // The form comes prefilled with the member's stored e-mail.
        assertEquals("ana.lima@exemplo.com.br", campo("E-mail").getText().toString());
    }
}
