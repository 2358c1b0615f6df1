/*
 * Shows a list of operator entries, one single-line row each, and reports a tapped row's item to
 * the listener given at construction. The list is held by reference, not copied, so its size
 * drives getItemCount and each position indexes it directly.
 */
package br.com.lannevio.guia.operadora;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.lannevio.to.OperadoraGuiaTO;

import com.bradebex.cassi.R;

import java.util.List;

public class OperadoraAdapter extends RecyclerView.Adapter<OperadoraAdapter.OperadoraViewHolder>{

	public interface OnOperadoraSelectedListener {
		void onSelected(OperadoraGuiaTO to);
	}
	public static final class OperadoraViewHolder extends RecyclerView.ViewHolder {
		public TextView nome;
		
		public OperadoraViewHolder(View v) {
			super(v);
			nome = (TextView) v.findViewById(R.id.textView1);
		}
	}	
	
	private List<OperadoraGuiaTO> operadoras;
	private OnOperadoraSelectedListener onOperadoraSelectedListener;
	
	public OperadoraAdapter(List<OperadoraGuiaTO> operadoras, OnOperadoraSelectedListener onOperadoraSelectedListener) {
		this.operadoras = operadoras;
		this.onOperadoraSelectedListener = onOperadoraSelectedListener;
	}
	
	@Override
	public OperadoraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_item_listagem_1_linha, parent, false);
		return new OperadoraViewHolder(inflatedView);
	}

	@Override
	public void onBindViewHolder(OperadoraViewHolder holder, int position) {
		// Captured by the click listener below; because every bind installs a new listener, a
		// recycled row always reports the item it currently shows.
		final OperadoraGuiaTO operadora = operadoras.get(position);
		holder.nome.setText(operadora.getNome());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// A null listener is allowed: rows still bind, and taps do nothing.
				if(onOperadoraSelectedListener!=null)
					onOperadoraSelectedListener.onSelected(operadora);				
			}
		});
	}

	@Override
	public int getItemCount() {
		return operadoras.size();
	}
	
	
}
