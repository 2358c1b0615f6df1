/*
 * Shows one prescription's image full screen and leads on to editing it. The activity wraps
 * Fragmento, handing it the intent extras as arguments. The fragment expects a PrescricaoTO under
 * "prescricaoTOParam", decodes the file at its image path into the TouchImageView and sets up the
 * action bar. Choosing edit sends the same PrescricaoTO, under the same key, to the add screen
 * through the view-to-add navigation action.
 */
package br.com.lannevio.prescricao;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.to.PrescricaoTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.widget.TouchImageView;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

public class ViewPrescricaoActivity extends ContainerFragActivity {

    public ViewPrescricaoActivity() {

    }

    @Override
    public String getActivityTitle() {
        return new CustomizacaoCliente(this).getTituloFuncionalidade(FuncionalidadeTP.PRESCRICOES);
    }

    @Override
    public Fragment getFragment() {
        Fragment fragment = new Fragmento();
        // Intent extras become the fragment's arguments, so a prescription passed to the activity
        // under "prescricaoTOParam" reaches the fragment.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    /**
     * rootView is both the returned view and the anchor for navigation lookups; prescricaoTO is
     * kept so the edit action can pass it on.
     */
    public static class Fragmento extends FragmentExtended {
        private View rootView;
        private PrescricaoTO prescricaoTO;
        private TouchImageView touchImageView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.ly_image_zoom, null);
            touchImageView = rootView.findViewById(R.id.image);
            // Precondition: arguments must hold a PrescricaoTO under this key, as the list screen
            // and the activity supply.
            prescricaoTO = getArguments().getParcelable("prescricaoTOParam");

            AQuery aq = new AQuery(rootView);
            // The image file is decoded synchronously here; if it cannot be read, createFromPath
            // returns null and no image is shown. Since loading is already done, the progress
            // indicator is hidden right away.
            touchImageView.setImageDrawable(Drawable.createFromPath(prescricaoTO.getPathImagem()));
            aq.id(R.id.progress).invisible();

            actionBar(new CustomizacaoCliente(getActivity()).getTituloFuncionalidade(FuncionalidadeTP.PRESCRICOES));

            setHasOptionsMenu(true);

            // Zoom is set to 1 after the drawable is in place, so the image starts at that level.
            touchImageView.setZoom(1f);

            return rootView;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_edit, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Home pops the back stack; edit opens the add screen with the shown prescription
            // under the same key the list uses.
            if (item.getItemId() == android.R.id.home) {
                Navigation.findNavController(rootView).popBackStack();
                return true;
            }  else if (item.getItemId() == R.id.menu_edit) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("prescricaoTOParam", prescricaoTO);

                Navigation.findNavController(rootView)
                        .navigate(
                                R.id.action_view_prescrico_fragment_to_adicionar_prescrico_fragment,
                                bundle
                        );

                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Same setup as the list screen: text title, custom view off, up arrow shown; skipped when
         * the host has no action bar.
         */
        private void actionBar(String title){
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            ActionBar actBar = activity.getSupportActionBar();
            if (actBar != null) {
                actBar.setCustomView(R.layout.ly_dash_actionbar);
                actBar.setDisplayShowTitleEnabled(true);
                actBar.setTitle(title);
                actBar.setDisplayShowCustomEnabled(false);
                actBar.setDisplayHomeAsUpEnabled(true);
                actBar.setHomeAsUpIndicator(R.drawable.ic_arrow);
                actBar.show();
            }
        }

    }
}
