/*
 * Shows every locally stored contract in a grid, under customer-specific title and subtitle texts,
 * and hands the tapped contract to the host activity. The host must be an ActivityExtended,
 * because of the action bar cast, and must implement OnContratoSelectedListener, which onAttach
 * casts to. Contracts come from ContratoDAO, are unwrapped into transfer objects in DAO order, and
 * are passed to ContratoAdapter.
 */
package br.com.lannevio.contrato;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import br.com.lannevio.ActivityExtended;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.persistencia.dao.ContratoDAO;
import br.com.lannevio.persistencia.po.ContratoPO;
import br.com.lannevio.to.ContratoTO;
import br.com.lannevio.util.CustomizacaoCliente;

import com.bradebex.cassi.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ContratoListFrag extends FragmentExtended {

    /**
     * Assigned in onAttach before any view exists; the click handler calls it without a null
     * check.
     */
    private OnContratoSelectedListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(getActivity());

        ActionBar actionBar = ((ActivityExtended) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(customizacaoCliente.getTituloSelecaoContrato());
        }

        // With a null parent, layout params declared on the root of this layout are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.ly_gridview, null);
        TextView txtSubTitulo = (TextView) view.findViewById(R.id.textview_titulo);
        txtSubTitulo.setText(customizacaoCliente.getDescricaoSelecaoContrato());
        txtSubTitulo.setVisibility(View.VISIBLE);

        List<ContratoPO> contratoPOs = new ContratoDAO(getActivity()).findAll();
        // Grid order equals the DAO's findAll order, since the objects are copied by index.
        List<ContratoTO> contratosTOs = new ArrayList<>(contratoPOs.size());
        for (int i = 0; i < contratoPOs.size(); i++) {
            contratosTOs.add(contratoPOs.get(i).getContratoTO());
        }

        GridView gridView = (GridView) view.findViewById(R.id.gridview);
        gridView.setAdapter(new ContratoAdapter(getActivity(), contratosTOs));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has no header views, so position is the adapter index directly.
                ContratoTO contrato = (ContratoTO) parent.getAdapter().getItem(position);
                listener.onSelectContrato(contrato);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails here with ClassCastException.
        listener = (OnContratoSelectedListener) activity;
    }

}
