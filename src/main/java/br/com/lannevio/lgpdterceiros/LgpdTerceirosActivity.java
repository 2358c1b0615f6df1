package br.com.lannevio.lgpdterceiros;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.util.widget.HTML5WebView;

import com.bradebex.cassi.R;

import kotlin.Unit;

/**
 * Termos de uso de terceiros (clientes com "utiliza_lgpd_especifico"): a página que
 * termosTerceiros indica, com os consentimentos pendentes do usuário logado.
 */
public class LgpdTerceirosActivity extends ContainerFragActivity {

    public static void open(Activity activity) {
        // The dashboard passes its fragment's activity, which is null once detached.
        if (activity != null)
            activity.startActivity(new Intent(activity, LgpdTerceirosActivity.class));
    }

    @Override
    public String getActivityTitle() {
        return getString(R.string.tela_lgpd_terceiros_titulo);
    }

    @Override
    public Fragment getFragment() {
        return new Frag();
    }

    public static class Frag extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            WebView pagina = new HTML5WebView(requireContext());
            // Consulta os termos e carrega a página deles
            new ProcessoTermosTerceiros(requireContext(), termos -> {
                pagina.loadUrl(termos.getUrl());
                return Unit.INSTANCE;
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return pagina;
        }
    }
}
