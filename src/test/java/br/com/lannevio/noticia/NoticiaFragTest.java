/*
 * Drives the news feature of a visitor's dashboard under Robolectric against the stub server: the
 * list and its paging, the stored rows, the category filter, and a post's detail with its files.
 * abreNoticias starts the server, keeps it in servidor, opens the dashboard and navigates to the
 * NOTICIAS feature, with idRegistroParam when an id is given. It then waits for either the list or
 * the detail fragment. The helpers read the current fragment from app, count list items past any
 * header wrapper, count table rows in the local database and read text views, so each test asserts
 * on the screen and on storage together.
 */
package br.com.lannevio.noticia;

import static br.com.lannevio.AppComServidor.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.bradebex.cassi.R;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OpenFuncionalidade;
import br.com.lannevio.noticia.filter.FiltroNoticiaActivity;
import br.com.lannevio.noticia.filter.FiltroNoticiaTO;
import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.to.NoticiaTO;
import servidor.ServidorStub;

/** News: the list from the CMS, its paging, the filter and a post's detail, from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class NoticiaFragTest {

    @Rule
    public AppComServidor app = new AppComServidor();

    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Set by abreNoticias and null until it runs; the browser test reads its base URL.
     */
    private ServidorStub servidor;

    /** The dashboard of a visitor, with the news feature opened as the dashboard opens it. */
    private Fragment abreNoticias(String idRegistro) throws Exception {
        servidor = app.iniciaServidor();
        app.abreDashboard();
        // With an id, the feature opens straight to that post's detail, which is why the wait
        // below accepts either fragment.
        app.navega(new OpenFuncionalidade(FuncionalidadeTP.NOTICIAS, idRegistro == null ? null
                : Collections.singletonMap("idRegistroParam", idRegistro)));
        espera(() -> atual() instanceof NoticiaFrag || atual() instanceof DetalheNoticiaFrag);
        return atual();
    }

    private Fragment atual() {
        return app.telaAtual();
    }

    private ListView lista() {
        return atual().requireView().findViewById(android.R.id.list);
    }

    /**
     * ListView wraps its adapter in HeaderViewListAdapter once a header or footer is added, so the
     * count comes from the wrapped adapter and excludes those rows. For example, ten posts with
     * one footer give 10 here, where the wrapper would report 11; a missing adapter counts as
     * zero.
     */
    private static int itens(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    private long linhas(String tabela) {
        // Counts rows through DatabaseUtils on the app's single helper, so the tests see exactly
        // what the fragment persisted.
        return DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(context).getReadableDatabase(), tabela);
    }

    private String texto(int id) {
        return ((TextView) atual().requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void listaDezPorVezComRolagemSemFimEGuardaLocalmente() throws Exception {
        abreNoticias(null);
        // The first page holds ten posts, and both those posts and their three categories are
        // written to the database.
        espera(() -> itens(lista()) == 10);
        assertEquals("Novas clínicas credenciadas no Distrito Federal", ((NoticiaTO) lista().getItemAtPosition(0)).getTitulo());
        assertEquals(3, linhas(DatabaseHelper.TB_CATEGORIA_NOTICIA));
        assertEquals(10, linhas(DatabaseHelper.TB_NOTICIA));

        // scrolled to the end, the next page (the last five) is appended and kept
        lista().setSelection(9);
        espera(() -> itens(lista()) == 15);
        assertEquals("Corrida da CASSI abre inscrições", ((NoticiaTO) lista().getItemAtPosition(14)).getTitulo());
        assertEquals(15, linhas(DatabaseHelper.TB_NOTICIA));
    }

    @Test
    public void filtroPorCategoriaRecarregaALista() throws Exception {
        Fragment noticias = abreNoticias(null);
        espera(() -> itens(lista()) == 10);
        // The menu item is passed straight to the fragment, which starts FiltroNoticiaActivity for
        // a result through the dashboard activity.
        noticias.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        ShadowActivity.IntentForResult pedido = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(FiltroNoticiaActivity.class.getName(), pedido.intent.getComponent().getClassName());

        // Robolectric records started activities without launching them, so the filter is built by
        // hand from the captured intent.
        Activity filtro = Robolectric.buildActivity(FiltroNoticiaActivity.class, pedido.intent).setup().get();
        ListView categorias = filtro.findViewById(R.id.listview_categoria);
        assertEquals(3, categorias.getAdapter().getCount());
        // Finds the Eventos row by its category name and clicks a row view built for that
        // position; that click is what marks the category before confirming.
        for (int i = 0; i < categorias.getAdapter().getCount(); i++) {
            if ("Eventos".equals(((br.com.lannevio.to.noticia.Categoria) categorias.getAdapter().getItem(i)).getNome())) {
                categorias.getAdapter().getView(i, null, categorias).performClick();
            }
        }
        filtro.findViewById(R.id.button).performClick();
        assertTrue(filtro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filtro).getResultCode());

        // The filter's result is handed back to the dashboard by hand, and the list reloads with
        // only the four Eventos posts.
        shadowOf(app.activity).receiveResult(pedido.intent, Activity.RESULT_OK, shadowOf(filtro).getResultIntent());
        espera(() -> itens(lista()) == 4);
        assertEquals("Fotos da caminhada pela saúde", ((NoticiaTO) lista().getItemAtPosition(0)).getTitulo());
    }

    @Test
    public void filtroReabertoEConfirmadoSemToquesMantemAsCategorias() throws Exception {
        Fragment noticias = abreNoticias(null);
        espera(() -> itens(lista()) == 10);
        noticias.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        Activity filtro = Robolectric.buildActivity(FiltroNoticiaActivity.class,
                shadowOf(app.activity).getNextStartedActivityForResult().intent).setup().get();
        ListView categorias = filtro.findViewById(R.id.listview_categoria);
        for (int i = 0; i < categorias.getAdapter().getCount(); i++) {
            if ("Eventos".equals(((br.com.lannevio.to.noticia.Categoria) categorias.getAdapter().getItem(i)).getNome())) {
                categorias.getAdapter().getView(i, null, categorias).performClick();
            }
        }
        filtro.findViewById(R.id.button).performClick();
        FiltroNoticiaTO escolhido = (FiltroNoticiaTO) shadowOf(filtro).getResultIntent().getSerializableExtra("paramFiltroNoticia");
        // Copied into a set so that order and repeats do not matter; exactly one category was
        // chosen.
        java.util.Set<Integer> eventos = new java.util.HashSet<>(escolhido.getCategoriaList());
        assertEquals(1, eventos.size());

        // opened again with that filter, Eventos shows checked and stays when confirmed untouched
        Activity deNovo = Robolectric.buildActivity(FiltroNoticiaActivity.class,
                new Intent(context, FiltroNoticiaActivity.class).putExtra("paramFiltroNoticia", escolhido)).setup().get();
        deNovo.findViewById(R.id.button).performClick();
        assertEquals(eventos, ((FiltroNoticiaTO) shadowOf(deNovo).getResultIntent().getSerializableExtra("paramFiltroNoticia")).getCategoriaList());
    }

    @Test
    public void toqueAbreODetalheComOsArquivosDaGaleria() throws Exception {
        abreNoticias(null);
        espera(() -> itens(lista()) == 10);
        // Position 5 is the sixth row, the gallery post. The detail fills its title after loading,
        // so the wait checks for text that is not empty.
        lista().performItemClick(null, 5, 5);
        espera(() -> atual() instanceof DetalheNoticiaFrag && !texto(R.id.textview_titulo).isEmpty());
        assertEquals("Fotos da caminhada pela saúde", texto(R.id.textview_titulo));
        assertEquals(context.getString(R.string.galeria_de_imagens), texto(R.id.textview_tipo));
        ListView arquivos = atual().requireView().findViewById(R.id.listview_arquivos);
        // The gallery post carries two files in its list.
        assertEquals(2, arquivos.getAdapter().getCount());
    }

    @Test
    public void idRegistroAbreODetalheEUmArquivoAbreNoNavegador() throws Exception {
        // Opening by id goes directly to that post's detail, without passing through the list.
        abreNoticias("305");
        espera(() -> atual() instanceof DetalheNoticiaFrag && !texto(R.id.textview_titulo).isEmpty());
        assertEquals("Videocast: alimentação saudável", texto(R.id.textview_titulo));
        ListView arquivos = atual().requireView().findViewById(R.id.listview_arquivos);
        arquivos.performItemClick(null, 0, 0);
        // Skips started intents until one targets WebviewActivity, since other activities can be
        // started first; the file's URL travels in its PARAM_URL extra.
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        while (intent != null && !WebviewActivity.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
            intent = shadowOf(app.activity).getNextStartedActivity();
        }
        assertEquals(servidor.getBase() + "arquivos/videocast-alimentacao.mp4", intent.getStringExtra(WebviewActivity.WebViewFrag.PARAM_URL));
    }

    @Test
    public void postInexistenteAvisaQueNaoFoiPossivelBuscar() throws Exception {
        // An id the stub server has no post for; the detail must show an AlertDialogFragment with
        // the could-not-fetch message.
        abreNoticias("999");
        espera(() -> atual() instanceof DetalheNoticiaFrag
                && atual().getParentFragmentManager().findFragmentByTag("AlertDialogFragment") != null);
        DialogFragment aviso = (DialogFragment) atual().getParentFragmentManager().findFragmentByTag("AlertDialogFragment");
        // The dialog fragment can be found before its dialog exists, so the wait is on getDialog
        // before the message view is read.
        espera(() -> aviso.getDialog() != null);
        TextView mensagem = aviso.getDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.nao_foi_possivel_buscar_dados_pela_internet), mensagem.getText().toString());
    }
}
