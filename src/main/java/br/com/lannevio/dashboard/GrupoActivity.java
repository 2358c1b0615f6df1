package br.com.lannevio.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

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
        return grupo != null ? grupo.getLabel() : "";
    }

    public static class Frag extends FragmentExtended {

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            ConfiguracaoTO.DashboardItem grupo = (ConfiguracaoTO.DashboardItem) requireArguments().getSerializable(PARAM_DATA);
            final List<ConfiguracaoTO.DashboardItem> itens = grupo != null && grupo.getFuncionalidades() != null
                    ? grupo.getFuncionalidades() : new ArrayList<ConfiguracaoTO.DashboardItem>();

            List<String> labels = new ArrayList<>();
            for (ConfiguracaoTO.DashboardItem item : itens) {
                labels.add(item.getLabel());
            }
            ListView listView = new ListView(getContext());
            listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, labels));
            listView.setOnItemClickListener((parent, view, position, id) -> {
                try {
                    new OpenFuncionalidade(FuncionalidadeTP.parse(itens.get(position).getId())).abre(requireActivity());
                } catch (SemPermissaoException e) {
                    toastResource(R.string.acesso_negado);
                } catch (Exception e) {
                    LogHelper.log(e);
                }
            });
            return listView;
        }
    }
}
