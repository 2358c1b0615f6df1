/*
 * Checks how the chat screens build the page URL they load in a WebView, and what they send around
 * it, against the stub server of the rule app. setUp starts the server, logs the member in and
 * stores a push token under pref_reg_id in the default shared preferences; the tests expect that
 * token inside the user parameter, which is Base64 JSON. The member's tab, ChatActivity reached
 * from the bottom navigation, must carry the member's caller key. The attendant's screen,
 * AtendenteActivity opened as feature MOSIA_ATENDENTE or from a home item, must carry device data
 * only. Other tests cover a missing chat block, downloads and file picking, WebViewChat and the
 * chat exit sent on logout.
 */
package br.com.lannevio.mosia;

import static br.com.lannevio.AppComServidor.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import com.bradebex.cassi.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OpenFuncionalidade;
import br.com.lannevio.dashboard.DashboardActivity;

/** The chat tab of a logged member (the chat page of the configuration with the member's chat data) and the attendant's chat (feature 999). */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Rule
    public AppComServidor app = new AppComServidor();

    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() throws Exception {
        app.iniciaServidor();
        app.logaMembro();
        // Committed before any screen opens, so the token is in place whenever a chat payload is
        // built.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_reg_id", "aparelho-token-9f2c").commit();
    }

    /**
     * Selects the tab in code, then waits both for the WebView to exist and for a URL to have been
     * loaded, since the page loads after the tab's screen appears.
     */
    private WebView abreChat(DashboardActivity d) throws Exception {
        ((BottomNavigationView) d.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.chat_fragment);
        espera(() -> d.findViewById(R.id.webview) != null && shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl() != null);
        return d.findViewById(R.id.webview);
    }

    @Test
    public void abaDoChatAbreAPaginaComOsDadosDoMembro() throws Exception {
        DashboardActivity d = app.abreDashboard();
        WebView chat = abreChat(d);

        // The URL is checked in two parts: without its query it must be the stub's base plus
        // mosia/chat, and the user parameter is decoded from Base64 into a JSON object.
        Uri url = Uri.parse(shadowOf(chat).getLastLoadedUrl());
        assertEquals(AppComServidor.servidor().getBase() + "mosia/chat", url.buildUpon().clearQuery().build().toString());
        assertEquals("mosia-cassi-7d21", url.getQueryParameter("token"));
        JSONObject usuario = new JSONObject(new String(Base64.decode(url.getQueryParameter("user"), Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("cassi-880451", usuario.getJSONObject("caller").getString("caller_key"));
        assertEquals("aparelho-token-9f2c", usuario.getJSONObject("mobile").getString("token_push"));
    }

    @Test
    public void semDadosDoChatNoLoginAAbaAvisaSemFecharOApp() throws Exception {
        // The member's login data is served without its chat block, so the tab still opens but
        // cannot build its payload.
        app.iniciaServidor("usuarios.json", "\"mosia\": { \"caller\": { \"caller_key\": \"cassi-880451\", \"name\": \"Ana Paula\" } },", "");
        DashboardActivity d = app.abreDashboard();
        ((BottomNavigationView) d.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.chat_fragment);
        espera(() -> app.telaAtual() instanceof ChatActivity && d.findViewById(R.id.webview) != null);
        // One idle pass lets the toast post before it is read; the WebView must have loaded no URL
        // at all.
        AppComServidor.idle();

        assertEquals("Não foi possível iniciar a funcionalidade...", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void atendenteAbreOChatComODadoDoAtendente() throws Exception {
        DashboardActivity d = app.abreDashboard();
        // Opens the attendant feature directly on the dashboard; the next test reaches the same
        // screen through a tap on a home item.
        new OpenFuncionalidade(FuncionalidadeTP.MOSIA_ATENDENTE).abre(d);
        chatDoAtendente(d);
    }

    @Test
    public void toqueDoMembroNoAtendenteDaHomeAbreOChat() throws Exception {
        // the home lists item 999, no login asked for it
        DashboardActivity d = app.abreDashboardDoMembro("configuracoes.json", t -> t.replace("\"quantidade\": 18", "\"quantidade\": 19")
                .replace("\"peso\": 3 }", "\"peso\": 3 },\n{ \"id\": 999, \"label\": \"Atendente\", \"nome\": \"Atendente\", \"icone\": \"dash_atendimento\", "
                        + "\"login_obrigatorio\": false, \"peso\": 30 }"));
        // The configuration edit raises quantidade from 18 to 19 together with the appended item
        // of id 999, whose label is the text clicked here.
        AppComServidor.clica(d, "Atendente");
        chatDoAtendente(d);
    }

    private void chatDoAtendente(DashboardActivity d) throws Exception {
        // The attendant screen is a fragment placed in the dashboard's layoutFrag, so its WebView
        // is looked up inside that fragment's view.
        espera(() -> d.getSupportFragmentManager().findFragmentById(R.id.layoutFrag) instanceof AtendenteActivity);
        WebView chat = d.getSupportFragmentManager().findFragmentById(R.id.layoutFrag).requireView().findViewById(R.id.webview);

        Uri url = Uri.parse(shadowOf(chat).getLastLoadedUrl());
        assertEquals(AppComServidor.servidor().getBase() + "mosia/chat", url.buildUpon().clearQuery().build().toString());
        assertEquals("mosia-cassi-7d21", url.getQueryParameter("token"));
        JSONObject usuario = new JSONObject(new String(Base64.decode(url.getQueryParameter("user"), Base64.DEFAULT), StandardCharsets.UTF_8));
        // the attendant's payload, not the member's chat data: its token is the device's push token
        assertEquals("{\"platform\":\"android\",\"version\":\"4.33.0\",\"mshash\":\"c4a5s1d9e2f7\",\"token_push\":\"aparelho-token-9f2c\",\"token\":\"aparelho-token-9f2c\"}",
                usuario.getJSONObject("mobile").toString());
        // Unlike the member's tab, the attendant's payload has no caller object at all.
        assertFalse(usuario.has("caller"));
    }

    @Test
    public void arquivoDoChatEBaixadoEAFotoPedidaPelaCamera() throws Exception {
        // Both permissions are granted up front, so the download and camera paths run without
        // asking.
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        DashboardActivity d = app.abreDashboard();
        WebView chat = abreChat(d);

        // Fires the WebView's download listener as a page link would; exactly one DownloadManager
        // request must be queued.
        shadowOf(chat).getDownloadListener().onDownloadStart(AppComServidor.servidor().getBase() + "mosia/arquivo.pdf",
                "", "attachment; filename=laudo.pdf", "application/pdf", 10);
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // a página pede um arquivo: o seletor vem com a câmera, que grava pelo FileProvider
        android.content.pm.ResolveInfo arquivos = new android.content.pm.ResolveInfo();
        arquivos.activityInfo = new android.content.pm.ActivityInfo();
        arquivos.activityInfo.packageName = "com.android.documentsui";
        arquivos.activityInfo.name = "Arquivos";
        // Registers a file app for an openable GET_CONTENT of any type, so the chooser has an app
        // to offer besides the camera.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE), arquivos);
        // The custom-scheme URL is intercepted: shouldOverrideUrlLoading returns true and a
        // chooser is started for a result instead of a page being loaded.
        assertTrue(shadowOf(chat).getWebViewClient().shouldOverrideUrlLoading(chat, "capturararquivo://e30="));
        Intent seletor = shadowOf(d).getNextStartedActivityForResult().intent;
        // The camera intent is the first of the chooser's initial intents, and its EXTRA_OUTPUT
        // URI must use the app's provider authority.
        Intent camera = (Intent) seletor.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("com.bradebex.cassi.provider", ((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getAuthority());
    }

    @Test
    public void webViewChatCarregaAMesmaPagina() throws Exception {
        // The dashboard is opened first, then WebViewChat is built on its own; its page carries
        // the same token plus mobile=true.
        app.abreDashboard();
        br.com.lannevio.webviewchat.WebViewChat w = org.robolectric.Robolectric.buildActivity(br.com.lannevio.webviewchat.WebViewChat.class).setup().get();
        WebView chat = w.findViewById(R.id.webview);

        Uri url = Uri.parse(shadowOf(chat).getLastLoadedUrl());
        assertEquals("mosia-cassi-7d21", url.getQueryParameter("token"));
        assertEquals("true", url.getQueryParameter("mobile"));
    }

    @Test
    public void logoutEncerraOChatNoServidor() throws Exception {
        DashboardActivity d = app.abreDashboard();
        // Logout is run directly on the dashboard; the server's list of chat exits must then
        // record the member's caller key and chat token.
        new br.com.lannevio.login.ProcessoLogout(d.getSupportFragmentManager(), d).execute();

        java.util.List<java.util.Map<String, String>> saidas = AppComServidor.servidor().rotasMensagens.saidasChat;
        espera(() -> !saidas.isEmpty());
        assertEquals("cassi-880451", saidas.get(0).get("caller_key"));
        assertEquals("mosia-cassi-7d21", saidas.get(0).get("token_chat"));
    }
}
