package br.com.lannevio;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.bradebex.cassi.R;

/**
 * Activity que só hospeda um fragment: o título vem de getActivityTitle() e o conteúdo de
 * getFragment(), que recebe os extras da intent como argumentos.
 */
public abstract class ContainerFragActivity extends ActivityExtended {

    protected abstract Fragment getFragment();

    protected abstract String getActivityTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_container_frag);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getActivityTitle());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Recriada (rotação, processo restaurado), o FragmentManager já devolve o fragment.
        if (savedInstanceState == null) {
            Fragment fragment = getFragment();
            // Subclasses que já montaram os argumentos (ex.: Bundle vazio) ficam com os seus.
            if (fragment.getArguments() == null) {
                fragment.setArguments(getIntent().getExtras());
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    /**
     * "Voltar" da action bar. O AppCompat só chama isto quando nenhum fragment tratou o item
     * android.R.id.home.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
