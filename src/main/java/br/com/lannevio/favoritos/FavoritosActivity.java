/*
 * Hosts FavoritoFrag in ContainerFragActivity, supplying the favorites string as the title and a
 * new fragment instance on each request.
 */
package br.com.lannevio.favoritos;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;

import com.bradebex.cassi.R;

public class FavoritosActivity extends ContainerFragActivity {
    @Override
    public String getActivityTitle() {
        return getString(R.string.favoritos);
    }

    @Override
    public Fragment getFragment() {
        return new FavoritoFrag();
    }
}
