/*
 * Lists declarations with section headers mixed in: an entry with a null declaration id is a
 * header, and any other entry is a normal row. getItemViewType decides the type, and
 * onCreateViewHolder inflates the matching layout and binds the holder's single TextView to that
 * layout's id. onBindViewHolder then writes the description into it. Clicks on any row, headers
 * included, go to the optional listener with the entry and its position.
 */
package br.com.lannevio.declaracao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.lannevio.util.CustomizacaoCliente;

import com.bradebex.cassi.R;

import java.util.List;

public class DeclaracaoRecyclerAdapter extends RecyclerView.Adapter<DeclaracaoRecyclerAdapter.ViewHolder> {

    private Context context;
    private final List<DeclaracaoTO> toList;
    private OnItemClickListener onItemClickListener;
    private CustomizacaoCliente customizacaoCliente;

    public DeclaracaoRecyclerAdapter(Context context, List<DeclaracaoTO> toList) {
        this.context = context;
        this.toList = toList;
        customizacaoCliente = new CustomizacaoCliente(context);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        public TextView textviewTitulo;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }


        /**
         * The header and item layouts use different TextView ids, so the fill method that matches
         * the inflated layout must run before binding.
         */
        void fillHeader() {
            this.textviewTitulo = (TextView) itemView.findViewById(R.id.textview);

        }

        void fillItem() {
            this.textviewTitulo = (TextView) itemView.findViewById(R.id.textView1);

        }

        @Override
        public void onClick(View v) {
            if(onItemClickListener != null) {
                onItemClickListener.onItemClick(toList.get(getPosition()), v, getPosition());
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewHolder vh;

        // View type 0 marks a header and 1 a regular entry, as getItemViewType returns them.
        if (viewType == 0) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ly_item_header_section, viewGroup, false);
            vh = new ViewHolder(v);
            vh.fillHeader();
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ly_item_listagem_1_linha, viewGroup, false);
            vh = new ViewHolder(v);
            vh.fillItem();
        }



        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        DeclaracaoTO declaracaoTO = toList.get(position);
        // Headers and entries both show getDescricao, so a header's title comes from its
        // description.
        holder.textviewTitulo.setText(declaracaoTO.getDescricao());
    }

    @Override
    public int getItemCount() {
        return toList.size();
    }

    @Override
    public int getItemViewType(int position) {
        DeclaracaoTO declaracaoTO = toList.get(position);
        // For example, an entry whose idDeclaracao is null becomes a header row, and one with id 5
        // becomes a list row.
        if (declaracaoTO.getIdDeclaracao() == null) {
            return 0;
        } else {
            return 1;
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Generic click callback, also used by GrupoAdapter; this adapter stores it as a raw type and
     * passes DeclaracaoTO entries to it.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(T to, View view, int position);
    }
}
