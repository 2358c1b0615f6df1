/*
 * Shows one padded TextView with the app name and, on the next line, the version from
 * DeviceHelper.
 */
package br.com.lannevio.configuracao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.util.DeviceHelper;

import com.bradebex.cassi.R;

/**
 * "Sobre" das configurações: nome e versão do aplicativo.
 */
public class SobreFragment extends FragmentExtended {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView texto = new TextView(getContext());
        // Converts 16dp to pixels, truncated by the cast: a density of 2.0 gives 32, and 2.625
        // gives 42.
        int margem = (int) (16 * getResources().getDisplayMetrics().density);
        texto.setPadding(margem, margem, margem, margem);
        texto.setText(getString(R.string.app_name) + "\n" + DeviceHelper.getAppVersion(requireContext()));
        return texto;
    }
}
