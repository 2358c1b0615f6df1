/*
 * Binds each ArquivoTO of a caller-owned list to one row: its uploaded name, a sent or sending
 * status with a spinner while unfinished, and a delete button. The adapter only reads the list and
 * passes delete taps to the listener. In SendActivity that listener removes the entry and rebuilds
 * the adapter from the same list.
 */
package br.com.lannevio.selecionaarquivo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bradebex.cassi.R;

import java.util.ArrayList;

/**
 * Lista dos arquivos do SendActivity: nome enviado, situação (enviando/enviado) e botão de excluir.
 */
public class ArquivoRecyclerAdapter extends RecyclerView.Adapter<ArquivoRecyclerAdapter.ViewHolder> {

    /**
     * Called from the delete button with the entry bound to that row and the row's adapter
     * position read at click time.
     */
    public interface ExcluirArquivoListerner {
        void onExcluir(ArquivoTO arquivoTO, int position);
    }

    private final Context context;
    /**
     * Held by reference, not copied: getItemCount and onBindViewHolder read it live, so the caller
     * must change it only together with a refresh or a new adapter.
     */
    private final ArrayList<ArquivoTO> list;
    /**
     * May be null, in which case delete taps do nothing.
     */
    private final ExcluirArquivoListerner listener;

    public ArquivoRecyclerAdapter(Context context, ArrayList<ArquivoTO> list, ExcluirArquivoListerner listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ly_arquivo_recycler_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final ArquivoTO arquivoTO = list.get(position);
        holder.textviewNome.setText(arquivoTO.getNomeEnviado());
        // Status text and spinner both follow isFinished: a finished file shows arquivo_enviado
        // with the spinner GONE, an unfinished one shows arquivo_enviando with it VISIBLE.
        int status = arquivoTO.isFinished() ? R.string.arquivo_enviado : R.string.arquivo_enviando;
        holder.textviewStatus.setText(status);
        holder.progress.setVisibility(arquivoTO.isFinished() ? View.GONE : View.VISIBLE);
        holder.buttonExcluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time instead of using the bound position, because
                // rows can shift after binding; NO_POSITION, as for a row already being removed,
                // is skipped.
                int posicao = holder.getAdapterPosition();
                if (listener != null && posicao != RecyclerView.NO_POSITION) {
                    listener.onExcluir(arquivoTO, posicao);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the four row views once per inflated row so rebinding does not search the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView textviewNome;
        final TextView textviewStatus;
        final ProgressBar progress;
        final ImageButton buttonExcluir;

        ViewHolder(View itemView) {
            super(itemView);
            textviewNome = itemView.findViewById(R.id.textview_nome_arquivo);
            textviewStatus = itemView.findViewById(R.id.textview_status_arquivo);
            progress = itemView.findViewById(R.id.progress_arquivo);
            buttonExcluir = itemView.findViewById(R.id.button_excluir_arquivo);
        }
    }
}
