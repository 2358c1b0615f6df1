/*
 * Checks two parts of the facial biometrics flow under Robolectric. Before each test the
 * AppComServidor rule starts the server, logs a member in and stores a configuration. One test
 * clicks through the intro pager until the camera screen is started and opened. The other binds
 * two photo models in AdapterFinalizaFotos and reads each item's frame visibility.
 */
package br.com.lannevio.biometriafacial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.bradebex.cassi.R;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.biometriafacial.finalizafotos.AdapterFinalizaFotos;
import br.com.lannevio.biometriafacial.finalizafotos.FinalizaFotosModel;
import br.com.lannevio.biometriafacial.intro.IntroCadastroBiometricoActivity;
import br.com.lannevio.biometriafacial.tirarfotos.CameraViewActivity;

/** Facial biometrics: the intro pager leads to the camera screen; the review shows the sent photos. */
@RunWith(RobolectricTestRunner.class)
public class BiometriaFacialTest {

    @Rule
    public AppComServidor app = new AppComServidor();

    @Before
    public void setUp() throws Exception {
        app.iniciaServidor();
        app.logaMembro();
        app.guardaConfiguracao();
    }

    @Test
    public void introAvancaAteACamera() throws Exception {
        IntroCadastroBiometricoActivity intro = Robolectric.buildActivity(IntroCadastroBiometricoActivity.class).setup().get();
        ViewPager paginas = intro.findViewById(R.id.vpIntroBiometrico);
        View proximo = intro.findViewById(R.id.btnIntroBiometricoProximo);
        // The first two clicks only page forward, from item 0 to item 2; the third, on the last
        // page, starts the camera screen.
        proximo.performClick();
        proximo.performClick();
        assertEquals(2, paginas.getCurrentItem());

        proximo.performClick();
        // getNextStartedActivity takes the intent off the queue; it is then passed to
        // buildActivity so the camera screen opens with what the intro sent.
        Intent camera = shadowOf(intro).getNextStartedActivity();
        assertEquals(CameraViewActivity.class.getName(), camera.getComponent().getClassName());
        CameraViewActivity tela = Robolectric.buildActivity(CameraViewActivity.class, camera).setup().get();
        assertTrue(!tela.isFinishing());
    }

    @Test
    public void revisaoMarcaAsFotosEnviadas() {
        // A 40x40 bitmap compressed as JPEG at quality 80 gives the bytes both models share.
        Bitmap foto = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        foto.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        ArrayList<FinalizaFotosModel> fotos = new ArrayList<>();
        // Only the boolean differs between the two models: true must show frameImage and false
        // must leave it INVISIBLE.
        fotos.add(new FinalizaFotosModel(jpeg.toByteArray(), true));
        fotos.add(new FinalizaFotosModel(jpeg.toByteArray(), false));
        AdapterFinalizaFotos adapter = new AdapterFinalizaFotos(fotos);
        // Serves only as the parent for inflation; it is never attached to a window.
        FrameLayout pai = new FrameLayout(androidx.test.core.app.ApplicationProvider.getApplicationContext());

        // createViewHolder and bindViewHolder are the public RecyclerView.Adapter entry points, so
        // the adapter's create and bind code runs with view type 0, as a list would call it.
        AdapterFinalizaFotos.MyViewHolder enviada = adapter.createViewHolder(pai, 0);
        adapter.bindViewHolder(enviada, 0);
        AdapterFinalizaFotos.MyViewHolder pendente = adapter.createViewHolder(pai, 0);
        adapter.bindViewHolder(pendente, 1);

        assertEquals(View.VISIBLE, enviada.itemView.findViewById(R.id.frameImage).getVisibility());
        assertEquals(View.INVISIBLE, pendente.itemView.findViewById(R.id.frameImage).getVisibility());
    }
}
