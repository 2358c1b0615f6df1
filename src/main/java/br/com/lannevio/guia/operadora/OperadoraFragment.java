/*
 * Lists the operators from the client customization data and, when one is tapped, returns it to
 * the calling activity as a result and closes that activity. onCreateView sets up the recycler
 * with a vertical layout and dividers before refresh fills it, since refresh needs both the
 * customization helper and the list view ready.
 */
package br.com.lannevio.guia.operadora;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import br.com.lannevio.androidlib.widget.DividerItemDecoration;
import br.com.lannevio.to.OperadoraGuiaTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.widget.ListRecyclerFragmentBase;

import com.bradebex.cassi.R;

import java.util.List;

public class OperadoraFragment extends ListRecyclerFragmentBase{


	private CustomizacaoCliente customizacaoCliente;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		init(inflater);
		customizacaoCliente = new CustomizacaoCliente(getContext());
		
		mainView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bg_dark));
		
		DividerItemDecoration itemDecor = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
		listView.addItemDecoration(itemDecor);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		listView.setLayoutManager(layoutManager);
		
		refresh();
		
		return mainView;
	}
	
	@Override protected void refresh() {
		List<OperadoraGuiaTO> operadoras = customizacaoCliente.getDadosMultioperadora();
		// An empty list shows the empty view and sets no adapter, so the list keeps whatever
		// adapter it had before.
		if(operadoras.isEmpty())
			showEmptyView();
		else {
			listView.setAdapter(new OperadoraAdapter(operadoras, new OnOperadoraSelected()));
			showListview();
		}
	}
	
	private class OnOperadoraSelected implements OperadoraAdapter.OnOperadoraSelectedListener {
		@Override
		public void onSelected(OperadoraGuiaTO to) {
			Intent i = new Intent();
			// The cast to Parcelable picks that putExtra overload; the caller reads the chosen
			// operator back under this key with RESULT_OK.
			i.putExtra("OperadoraGuiaTO.PARAM", (Parcelable) to);
			getActivity().setResult(Activity.RESULT_OK, i);
			getActivity().finish();
		}
	}
}
