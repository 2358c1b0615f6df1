/*
 * Shows the details of one provider as a list. The activity hosts MaisInformacoesFrag. That
 * fragment inflates ly_mais_informacoes and fills its ListView with a MaisInformacoesAdapter built
 * from the provider in the fragment arguments. It also sets the action bar title from client
 * customization and pops the navigation back stack when home is pressed.
 */
package br.com.lannevio.guia.detalhe.maisinformacoes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.to.PrestadorTO;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.CustomizacaoCliente;

import com.bradebex.cassi.R;

public class MaisInformacoesActivity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(this);
        return customizacaoCliente.getLabelMaisInformacoes();
    }

    @Override
    public FragmentExtended getFragment() {
        return new MaisInformacoesFrag();
    }

    public static class MaisInformacoesFrag extends FragmentExtended {

        /**
         * Read from the "prestadorTO" argument. MaisInformacoesAdapter calls its getters in its
         * constructor, so it has to be set before the adapter is created.
         */
        private PrestadorTO prestadorTO = null;
        private ListView listView;
        private NavController navController;
        private CustomizacaoCliente customizacaoCliente;

        public MaisInformacoesFrag() {
            prestadorTO = null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            customizacaoCliente = new CustomizacaoCliente(getActivity());
            new AnalyticsHelper(getContext()).trackScreen(R.string.informacoes);
            // Taken from the activity's layoutFrag host; the home item uses it to go back.
            navController = Navigation.findNavController(getActivity(), R.id.layoutFrag);
            // actionBar() reads customizacaoCliente for the title, so it must run after the
            // assignment above.
            actionBar();

            Bundle arguments = getArguments();
            if (arguments != null) {
                prestadorTO = (PrestadorTO) arguments.getSerializable("prestadorTO");
            }

            // Inflated without a parent, so the fragment returns the layout's root view as its own
            // view.
            View view = inflater.inflate(R.layout.ly_mais_informacoes, null, false);
            listView = view.findViewById(R.id.listView);

            MaisInformacoesAdapter adapter = new MaisInformacoesAdapter(getActivity(), prestadorTO);
            listView.setAdapter(adapter);

            setHasOptionsMenu(true);

            return view;
        }

        /**
         * Shows the customized label as the title with an up arrow; the custom dashboard view is
         * set but stays hidden.
         */
        private void actionBar() {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            final ActionBar actionBar = activity.getSupportActionBar();

            if (actionBar != null) {
                actionBar.setCustomView(R.layout.ly_dash_actionbar);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(customizacaoCliente.getLabelMaisInformacoes());
                actionBar.setSubtitle("");
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow);
                actionBar.show();
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == android.R.id.home) {
                // Home pops the navigation back stack instead of finishing the activity.
                navController.popBackStack();

                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

}
