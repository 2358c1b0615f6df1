package br.com.lannevio.lgpdterceiros;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.funcionalidesespecificas.ServicoIndisponivelFragment;

import com.bradebex.cassi.R;

/**
 * Third-party LGPD terms (clients with "utiliza_lgpd_especifico"). Their terms service is not part
 * of this app, so the screen shows the service-unavailable screen.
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
        return new ServicoIndisponivelFragment();
    }
}
