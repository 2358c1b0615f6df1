/*
 * Hosts a list where the user picks how a search region is chosen: nearest to the current
 * location, by state, city and neighbourhood, or all regions. The activity supplies the title and
 * a RegiaoFrag that receives the intent extras. The fragment fills a RegiaoAdapter and asks
 * LocationHelper for the device location when fine location permission is granted. The location
 * callback writes the resulting address text into the adapter. A chosen option is written to the
 * previous back stack entry's SavedStateHandle before navigating up, and the state screen's
 * neighbourhood pick is relayed back the same way.
 */
package br.com.lannevio.guia.regiao;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LocationHelper;
import br.com.lannevio.util.OnLocationFinish;

import com.bradebex.cassi.R;

import java.util.List;

public class RegiaoActivity extends ContainerFragActivity {

    /**
     * The same customization text is also set as the fragment's action bar title.
     */
    @Override
    public String getActivityTitle() {
        return new CustomizacaoCliente(this).getTituloRegiao();
    }

    /**
     * The launching intent's extras become the fragment arguments, which is where onCreateView
     * reads the plan and operator IDs.
     */
    @Override
    public Fragment getFragment() {
        Fragment f = new RegiaoFrag();
        f.setArguments(this.getIntent().getExtras());
        return f;
    }

    /**
     * Rows of the list, in display order. RegiaoAdapter and onListItemClick both index values() by
     * list position, so reordering or inserting constants changes which row maps to which choice.
     * Each constant carries a label string resource, an optional sub-label resource and an
     * optional activity class.
     */
    public enum ItemRegiao {
        PROXIMO(R.string.mais_proximas_de_mim, null, null),
        ESTADO_CIDADE_BAIRRO(R.string.estado_cidade_bairro, null, EstadoActivity.class),
        TODAS(R.string.todas_capitalizado, R.string.regiao_todos_sublabel, null),
        VAZIO(R.string.vazio, null, null);

        /**
         * Key for the chosen constant, both in the previous back stack entry's SavedStateHandle
         * and in the result intent built by onActivityResult.
         */
        public static String param = "itemRegiao";
        private final int label;
        private final Integer subLabel;
        private final Class activity;

        ItemRegiao(int label, Integer subLabel, Class activity) {
            this.label = label;
            this.subLabel = subLabel;
            this.activity = activity;
        }

        public int getLabel() {
            return label;
        }

        /**
         * Unboxes the Integer, so it is only usable on constants that set a sub-label. TODAS is
         * the only one that does, and the adapter calls this only for that row.
         */
        public int getSubLabel() {
            return subLabel;
        }
    }

    /**
     * The item click decides whether to return a choice, retry the location lookup, request
     * permission or open the state screen.
     */
    public static class RegiaoFrag extends ListFragment {

        /**
         * Root view built by ListFragment; the location callback reads its context for the
         * fallback address text.
         */
        private View v;
        /**
         * Request code passed to requestPermissions and matched again in
         * onRequestPermissionsResult.
         */
        private static final int PERMISSION_FINE_LOCATION = 100;
        /**
         * Set only by a successful location callback. While it is null, tapping the nearest row
         * retries the lookup instead of returning the choice.
         */
        private Location location;
        private RegiaoAdapter adapter;
        private AnalyticsHelper analyticsHelper;
        /**
         * Read from the arguments with the same keys used when bundling them for the state screen,
         * so both values pass through unchanged.
         */
        private String idOperadora;
        private String idPlano;
        private CustomizacaoCliente customizacaoCliente;
        /**
         * Looked up from the activity's layoutFrag host. It is used for the up button, for
         * forwarding results through back stack entries and for opening the state screen.
         */
        private NavController navController;

        //Para não atualizar a tela caso a activity seja destruida
        private boolean isScreenLive=true;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            analyticsHelper = new AnalyticsHelper(getActivity());
            analyticsHelper.trackScreen(R.string.regiao_da_busca);
            customizacaoCliente = new CustomizacaoCliente(getActivity());

            // Assumes arguments were supplied, which happens when the activity passes its intent
            // extras in getFragment.
            idPlano= getArguments().getString("idPlano");
            idOperadora = getArguments().getString("OperadoraGuiaTO.PARAM");

            // ListFragment builds its default list view, which is then tinted with the dark
            // background; the null check skips the tint if no view was produced.
            v = super.onCreateView(inflater, container, savedInstanceState);
            if (v != null) {

                v.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bg_dark));
            }

            // Must be assigned before forResultNavigation runs and before any click arrives, since
            // both dereference navController.
            navController = Navigation.findNavController(getActivity(), R.id.layoutFrag);

            // Action bar
            actionBar();

            // The adapter starts with a null address. With that value the nearest row either hides
            // its second line or shows a searching message, depending on the permission.
            adapter = new RegiaoAdapter(getActivity());
            setListAdapter(adapter);
            // A permissão não é pedida aqui; só é pedida ao tocar no item do próximo
            if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                // Without permission the address stays null, so the adapter hides the second line
                // of the nearest row until the user taps it.
                adapter.setDsEndereco(null);
                adapter.notifyDataSetChanged();
            }else{
                // Calcula a localizacao se tem permissao
                new LocationHelper().getCurrentLocationNew(getActivity(), locationFinish);
            }
            // Registers observers that pass the state screen's picks back to the screen that
            // opened this one. They are bound to the view lifecycle, so they stop when the view is
            // destroyed.
            forResultNavigation();

            // Needed so onOptionsItemSelected receives the home (up) button.
            setHasOptionsMenu(true);
            return v;
        }

        /**
         * Shows a plain title bar with a custom arrow as the up indicator. The custom view is set
         * but its display is turned off. The cast requires the host to be an AppCompatActivity.
         */
        private void actionBar() {
            ActionBar ac = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (ac != null) {
                ac.setCustomView(R.layout.ly_dash_actionbar);
                ac.setDisplayShowTitleEnabled(true);
                ac.setTitle(customizacaoCliente.getTituloRegiao());
                ac.setDisplayShowCustomEnabled(false);
                ac.setDisplayHomeAsUpEnabled(true);
                ac.setHomeAsUpIndicator(R.drawable.ic_arrow);
                ac.show();
            }
        }

        @Override
        public boolean onOptionsItemSelected(@NonNull MenuItem item) {

            switch (item.getItemId()) {
                case android.R.id.home:
                    // Pops only this destination rather than finishing the activity, so the
                    // previous screen resumes with no choice stored.
                    navController.popBackStack();
                    return  true;
            }

            return super.onOptionsItemSelected(item);
        }

        /**
         * Marks the screen as dead and cancels the shared callback, so a location result arriving
         * later leaves the adapter and view alone.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            isScreenLive=false;

            if(locationFinish != null){
                locationFinish.setCancelled(true);
            }
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // The position maps straight onto the enum because the adapter lists values() in the
            // same order. Tapping VAZIO matches no case, so only the tap tracking happens.
            ItemRegiao itemRegiao = ItemRegiao.values()[position];
                analyticsHelper.trackButton(itemRegiao.getLabel(), AnalyticsHelper.CategoriaTracker.REGIAO);
            switch (itemRegiao) {
                case PROXIMO:
                    // With no location yet, the row acts as a retry. If permission is held, it
                    // resets the row to the searching text and asks again. Otherwise it requests
                    // permission, and the answer arrives in onRequestPermissionsResult.
                    if (this.location == null){
                        // Aqui age como o botão "Tentar novamente"
                        // Confirma a permissão, se não pede novamente
                        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                            adapter.setDsEndereco(null); // "Procurando localização…"
                            adapter.notifyDataSetChanged();
                            // Retenta obter a localização
                            new LocationHelper().getCurrentLocationNew(getActivity(), locationFinish);
                        } else {
                            // Pede a permissão novamente
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_FINE_LOCATION);
                        }
                    } else {
                        // Returns the choice with ItemDistancia.CEM as its distance, then
                        // navigates up. This relies on a previous back stack entry being present.
                        navController.getPreviousBackStackEntry().getSavedStateHandle().set(ItemRegiao.param, itemRegiao);
                        navController.getPreviousBackStackEntry().getSavedStateHandle().set(ItemDistancia.param, ItemDistancia.CEM);
                        navController.navigateUp();
                    }
                    break;
                case TODAS:
                    // Choosing all regions needs no extra data, so only the enum is returned.
                    navController.getPreviousBackStackEntry().getSavedStateHandle().set(ItemRegiao.param, itemRegiao);
                    navController.navigateUp();
                    break;
                case ESTADO_CIDADE_BAIRRO:
                    //Verificação se o usuario esta online
                    if (FragmentExtended.isOnlineWithPopup(getActivity(), getFragmentManager())) {
                        // Forwards the plan and operator IDs. The state screen's final picks come
                        // back through the observers set up in forResultNavigation, not through
                        // this bundle.
                        Bundle b = new Bundle();
                        b.putSerializable("idPlano", idPlano);
                        b.putSerializable("OperadoraGuiaTO.PARAM", idOperadora);
                        navController.navigate(R.id.action_regiao_guia_fragment_to_estado_guia_fragment, b);
                    }
                    break;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            if(requestCode == PERMISSION_FINE_LOCATION) {
                // An empty grant array (an interrupted request) or a denial leaves the row
                // unchanged; tapping the row again asks once more.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    adapter.setDsEndereco(null); // "Procurando localização…"
                    adapter.notifyDataSetChanged();
                    // Calcula a localizacao
                    new LocationHelper().getCurrentLocationNew(getActivity(), locationFinish);
                }
            }
        }

        /**
         * One instance serves every location request from this fragment, so cancelling it in
         * onDestroy covers all of them. Each method returns early once the activity is gone or the
         * screen is no longer live, then posts its UI change to the main thread because the
         * adapter and views must be touched there.
         */
        private final OnLocationFinish locationFinish = new OnLocationFinish() {
            @Override
            public void OnLocationFinished(final Location location) {
                if (getActivity() == null || !isScreenLive) {
                    return;
                }

                // Reverse geocodes the location to at most one address. Cancellation is checked
                // again after the lookup, so a fragment destroyed while it ran is not updated.
                List<Address> addresses = LocationHelper.getFromLocation(location.getLatitude(), location.getLongitude(), 1, getActivity());
                if(this.isCancelled()) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String dsEndereco;
                        // If no address comes back, the row falls back to a generic current
                        // position text. The location is stored in both cases, so the next tap on
                        // the row returns the choice.
                        if (!addresses.isEmpty()) {
                            Address address = addresses.get(0);
                            dsEndereco = address.getAddressLine(0);
                        } else {
                            dsEndereco = v.getContext().getString(R.string.proximo_posicao_atual);
                        }
                        RegiaoFrag.this.location = location;
                        adapter.setDsEndereco(dsEndereco);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void OnLocationNotFound() {
                if (getActivity() == null || !isScreenLive) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errorMsg = getString(R.string.nao_foi_possivel_obter_localizacao_tente_mais_tarde);
                        adapter.setDsEndereco(errorMsg);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void OnLocationNotAvailable() {
                if (getActivity() == null || !isScreenLive) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errorMsg = getString(R.string.location_not_available);
                        adapter.setDsEndereco(errorMsg);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };

        /**
         * Copies each value the state screen writes into this entry's SavedStateHandle to the
         * previous entry under the same key. The empty-string default stands for not yet set, so
         * nothing is forwarded on the first observation. bairroLon is treated as the completion
         * signal: when it arrives, ESTADO_CIDADE_BAIRRO is also stored and the screen navigates
         * up.
         */
        private void forResultNavigation() {

            navController.getCurrentBackStackEntry()
                    .getSavedStateHandle()
                    .getLiveData("idEstado", "")
                    .observe(getViewLifecycleOwner(), new Observer<String>() {
                        @Override
                        public void onChanged(String value) {
                            if (value != "") {
                                navController.getPreviousBackStackEntry().getSavedStateHandle().set("idEstado", value);
                            }
                        }
                    });

            navController.getCurrentBackStackEntry()
                    .getSavedStateHandle()
                    .getLiveData("nmEstado", "")
                    .observe(getViewLifecycleOwner(), new Observer<String>() {
                        @Override
                        public void onChanged(String value) {
                            if (value != "") {
                                navController.getPreviousBackStackEntry().getSavedStateHandle().set("nmEstado", value);
                            }
                        }
                    });


            navController.getCurrentBackStackEntry()
                    .getSavedStateHandle()
                    .getLiveData("idCidade", "")
                    .observe(getViewLifecycleOwner(), new Observer<String>() {
                        @Override
                        public void onChanged(String value) {
                            if (value != "") {
                                navController.getPreviousBackStackEntry().getSavedStateHandle().set("idCidade", value);
                            }
                        }
                    });

            navController.getCurrentBackStackEntry()
                    .getSavedStateHandle()
                    .getLiveData("nmCidade", "")
                    .observe(getViewLifecycleOwner(), new Observer<String>() {
                        @Override
                        public void onChanged(String value) {
                            if (value != "") {
                                navController.getPreviousBackStackEntry().getSavedStateHandle().set("nmCidade", value);
                            }
                        }
                    });

            navController.getCurrentBackStackEntry()
                    .getSavedStateHandle()
                    .getLiveData("nmBairro", "")
                    .observe(getViewLifecycleOwner(), new Observer<String>() {
                        @Override
                        public void onChanged(String value) {
                            if (value != "") {
                                navController.getPreviousBackStackEntry().getSavedStateHandle().set("nmBairro", value);
                            }
                        }
                    });

            navController.getCurrentBackStackEntry()
                    .getSavedStateHandle()
                    .getLiveData("idBairro", "")
                    .observe(getViewLifecycleOwner(), new Observer<String>() {
                        @Override
                        public void onChanged(String value) {
                            if (value != "") {
                                navController.getPreviousBackStackEntry().getSavedStateHandle().set("idBairro", value);
                            }
                        }
                    });

            navController.getCurrentBackStackEntry()
                    .getSavedStateHandle()
                    .getLiveData("bairroLat", "")
                    .observe(getViewLifecycleOwner(), new Observer<String>() {
                        @Override
                        public void onChanged(String value) {
                            if (value != "") {
                                navController.getPreviousBackStackEntry().getSavedStateHandle().set("bairroLat", value);
                            }
                        }
                    });

            navController.getCurrentBackStackEntry()
                    .getSavedStateHandle()
                    .getLiveData("bairroLon", "")
                    .observe(getViewLifecycleOwner(), new Observer<String>() {
                        @Override
                        public void onChanged(String value) {
                            if (!"".equals(value)) {
                                navController.getPreviousBackStackEntry().getSavedStateHandle().set(ItemRegiao.param, ItemRegiao.ESTADO_CIDADE_BAIRRO);
                                navController.getPreviousBackStackEntry().getSavedStateHandle().set("bairroLon", value);

                                // Only this observer navigates, so the screen closes when the
                                // longitude arrives, not when any earlier key arrives.
                                navController.navigateUp();
                            }
                        }
                    });

        }

        /**
         * Result path for when a choice was made in an activity started for a result. The request
         * code is read as the chosen item's ordinal. A RESULT_OK becomes this activity's own
         * result and the activity finishes; other result codes are ignored.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                ItemRegiao itemRegiao = ItemRegiao.values()[requestCode];
                Intent dados = new Intent();
                dados.putExtra(ItemRegiao.param, itemRegiao);

                // Only the state, city and neighbourhood choice carries the eight location extras,
                // copied key by key from the returned intent. Every other item returns just the
                // enum.
                if (itemRegiao == ItemRegiao.ESTADO_CIDADE_BAIRRO) {
                    dados.putExtra("idEstado", data.getStringExtra("idEstado"));
                    dados.putExtra("nmEstado", data.getStringExtra("nmEstado"));
                    dados.putExtra("idCidade", data.getStringExtra("idCidade"));
                    dados.putExtra("nmCidade", data.getStringExtra("nmCidade"));
                    dados.putExtra("nmBairro", data.getStringExtra("nmBairro"));
                    dados.putExtra("idBairro", data.getStringExtra("idBairro"));
                    dados.putExtra("bairroLat", data.getStringExtra("bairroLat"));
                    dados.putExtra("bairroLon", data.getStringExtra("bairroLon"));
                }

                getActivity().setResult(Activity.RESULT_OK, dados);
                getActivity().finish();
            }
        }
    }
}
