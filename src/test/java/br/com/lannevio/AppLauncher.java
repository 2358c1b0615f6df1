/*
 * Drives the app inside Robolectric as a scripted session. It starts a stub server, opens the
 * launcher activity, then alternates between letting the main looper and background work settle
 * (esperar), printing and drawing the screen (mostrarTela) and running one step from the steps
 * file (executar). A list of Tela records mirrors the activity back stack, and seguirAtividades
 * turns pending startActivity requests, started services and finished activities into lifecycle
 * calls on that list. Each Tela's resumed and stopped flags keep each lifecycle transition from
 * running twice. View lookups search only the top activity's windows, from the topmost down, and
 * app callbacks mostly run through rodar or a try/catch that prints the error and lets the session
 * continue.
 */
package br.com.lannevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.facebook.react.ReactRootView;
import com.facebook.soloader.SoLoader;
import com.google.android.material.navigation.NavigationBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.ThreadPoolExecutor;

import servidor.ServidorStub;

/**
 * O start: roda o app no Robolectric como o Android rodaria num telefone. Sobe o servidor de
 * stubs/server numa porta livre e aponta o app para ele, cria a atividade LAUNCHER do manifesto,
 * roda o looper principal (posts atrasados e AsyncTasks) ate a tela parar, segue cada
 * startActivity e entrega os passos do usuario lidos de -Dsteps=ARQUIVO. Depois de cada passo
 * imprime "[screen] atividade fragmento" e os textos visiveis, e grava target/screens/NN.png.
 * Nao e um teste: mvn -q test -Pstart [-Dsteps=ARQUIVO]
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationSemJs.class, qualifiers = "w411dp-h914dp-port-420dpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppLauncher {

    // tempo simulado que um passo pode avancar em posts atrasados
    private static final long LIMITE_SIMULADO_MS = 10_000;
    // tempo real maximo de espera de um passo
    private static final long LIMITE_REAL_MS = 60_000;
    // sem trabalho por este tempo real, a tela esta parada
    private static final long QUIETO_MS = 300;

    /** Uma atividade viva, na ordem da pilha. */
    private static class Tela {
        /**
         * Drives this activity's lifecycle; atividade() returns the instance it built.
         */
        ActivityController<? extends Activity> controle;
        /**
         * The starting intent, passed back as the request intent when a result is delivered to the
         * parent in trazerDeVolta.
         */
        Intent intent;
        /**
         * A non-negative value means the caller waits for a result; abrirApp passes -1.
         */
        int requestCode;
        /**
         * Set after setup succeeds and cleared on pause, so pause runs only on a resumed activity.
         */
        boolean retomada;
        /**
         * Set after stop and cleared by restart; destruir also sets it, so a later teardown path
         * skips stop.
         */
        boolean parada;

        Activity atividade() {
            return controle.get();
        }
    }

    /**
     * Ordered bottom to top; the last element is the screen that steps act on and that is printed.
     */
    private final List<Tela> pilha = new ArrayList<>();
    // a sombra de qualquer atividade da acesso aos pedidos de startActivity
    private Activity ultimaCriada;
    /**
     * Incremented before each PNG is written, so files are numbered 01, 02 and so on, and a failed
     * drawing still uses up its number.
     */
    private int numeroTela;
    // o ultimo startActivityForResult dirigido a outro app, ainda sem resposta
    private ShadowActivity.IntentForResult pedidoExterno;
    /**
     * Toast and notification counts already printed, so that only newer ones are reported after
     * each step.
     */
    private int toastsVistos;
    private int notificacoesVistas;
    // endereco que cada WebView ja terminou de carregar
    private final java.util.Map<android.webkit.WebView, String> paginas = new java.util.WeakHashMap<>();
    // servicos iniciados por startService que ainda nao pararam (stopSelf)
    private final List<org.robolectric.android.controller.ServiceController<? extends android.app.Service>> servicos = new ArrayList<>();
    // endereco do servidor de substituicao, cujas paginas o start le para mostrar
    private static String base;

    /**
     * Ordering matters here: the server and its property are set before abrirApp creates the app,
     * and the device values and SoLoader test mode are set before any app code runs. After the
     * launcher opens, the session settles, delivers the push token, settles again and prints the
     * first screen. Only then are the steps replayed, one per non-comment line.
     */
    @Test
    public void iniciar() throws Exception {
        ServidorStub servidor = new ServidorStub(ServidorStub.pastaPadrao());
        servidor.iniciar();
        base = servidor.getBase();
        // Set before the application's activities start, so code that reads this property sees the
        // stub server's address.
        System.setProperty("cassi.configurador", servidor.getBase() + "configurador/");
        System.out.println("[start] servidor " + servidor.getBase() + " dados " + ServidorStub.pastaPadrao().getAbsolutePath());
        aparelhoReal();
        SoLoader.setInTestMode();
        // como no aparelho, um erro numa thread do app aparece (la derrubaria o app)
        Thread.UncaughtExceptionHandler tratadorAnterior = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces the default handler so an exception on an app thread is printed instead of
        // ending the session; the previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.println("[erro] na thread " + thread.getName());
            e.printStackTrace(System.out);
        });
        // Created up front because mostrarTela writes PNGs here without creating the folder.
        new File("target/screens").mkdirs();
        try {
            abrirApp();
            esperar();
            // numa instalacao nova, o servico de push entrega o token ao app ja iniciado
            ShadowFirebaseMessaging.entregaTokenNovo(RuntimeEnvironment.getApplication());
            esperar();
            mostrarTela();
            String passos = System.getProperty("steps");
            if (passos != null && !passos.isEmpty()) {
                for (String linha : Files.readAllLines(new File(passos).toPath(), StandardCharsets.UTF_8)) {
                    linha = linha.trim();
                    // Blank and # lines are skipped entirely: no step is logged and no screen is
                    // printed for them.
                    if (linha.isEmpty() || linha.startsWith("#")) {
                        continue;
                    }
                    System.out.println("[step] " + linha);
                    // A failing step is printed, and the loop still waits and prints the screen,
                    // so later steps see whatever state the failure left.
                    try {
                        executar(linha);
                    } catch (Throwable e) {
                        erro(e);
                    }
                    esperar();
                    mostrarTela();
                }
            }
        } finally {
            // Runs even when abrirApp throws (for example, with no launcher activity), so the
            // handler, the property and the server are always restored.
            Thread.setDefaultUncaughtExceptionHandler(tratadorAnterior);
            System.clearProperty("cassi.configurador");
            servidor.parar();
        }
    }

    // Valores de Build de um Pixel 8 com Android 15 (aparelho de usuario, nao emulador)
    private static void aparelhoReal() {
        // Fills the Build fields with one consistent user build (type user, tags release-keys)
        // instead of Robolectric's defaults; the fingerprint string is kept as written.
        ShadowBuild.setFingerprint("google/shiba/shiba:15/AP4A.250105.002/12701944:user/release-keys");
        ShadowBuild.setModel("Pixel 8");
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setBrand("google");
        ShadowBuild.setDevice("shiba");
        ShadowBuild.setProduct("shiba");
        ShadowBuild.setHardware("shiba");
        ShadowBuild.setBoard("shiba");
        ShadowBuild.setId("AP4A.250105.002");
        ShadowBuild.setTags("release-keys");
        ShadowBuild.setType("user");
        ShadowBuild.setSerial("unknown");
        // o relogio do aparelho (que as datas do framework leem) marca hoje, como o do app
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    // ---- passos ----

    private void executar(String linha) throws Exception {
        // Splits only at the first whitespace, so "type email a b" gives the command "type" and
        // the argument "email a b"; the command is case-insensitive, but the argument keeps its
        // case.
        String[] partes = linha.split("\\s+", 2);
        String comando = partes[0].toLowerCase(Locale.ROOT);
        String argumento = partes.length > 1 ? partes[1].trim() : "";
        switch (comando) {
            case "click":
                clicar(argumento);
                break;
            case "type": {
                // o campo pelo nome do id ou pelo texto visivel entre aspas (um rotulo ou dica)
                int fim = argumento.startsWith("\"") ? argumento.indexOf('"', 1) + 1 : 0;
                String[] idTexto = fim > 0 ? new String[]{argumento.substring(0, fim), argumento.substring(fim).trim()}
                        : argumento.split("\\s+", 2);
                View v = fim > 0 ? acharPorTexto(idTexto[0].substring(1, fim - 1)) : acharPorId(idTexto[0]);
                // A disabled field is left untouched, and the step still counts as done.
                if (!v.isEnabled()) {
                    System.out.println("[start] o campo esta desabilitado; nada foi digitado");
                    break;
                }
                // Focus comes first so focus listeners run before the text changes. setText
                // replaces the whole content, a missing value clears it, and a view that is not a
                // TextView throws and is reported as a step error.
                v.requestFocus();
                ((TextView) v).setText(idTexto.length > 1 ? idTexto[1] : "");
                break;
            }
            case "back":
                voltar();
                break;
            case "swipe": {
                // o dedo arrasta a pagina para o lado: a proxima pagina do ViewPager
                ViewPager paginas = (ViewPager) acharPorId(argumento);
                // With no adapter, or already on the last page, nothing changes. Example: with 3
                // pages and current item 2, 2 + 1 >= 3, so the step stops here.
                if (paginas.getAdapter() == null || paginas.getCurrentItem() + 1 >= paginas.getAdapter().getCount()) {
                    System.out.println("[start] nao ha proxima pagina");
                    break;
                }
                // Uses no smooth scroll, so the page changes at once without depending on
                // animation frames.
                paginas.setCurrentItem(paginas.getCurrentItem() + 1, false);
                break;
            }
            case "wait":
                // The argument is a number of simulated milliseconds; a non-numeric value throws
                // and is reported as a step error.
                aguardar(Long.parseLong(argumento));
                break;
            case "menu":
                menu(argumento);
                break;
            case "pick":
                escolherArquivo(new File(argumento));
                break;
            case "restart":
                // fecharTudo also drains the pending start requests, so activities that the old
                // stack started while closing are not opened on top of the fresh launcher.
                fecharTudo();
                abrirApp();
                break;
            default:
                throw new IllegalArgumentException("passo desconhecido: " + linha);
        }
    }

    // O app que recebeu o pedido (galeria, camera, arquivos) devolve o arquivo escolhido: a camera
    // grava a foto no endereco pedido (EXTRA_OUTPUT), os outros devolvem o endereco do arquivo.
    private void escolherArquivo(File arquivo) throws Exception {
        // Only one outside request is kept: a newer request replaces an unanswered older one.
        if (pedidoExterno == null) {
            System.out.println("[start] nenhum pedido a outro app espera resposta");
            return;
        }
        Intent pedido = pedidoExterno.intent;
        Intent resposta = new Intent();
        // When the request carries EXTRA_OUTPUT, the file bytes are copied to that Uri and the
        // reply has no data. Otherwise the reply's data is the file's absolute file Uri.
        android.net.Uri saida = pedido.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (saida != null) {
            try (java.io.OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(saida)) {
                Files.copy(arquivo.toPath(), out);
            }
        } else {
            resposta.setData(android.net.Uri.fromFile(arquivo.getAbsoluteFile()));
        }
        // Cleared before the reply is delivered, so a second pick without a new request only
        // prints a message.
        pedidoExterno = null;
        // The original request intent is passed so the reply can be matched to the request code it
        // was started with.
        rodar(() -> shadowOf(topo()).receiveResult(pedido, Activity.RESULT_OK, resposta));
    }

    private void clicar(String argumento) {
        View alvo;
        // Quoted arguments are matched against visible text; a lone quote character fails the
        // length check and is treated as an id name.
        if (argumento.startsWith("\"") && argumento.endsWith("\"") && argumento.length() >= 2) {
            alvo = acharPorTexto(argumento.substring(1, argumento.length() - 1));
        } else {
            alvo = acharPorId(argumento);
        }
        if (!alvo.isEnabled()) {
            System.out.println("[start] a view esta desabilitada; o clique nao faz nada");
            return;
        }
        // sobe ate a view que trata o clique, ou o item de lista
        for (View v = alvo; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners() || v.isClickable()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> lista = (AdapterView<?>) v.getParent();
                int posicao = lista.getPositionForView(v);
                lista.performItemClick(v, posicao, lista.getItemIdAtPosition(posicao));
                return;
            }
        }
        // Reached only when no ancestor qualifies; the target itself gets the click.
        alvo.performClick();
    }

    private void voltar() {
        // A dialog of the top activity takes the back press first, as it sits above the activity
        // window.
        Dialog dialogo = dialogoAberto();
        if (dialogo != null) {
            dialogo.onBackPressed();
            return;
        }
        Activity atividade = topo();
        // A ComponentActivity goes through its dispatcher so registered back callbacks run. Any
        // finish() it triggers is applied later by seguirAtividades during esperar.
        if (atividade instanceof ComponentActivity) {
            ((ComponentActivity) atividade).getOnBackPressedDispatcher().onBackPressed();
        } else {
            atividade.onBackPressed();
        }
    }

    private void menu(String nome) {
        if (nome.startsWith("\"") && nome.endsWith("\"") && nome.length() >= 2) {
            // o item pelo titulo (um item sem id), como click "<texto>" faz com as views
            Menu opcoes = shadowOf(topo()).getOptionsMenu();
            // A null options menu skips the loop and falls through to the message below.
            for (int i = 0; opcoes != null && i < opcoes.size(); i++) {
                if (nome.substring(1, nome.length() - 1).contentEquals(opcoes.getItem(i).getTitle())) {
                    // Sends the item through the options-panel feature, which is the path that
                    // reaches onOptionsItemSelected.
                    topo().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, opcoes.getItem(i));
                    return;
                }
            }
            System.out.println("[start] nenhum item de menu com o titulo " + nome);
            return;
        }
        int id = idPorNome(nome);
        Activity atividade = topo();
        // A shown navigation bar whose menu contains the id is preferred, and selecting the id
        // there runs its selection listener as a tap would.
        for (View raiz : janelas()) {
            NavigationBarView barra = acharBarra(raiz, id);
            if (barra != null) {
                barra.setSelectedItemId(id);
                return;
            }
        }
        // Otherwise Robolectric clicks the options-menu item; false means nothing handled it,
        // which is printed rather than thrown.
        if (!shadowOf(atividade).clickMenuItem(id)) {
            System.out.println("[start] o item de menu " + nome + " nao foi tratado");
        }
    }

    /**
     * Depth-first search that skips hidden subtrees entirely and returns the first shown
     * NavigationBarView whose menu has the item.
     */
    private static NavigationBarView acharBarra(View v, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof NavigationBarView && ((NavigationBarView) v).getMenu().findItem(id) != null) {
            return (NavigationBarView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) v;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                NavigationBarView achada = acharBarra(grupo.getChildAt(i), id);
                if (achada != null) {
                    return achada;
                }
            }
        }
        return null;
    }

    // Avanca o relogio em pedacos, deixando o trabalho em segundo plano terminar entre eles.
    private void aguardar(long ms) {
        // Example: aguardar(250) advances the clock 100, 100 and then 50 simulated ms. After each
        // slice it drains background work and follows activity changes, all within 60 s of real
        // time.
        long fim = SystemClock.uptimeMillis() + ms;
        long limiteReal = System.currentTimeMillis() + LIMITE_REAL_MS;
        while (SystemClock.uptimeMillis() < fim && System.currentTimeMillis() < limiteReal) {
            // The final slice is shortened so the clock stops exactly at fim.
            long passo = Math.min(100, fim - SystemClock.uptimeMillis());
            rodar(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(passo)));
            // While background work is busy, real time passes in 10 ms sleeps and the looper runs
            // due tasks without moving the clock, so results posted back are handled before the
            // next slice.
            while (segundoPlanoOcupado() && System.currentTimeMillis() < limiteReal) {
                dormir(10);
                rodar(() -> shadowOf(Looper.getMainLooper()).idle());
            }
            seguirAtividades();
        }
    }

    // ---- ciclo de vida: abrir, seguir e fechar atividades ----

    private void abrirApp() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolves only within the app's own package. Without a MAIN/LAUNCHER entry the exception
        // leaves iniciar through its finally block and ends the session.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        if (info == null) {
            throw new IllegalStateException("o manifesto nao tem atividade MAIN/LAUNCHER");
        }
        // Marked as a new task as a home screen would do. -1 means no result is expected.
        launcher.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        iniciarAtividade(launcher, -1);
    }

    @SuppressWarnings("unchecked")
    private void iniciarAtividade(Intent intent, int requestCode) {
        Context app = RuntimeEnvironment.getApplication();
        // An explicit component wins. An implicit intent is accepted only when it resolves to an
        // activity of this app's package; anything else is treated as going outside the app.
        String nome = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (nome == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            nome = info != null && app.getPackageName().equals(info.activityInfo.packageName) ? info.activityInfo.name : null;
        }
        Class<? extends Activity> classe = null;
        try {
            // A class missing from the classpath leaves classe null, which is handled like an
            // outside intent.
            classe = nome == null ? null : (Class<? extends Activity>) Class.forName(nome);
        } catch (ClassNotFoundException e) {
            // fica null
        }
        if (classe == null) {
            // An outside request is parked for pick only when a result is expected, a screen
            // exists to receive it, and it is not the permission-request action; every other
            // outside intent is just logged.
            if (requestCode >= 0 && !pilha.isEmpty() && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                // outro app (galeria, camera, arquivos) responderia: o passo pick faz a resposta
                pedidoExterno = new ShadowActivity.IntentForResult(intent, requestCode, null);
                System.out.println("[start] pedido a outro app (responda com pick <arquivo>): " + intent);
                return;
            }
            System.out.println("[start] intent para fora do app (ignorada): " + intent);
            return;
        }
        System.out.println("[start] -> " + classe.getName());
        // CLEAR_TASK empties the whole stack first. CLEAR_TOP pops down through the lowest
        // instance of the same class, so that instance is replaced too. Example: for [A, B, C] and
        // a start of B, i is 1, C and then B are destroyed, and a new B goes on top of A. If the
        // class is not on the stack, i is -1 and nothing is popped.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            fecharTudo();
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int i = indiceDe(classe);
            while (i >= 0 && pilha.size() > i) {
                destruir(pilha.remove(pilha.size() - 1));
            }
        }
        // Android's order is kept: the old top is paused before the new activity is created, and
        // is stopped with its state saved only after the new one is set up.
        Tela anterior = pilha.isEmpty() ? null : pilha.get(pilha.size() - 1);
        if (anterior != null && anterior.retomada) {
            rodar(() -> anterior.controle.pause());
            anterior.retomada = false;
        }
        Tela nova = new Tela();
        nova.intent = intent;
        nova.requestCode = requestCode;
        nova.controle = Robolectric.buildActivity(classe, intent);
        // Remembered so pedidosPendentes can read the started-for-result queue through this
        // activity's shadow.
        ultimaCriada = nova.atividade();
        // Pushed before setup, so an activity whose setup throws stays on the stack not resumed,
        // and later finish or destroy checks still see it.
        pilha.add(nova);
        try {
            // setup runs create, start, postCreate, resume and visible in one call.
            nova.controle.setup();
            nova.retomada = true;
        } catch (Throwable e) {
            erro(e);
        }
        // Skipped when the previous screen is already stopped, so stop never runs twice.
        if (anterior != null && !anterior.parada) {
            rodar(() -> anterior.controle.saveInstanceState(new android.os.Bundle()).stop());
            anterior.parada = true;
        }
    }

    // Como o sistema: cria o servico pedido e lhe entrega o pedido (onStartCommand)
    @SuppressWarnings("unchecked")
    private void iniciarServico(Intent intent) {
        try {
            // Needs an explicit component. An intent without one throws here and is only printed.
            Class<? extends android.app.Service> classe = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            System.out.println("[start] servico " + classe.getName());
            // The start id is the new list size. Example: the first tracked service gets start id
            // 1. The controller stays tracked until the service stops itself.
            servicos.add(Robolectric.buildService(classe, intent).create().startCommand(0, servicos.size() + 1));
        } catch (Throwable e) {
            erro(e);
        }
    }

    private int indiceDe(Class<?> classe) {
        for (int i = 0; i < pilha.size(); i++) {
            // Compares exact classes, so a subclass does not match, and the lowest match in the
            // stack wins.
            if (pilha.get(i).atividade().getClass() == classe) {
                return i;
            }
        }
        return -1;
    }

    // Cria as atividades pedidas por startActivity e destroi as que chamaram finish().
    private void seguirAtividades() {
        // Each round starts requested activities and services, destroys self-stopped services and
        // finished activities, then runs the looper, which may queue more changes. The loop
        // returns on the first round with no change, and activities that keep starting each other
        // stop after 20 rounds.
        for (int voltas = 0; voltas < 20; voltas++) {
            boolean mudou = false;
            for (ShadowActivity.IntentForResult pedido : pedidosPendentes()) {
                iniciarAtividade(pedido.intent, pedido.requestCode);
                mudou = true;
            }
            // The update clause sets mudou after each service is started.
            for (Intent servico; (servico = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; mudou = true) {
                iniciarServico(servico);
            }
            // Iterates backwards so remove(i) does not shift entries not yet visited.
            for (int i = servicos.size() - 1; i >= 0; i--) {
                if (shadowOf(servicos.get(i).get()).isStoppedBySelf()) {
                    rodar(servicos.remove(i)::destroy);
                }
            }
            for (int i = pilha.size() - 1; i >= 0; i--) {
                Tela tela = pilha.get(i);
                if (tela.atividade().isFinishing() || tela.atividade().isDestroyed()) {
                    // Only removal of the top brings the next screen back; a finished activity
                    // lower in the stack is destroyed silently.
                    boolean eraTopo = i == pilha.size() - 1;
                    pilha.remove(i);
                    destruir(tela);
                    if (eraTopo && !pilha.isEmpty()) {
                        trazerDeVolta(pilha.get(pilha.size() - 1), tela);
                    }
                    mudou = true;
                }
            }
            if (!mudou) {
                return;
            }
            // Runs tasks that the changes posted, so the next round can see their effects.
            rodar(() -> shadowOf(Looper.getMainLooper()).idle());
        }
    }

    // Pedidos de startActivity ainda nao atendidos, na ordem em que foram feitos. A instrumentacao
    // guarda cada pedido em duas listas (com e sem requestCode), as duas do ultimo para o primeiro.
    private List<ShadowActivity.IntentForResult> pedidosPendentes() {
        // The queue yields the newest request first, and inserting at index 0 restores request
        // order. Example: requests X then Y are popped as Y, X and stored as [X, Y].
        List<ShadowActivity.IntentForResult> pedidos = new ArrayList<>();
        if (ultimaCriada != null) {
            ShadowActivity.IntentForResult pedido;
            while ((pedido = shadowOf(ultimaCriada).getNextStartedActivityForResult()) != null) {
                pedidos.add(0, pedido);
            }
        }
        // Drains the application-level list, which holds the same requests, so they are not
        // reported again later.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // a mesma lista, sem requestCode
        }
        return pedidos;
    }

    private void trazerDeVolta(Tela tela, Tela filha) {
        // The result goes first, then restart if stopped, then resume, so the screen gets
        // onActivityResult before onResume, as on a device. Result code and data are read from the
        // finished child's shadow.
        if (filha.requestCode >= 0) {
            ShadowActivity sombra = shadowOf(filha.atividade());
            rodar(() -> shadowOf(tela.atividade()).receiveResult(filha.intent, sombra.getResultCode(), sombra.getResultIntent()));
        }
        if (tela.parada) {
            rodar(() -> tela.controle.restart());
            tela.parada = false;
        }
        if (!tela.retomada) {
            rodar(() -> tela.controle.resume().topActivityResumed(true));
            tela.retomada = true;
        }
    }

    private void destruir(Tela tela) {
        // A destroyed activity is skipped; otherwise pause and stop run only when its flags say
        // they are still due.
        if (tela.atividade().isDestroyed()) {
            return;
        }
        if (tela.retomada) {
            rodar(() -> tela.controle.pause());
        }
        if (!tela.parada) {
            rodar(() -> tela.controle.stop());
        }
        rodar(() -> tela.controle.destroy());
        // Flags left as stopped and not resumed, so a repeated destruir does nothing further.
        tela.retomada = false;
        tela.parada = true;
    }

    private void fecharTudo() {
        while (!pilha.isEmpty()) {
            Tela tela = pilha.remove(pilha.size() - 1);
            // finish() first, so isFinishing is true while the activity tears down.
            if (!tela.atividade().isFinishing()) {
                tela.atividade().finish();
            }
            destruir(tela);
        }
        // Drops starts requested during teardown so they do not reopen screens.
        pedidosPendentes();
    }

    // ---- espera ate a tela parar ----

    private void esperar() {
        // Each pass runs due main-thread tasks, follows activity changes and completes new WebView
        // loads. A busy pass (background work, pending main tasks or a changed stack) sleeps 10 ms
        // and resets the quiet timer. When only delayed tasks remain, simulated time advances
        // toward them. The method returns after 300 ms of real time with only quiet passes.
        long limiteReal = System.currentTimeMillis() + LIMITE_REAL_MS;
        long simulado = 0;
        long quietoDesde = -1;
        while (System.currentTimeMillis() < limiteReal) {
            rodar(() -> shadowOf(Looper.getMainLooper()).idle());
            int tamanho = pilha.size();
            seguirAtividades();
            rodar(() -> janelas().forEach(this::terminarPaginas));
            if (segundoPlanoOcupado() || !shadowOf(Looper.getMainLooper()).isIdle() || tamanho != pilha.size()) {
                quietoDesde = -1;
                dormir(10);
                continue;
            }
            // The next delayed task's time on the uptime clock; a zero duration means none is
            // queued.
            Duration proxima = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            if (!proxima.isZero() && simulado < LIMITE_SIMULADO_MS) {
                // Example: a task due 30 ms ahead still advances 100 ms, one due 2500 ms ahead
                // advances 2500 ms, and after 10,000 simulated ms per call, delayed tasks are no
                // longer reached.
                long passo = Math.max(100, proxima.toMillis() - SystemClock.uptimeMillis());
                passo = Math.min(passo, LIMITE_SIMULADO_MS - simulado);
                simulado += passo;
                // Copied into a final local for the lambda.
                long finalPasso = passo;
                rodar(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(finalPasso)));
                quietoDesde = -1;
                continue;
            }
            // nada no looper: espera um pouco por respostas de outras threads
            if (quietoDesde < 0) {
                quietoDesde = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietoDesde >= QUIETO_MS) {
                return;
            }
            dormir(20);
        }
        // After 60 s of real time the wait ends anyway, and the caller prints the screen as it is.
        System.out.println("[start] a tela nao parou em " + LIMITE_REAL_MS + " ms");
    }

    // O WebView do Robolectric nao carrega nada: cada endereco novo termina de carregar, como o do aparelho avisaria o seu cliente
    private void terminarPaginas(View v) {
        if (v instanceof android.webkit.WebView) {
            android.webkit.WebView web = (android.webkit.WebView) v;
            String url = shadowOf(web).getLastLoadedUrl();
            android.webkit.WebViewClient cliente = shadowOf(web).getWebViewClient();
            // put returns the address stored before, so the callbacks fire once per new address
            // per WebView, not on every pass.
            if (url != null && cliente != null && !url.equals(paginas.put(web, url))) {
                // Started and then finished immediately, with no favicon.
                cliente.onPageStarted(web, url, null);
                cliente.onPageFinished(web, url);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                terminarPaginas(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    // AsyncTask (serial ou paralelo) roda no THREAD_POOL_EXECUTOR; um servico trabalha ate parar
    private boolean segundoPlanoOcupado() {
        // Busy while any AsyncTask runs or waits in the pool queue, or while any tracked service
        // has not stopped itself. A service that never calls stopSelf keeps the wait going until
        // the real-time limit.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                || servicos.stream().anyMatch(s -> !shadowOf(s.get()).isStoppedBySelf());
    }

    // ---- tela: textos e imagem ----

    private void mostrarTela() {
        // Only the latest toast text is printed. Example: when the count goes from 2 to 4, only
        // the fourth toast appears.
        if (ShadowToast.shownToastCount() > toastsVistos) {
            toastsVistos = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        // as the status bar shows them: the notifications posted since the last step
        List<android.app.Notification> notificacoes = shadowOf((android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Prints only notifications past the count already seen. min keeps subList valid when the
        // list has shrunk: with 3 seen and 2 left, subList(2, 2) is empty.
        for (android.app.Notification n : notificacoes.subList(Math.min(notificacoesVistas, notificacoes.size()), notificacoes.size())) {
            System.out.println("[notification] " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + ": " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
        notificacoesVistas = notificacoes.size();
        // An empty stack prints "- -" and writes no PNG.
        if (pilha.isEmpty()) {
            System.out.println("[screen] - -");
            return;
        }
        Activity atividade = topo();
        Fragment fragmento = atividade instanceof FragmentActivity
                ? fragmentoTopo(((FragmentActivity) atividade).getSupportFragmentManager()) : null;
        System.out.println("[screen] " + atividade.getClass().getName() + " "
                + (fragmento == null ? "-" : fragmento.getClass().getName()));
        // Computed once so the printed texts and the PNG describe the same windows.
        List<View> janelas = janelas();
        for (View raiz : janelas) {
            textos(raiz, false);
        }
        try {
            // Pre-increment makes the first file 01.png.
            File arquivo = new File("target/screens", String.format(Locale.ROOT, "%02d.png", ++numeroTela));
            desenhar(janelas, arquivo);
            System.out.println("[png] " + arquivo.getPath());
        } catch (Throwable e) {
            erro(e);
        }
    }

    private static Fragment fragmentoTopo(FragmentManager fm) {
        // Uses the primary navigation fragment if it is visible. Otherwise it takes the last-added
        // visible fragment that is not a dialog. It then recurses into that fragment's children so
        // the deepest visible fragment is returned, for example the current screen inside a
        // navigation host.
        Fragment topo = fm.getPrimaryNavigationFragment();
        if (topo == null || !topo.isVisible()) {
            topo = null;
            List<Fragment> fragmentos = fm.getFragments();
            for (int i = fragmentos.size() - 1; i >= 0; i--) {
                Fragment f = fragmentos.get(i);
                if (f.isVisible() && !(f instanceof DialogFragment)) {
                    topo = f;
                    break;
                }
            }
        }
        if (topo == null) {
            return null;
        }
        Fragment filho = fragmentoTopo(topo.getChildFragmentManager());
        return filho != null ? filho : topo;
    }

    // o WebView do Robolectric nao baixa nada: a pagina do servidor de substituicao e lida aqui, como o
    // aparelho a mostraria; outro endereco (ou uma pagina de erro, ou o que nao e HTML) aparece como endereco
    private static String html(String url) {
        // base is set in iniciar. A null address, or one outside the stub server, is returned
        // unchanged and printed as text.
        if (url == null || !url.startsWith(base)) {
            return url;
        }
        try {
            java.net.URLConnection conexao = new java.net.URL(url).openConnection();
            try (java.io.InputStream in = conexao.getInputStream()) {
                // A missing content type becomes "null" and is treated as not HTML. An HTTP error
                // makes getInputStream throw, so the address is returned instead.
                return String.valueOf(conexao.getContentType()).startsWith("text/html") ? new String(in.readAllBytes(), StandardCharsets.UTF_8) : url;
            }
        } catch (java.io.IOException e) {
            return url;
        }
    }

    private static void textos(View v, boolean dentroDeRolagem) {
        // Prints the module name, then the props sorted by key. Example: a 1000-character value
        // prints its first 400 characters followed by "... (1000 caracteres)".
        if (v instanceof ReactRootView && v.isShown()) {
            // tela React Native: sem motor JS, mostra o componente e as props que o app lhe deu
            ReactRootView rn = (ReactRootView) v;
            System.out.println("[rn] " + rn.getJSModuleName());
            Bundle props = rn.getAppProperties();
            for (String chave : props == null ? new TreeSet<String>() : new TreeSet<>(props.keySet())) {
                String valor = String.valueOf(props.get(chave));
                System.out.println("[rn] " + chave + " = " + (valor.length() > 400
                        ? valor.substring(0, 400) + "... (" + valor.length() + " caracteres)" : valor));
            }
        }
        // pagina HTML carregada pelo app (o WebView daqui nao se mede): o seu texto, uma linha por
        // bloco, se a area de quem o contem aparece
        if (v instanceof WebView && v.getVisibility() == View.VISIBLE && v.getParent() instanceof View
                && (dentroDeRolagem || ((View) v.getParent()).getGlobalVisibleRect(new Rect()))) {
            // Data passed to loadDataWithBaseURL takes priority over the last loaded address.
            org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL pagina = shadowOf((WebView) v).getLastLoadDataWithBaseURL();
            String html = pagina != null ? pagina.data : html(shadowOf((WebView) v).getLastLoadedUrl());
            // HTML is converted to plain text and split at line breaks, and blank lines are
            // dropped.
            for (String linha : html == null ? new String[0] : android.text.Html.fromHtml(html, android.text.Html.FROM_HTML_MODE_LEGACY).toString().split("\n")) {
                if (!linha.trim().isEmpty()) {
                    System.out.println(linha.trim());
                }
            }
        }
        // Placed after the WebView check, so a WebView of zero size still prints its page, while
        // hidden or zero-size views stop the descent here.
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0) {
            return;
        }
        // fora da rolagem, so o que esta na area visivel (paginas de ViewPager fora da tela ficam de fora)
        if (!dentroDeRolagem && !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Falls back to the hint when the text is empty; newlines become spaces so each view
        // prints on one line.
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence texto = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (texto != null && texto.toString().trim().length() > 0) {
                System.out.println(texto.toString().trim().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            // Once inside a scroll container, every descendant skips the visible-area check, so
            // content scrolled off screen is still printed.
            boolean rolagem = dentroDeRolagem || v instanceof ScrollView || v instanceof NestedScrollView
                    || v instanceof HorizontalScrollView;
            ViewGroup grupo = (ViewGroup) v;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                textos(grupo.getChildAt(i), rolagem);
            }
        }
    }

    // A janela da atividade e, por cima, os dialogos e popups dela.
    private static void desenhar(List<View> janelas, File arquivo) throws Exception {
        // The activity window is first and sets the image size. max(1, ...) keeps the bitmap at
        // least 1×1 before layout. The canvas starts white.
        View fundo = janelas.get(0);
        int largura = Math.max(1, fundo.getWidth());
        int altura = Math.max(1, fundo.getHeight());
        Bitmap imagem = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imagem);
        canvas.drawColor(0xFFFFFFFF);
        for (View raiz : janelas) {
            if (raiz.getWidth() == 0 || raiz.getHeight() == 0) {
                continue;
            }
            int x = 0;
            int y = 0;
            // Only windows after the first are placed; the activity window is drawn at the origin.
            if (raiz != fundo && raiz.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) raiz.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    // Dims everything drawn so far. Example: dimAmount 0.6 gives alpha round(153)
                    // in the top byte, a black wash at 153 over the lower windows.
                    canvas.drawColor(Math.round(lp.dimAmount * 255) << 24);
                }
                int horizontal = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                int vertical = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                // Example: a 800 px dialog centred in a 1080 px image is drawn at x = 140. Gravity
                // that is neither centre nor right and bottom falls back to the window's own x and
                // y offsets.
                x = horizontal == Gravity.CENTER_HORIZONTAL ? (largura - raiz.getWidth()) / 2
                        : horizontal == Gravity.RIGHT ? largura - raiz.getWidth() : lp.x;
                y = vertical == Gravity.CENTER_VERTICAL ? (altura - raiz.getHeight()) / 2
                        : vertical == Gravity.BOTTOM ? altura - raiz.getHeight() : lp.y;
            }
            // save and restore keep one window's translation from shifting the next one.
            canvas.save();
            canvas.translate(x, y);
            raiz.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
    }

    // ---- procurar views ----

    private Activity topo() {
        // Makes a step that needs a screen fail with a readable message once the app has closed.
        if (pilha.isEmpty()) {
            throw new IllegalStateException("o app esta fechado (nenhuma atividade aberta)");
        }
        return pilha.get(pilha.size() - 1).atividade();
    }

    // Janelas visiveis da atividade do topo, de baixo para cima.
    private List<View> janelas() {
        List<View> janelas = new ArrayList<>();
        if (pilha.isEmpty()) {
            return janelas;
        }
        Activity atividade = topo();
        janelas.add(atividade.getWindow().getDecorView());
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String nome : global.getViewRootNames()) {
            View raiz = global.getRootView(nome);
            if (raiz != null && raiz != atividade.getWindow().getDecorView() && raiz.isShown()
                    && atividadeDe(raiz.getContext()) == atividade) {
                janelas.add(raiz);
            }
        }
        return janelas;
    }

    private static Activity atividadeDe(Context contexto) {
        // Follows base contexts through wrappers until an Activity appears; a chain that ends in a
        // non-wrapper context yields null.
        while (contexto instanceof ContextWrapper) {
            if (contexto instanceof Activity) {
                return (Activity) contexto;
            }
            contexto = ((ContextWrapper) contexto).getBaseContext();
        }
        return null;
    }

    private Dialog dialogoAberto() {
        List<Dialog> dialogos = ShadowDialog.getShownDialogs();
        // Newest first, so the dialog opened last wins. The empty-stack check precedes topo() so
        // that call cannot throw.
        for (int i = dialogos.size() - 1; i >= 0; i--) {
            Dialog d = dialogos.get(i);
            if (d.isShowing() && !pilha.isEmpty() && atividadeDe(d.getContext()) == topo()) {
                return d;
            }
        }
        return null;
    }

    private int idPorNome(String nome) {
        Context app = RuntimeEnvironment.getApplication();
        String pacote = app.getPackageName();
        // "pkg:name" picks another package. Example: android:list looks up id list in package
        // android. A colon at index 0 is not a separator.
        int doisPontos = nome.indexOf(':');
        if (doisPontos > 0) {
            pacote = nome.substring(0, doisPontos);
            nome = nome.substring(doisPontos + 1);
        }
        int id = app.getResources().getIdentifier(nome, "id", pacote);
        // getIdentifier returns 0 for an unknown name, so a caller never receives id 0.
        if (id == 0) {
            throw new IllegalArgumentException("id desconhecido: " + nome);
        }
        return id;
    }

    // Dialogos primeiro (estao por cima), depois a janela da atividade.
    private View acharPorId(String nome) {
        int id = idPorNome(nome);
        List<View> janelas = janelas();
        // Searches from the topmost window down and returns the first match in depth-first order.
        for (int i = janelas.size() - 1; i >= 0; i--) {
            View v = acharVisivel(janelas.get(i), id, null);
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("nenhuma view visivel com id " + nome);
    }

    private View acharPorTexto(String texto) {
        List<View> janelas = janelas();
        for (int i = janelas.size() - 1; i >= 0; i--) {
            View v = acharVisivel(janelas.get(i), 0, texto);
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("nenhuma view visivel com o texto \"" + texto + "\"");
    }

    private static View acharVisivel(View v, int id, String texto) {
        // INVISIBLE and GONE views hide their whole subtree from the search; size and on-screen
        // position are not checked here.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // An id of 0 means search by text only, which acharPorTexto relies on.
        if (id != 0 && v.getId() == id) {
            return v;
        }
        if (texto != null) {
            // A TextView is matched by its text, any other view by its content description, after
            // trimming and turning newlines into spaces; the comparison is exact and
            // case-sensitive.
            CharSequence proprio = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
            if (proprio != null && proprio.toString().trim().replace('\n', ' ').equals(texto)) {
                return v;
            }
            // um campo de texto com rotulo (TextInputLayout) e achado pela dica que mostra
            if (v instanceof com.google.android.material.textfield.TextInputLayout
                    && ((com.google.android.material.textfield.TextInputLayout) v).getEditText() != null
                    && texto.equals(String.valueOf(((com.google.android.material.textfield.TextInputLayout) v).getHint()))) {
                // Returns the inner edit text rather than the layout, so typing into the found
                // view works.
                return ((com.google.android.material.textfield.TextInputLayout) v).getEditText();
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) v;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                View achada = acharVisivel(grupo.getChildAt(i), id, texto);
                if (achada != null) {
                    return achada;
                }
            }
        }
        return null;
    }

    // ---- erros ----

    // Roda no looper principal; um erro do app e impresso e o start segue.
    private static void rodar(Runnable acao) {
        // Catches Throwable, errors included, and runs the action on the calling thread.
        try {
            acao.run();
        } catch (Throwable e) {
            erro(e);
        }
    }

    private static void erro(Throwable e) {
        System.out.println("[erro] " + e);
        e.printStackTrace(System.out);
    }

    private static void dormir(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
