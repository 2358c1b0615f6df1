/*
 * Opens one grouped dashboard item. The activity reads the item from the PARAM_DATA intent extra
 * to set its title, and Frag reads the same key from its arguments to list the group's features in
 * a three-column grid. Tapping a feature parses its id into a FuncionalidadeTP and opens it
 * through OpenFuncionalidade on the hosting activity. requireArguments throws if Frag has no
 * arguments.
 */
package br.com.lannevio.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OpenFuncionalidade;
import br.com.lannevio.common.SemPermissaoException;
import br.com.lannevio.to.ConfiguracaoTO;
import br.com.lannevio.util.LogHelper;

import com.bradebex.cassi.R;

/**
 * A grouped dashboard item (tipo "grupo"): lists the features of the group and opens the one
 * tapped, the way the activity-style dashboard opens a feature.
 */
public class GrupoActivity extends ContainerFragActivity {

    public static final String PARAM_DATA = "GrupoActivity.PARAM_DATA";

    @Override
    protected Fragment getFragment() {
        return new Frag();
    }

    @Override
    protected String getActivityTitle() {
        ConfiguracaoTO.DashboardItem grupo = (ConfiguracaoTO.DashboardItem) getIntent().getSerializableExtra(PARAM_DATA);
        // An intent without the item produces an empty title rather than a failure.
        return grupo != null ? grupo.getLabel() : "";
    }

    public static class Frag extends FragmentExtended {

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            ConfiguracaoTO.DashboardItem grupo = (ConfiguracaoTO.DashboardItem) requireArguments().getSerializable(PARAM_DATA);
            // A missing group or feature list yields an empty grid instead of a null list for the
            // adapter.
            final List<ConfiguracaoTO.DashboardItem> itens = grupo != null && grupo.getFuncionalidades() != null
                    ? grupo.getFuncionalidades() : new ArrayList<ConfiguracaoTO.DashboardItem>();

            RecyclerView listView = new RecyclerView(requireContext());
            listView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            GrupoAdapter adapter = new GrupoAdapter(getContext(), itens);
            adapter.setOnItemClickListener((item, view, position) -> {
                try {
                    // A missing permission shows the access-denied toast; any other exception is
                    // only logged, and the screen stays as it is.
                    new OpenFuncionalidade(FuncionalidadeTP.parse(item.getId())).abre(requireActivity());
                } catch (SemPermissaoException e) {
                    toastResource(R.string.acesso_negado);
                } catch (Exception e) {
                    LogHelper.log(e);
                }
            });
            listView.setAdapter(adapter);
            return listView;
        }
    }
}
