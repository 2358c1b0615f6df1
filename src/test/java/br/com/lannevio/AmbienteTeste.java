package br.com.lannevio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import br.com.lannevio.login.LoginParsedTO;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.CustomizacaoCliente;
import servidor.ServidorStub;

/**
 * Testes que passam pela entrada do app: o servidor de substituição sobre uma cópia dos dados
 * (um arquivo editado), um aparelho real, e a SplashActivity levando ao dashboard como visitante
 * ou como o associado 52998224725 com o login guardado como o app guarda.
 */
public final class AmbienteTeste {

    private AmbienteTeste() {
    }

    /** Sobe o servidor numa cópia dos dados com um arquivo editado e aponta o app para ele. */
    public static ServidorStub iniciaServidor(File pasta, String arquivo, UnaryOperator<String> edicao) throws Exception {
        for (File f : ServidorStub.pastaPadrao().listFiles()) {
            String texto = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            Files.write(new File(pasta, f.getName()).toPath(),
                    (f.getName().equals(arquivo) ? edicao.apply(texto) : texto).getBytes(StandardCharsets.UTF_8));
        }
        // O Robolectric guarda as estáticas das bibliotecas entre os testes; num processo novo o
        // LocalBroadcastManager é o da Application nova (o antigo entregaria o contexto do teste anterior).
        Field instancia = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instancia.setAccessible(true);
        instancia.set(null, null);
        ServidorStub servidor = new ServidorStub(pasta);
        servidor.iniciar();
        System.setProperty("cassi.configurador", servidor.getBase() + "configurador/");
        ShadowBuild.setFingerprint("google/husky/husky:15/AP4A.250105.002/12701944:user/release-keys");
        ShadowBuild.setTags("release-keys");
        return servidor;
    }

    /** Roda o looper principal, as tarefas e os posts atrasados até a condição valer. */
    public static void espera(BooleanSupplier condicao) throws Exception {
        long limite = System.currentTimeMillis() + 20000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) {
                fail("a tela não chegou ao estado esperado");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /**
     * Abre o app pela primeira vez (baixa a configuração) e devolve a intent da tela seguinte à
     * SplashActivity. Com associado, o app é aberto de novo com o login guardado como o app guarda
     * (a chave do acesso como senha), que a SplashActivity revalida no servidor.
     */
    public static Intent entra(Context context, boolean associado) throws Exception {
        return shadowOf(abre(context, associado)).getNextStartedActivity();
    }

    /** A SplashActivity da última abertura, depois de abrir a tela seguinte. */
    public static SplashActivity abre(Context context, boolean associado) throws Exception {
        // um processo novo: nenhuma configuração de outro teste na memória
        CustomizacaoCliente.refreshConfiguracao(context);
        SplashActivity splash = abreSplash();
        if (associado) {
            // as telas abertas pela primeira abertura ficam para trás
            while (shadowOf(splash).getNextStartedActivity() != null) {
                // descartada
            }
            UsuarioTO usuario = new UsuarioTO();
            usuario.setLogin("52998224725");
            usuario.setSenha("7f3a9c21e5b84d06a1c2e9f4b7d05a38");
            GrupoFamiliaTO titular = new GrupoFamiliaTO();
            titular.setJsonRetornoLogin("{\"LOGIN\":\"52998224725\",\"TIPOUSER\":\"titular\"}");
            LoginParsedTO login = new LoginParsedTO();
            login.setUsuarioLogado(usuario);
            login.setGrupoList(Collections.singletonList(titular));
            new UsuarioDAO(context).persisteLogin(login);
            splash = abreSplash();
            // o grupo familiar gravado de novo pela revalidação
            espera(() -> new GrupoFamiliaDAO(context).findLogado() != null);
        }
        return splash;
    }

    private static SplashActivity abreSplash() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        espera(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        return splash.get();
    }
}
