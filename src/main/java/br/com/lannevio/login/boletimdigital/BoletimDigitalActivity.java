package br.com.lannevio.login.boletimdigital;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;

import com.bradebex.cassi.R;

/**
 * Digital bulletin screen, opened by the dashboard while the bulletin of the logged user is pending.
 */
public class BoletimDigitalActivity extends ContainerFragActivity {

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, BoletimDigitalActivity.class));
    }

    @Override
    public String getActivityTitle() {
        return getString(R.string.tela_boletim_digital_titulo);
    }

    @Override
    public Fragment getFragment() {
        return BoletimDigitalFragment.Companion.newInstance();
    }
}
