/*
 * Lists family members as checkable rows and marks the one held in grupoFamiliaTOSelecionado. A
 * tap only reports the row to the listener, and the adapter does not change its own selection. The
 * owner must call setGrupoFamiliaTOSelecionado and refresh the list for the check to move.
 */
package br.com.lannevio.cassi.atualizacaocadastral.inclusao;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import br.com.lannevio.to.GrupoFamiliaTO;

import com.bradebex.cassi.R;

import java.util.List;

/**
 * Membros da família (nome e matrícula), com um só marcado: o escolhido, que vai ao formulário.
 */
public class BeneficiarioAdapter extends ArrayAdapter<GrupoFamiliaTO> {

	private GrupoFamiliaTO grupoFamiliaTOSelecionado;
	private BeneficiarioSelectListener beneficiarioSelectListener;

	public BeneficiarioAdapter(Activity activity, List<GrupoFamiliaTO> lista) {
		super(activity, R.layout.ly_item_listagem_check, lista);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Assumes the root of ly_item_listagem_check is a CheckedTextView.
		CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
		final GrupoFamiliaTO grupoFamiliaTO = getItem(position);
		view.setText(grupoFamiliaTO.getNome() + "\n" + grupoFamiliaTO.getMatricula());
		// Compares by reference, so the selected object must be one of the list's own instances.
		// An equal copy would not be checked.
		view.setChecked(grupoFamiliaTO == grupoFamiliaTOSelecionado);
		view.setOnClickListener(v -> {
			if (beneficiarioSelectListener != null) {
				// Without a listener, taps do nothing.
				beneficiarioSelectListener.onClick(grupoFamiliaTO);
			}
		});
		return view;
	}

	public GrupoFamiliaTO getGrupoFamiliaTOSelecionado() {
		return grupoFamiliaTOSelecionado;
	}

	public void setGrupoFamiliaTOSelecionado(GrupoFamiliaTO grupoFamiliaTOSelecionado) {
		this.grupoFamiliaTOSelecionado = grupoFamiliaTOSelecionado;
	}

	public void setBeneficiarioSelectListener(BeneficiarioSelectListener beneficiarioSelectListener) {
		this.beneficiarioSelectListener = beneficiarioSelectListener;
	}
}
