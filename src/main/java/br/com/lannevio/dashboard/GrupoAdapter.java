/*
 * Shows a group's dashboard items as label-and-icon cells and reports taps to an optional
 * listener. Each cell inflates the dashboard item layout. At bind time the icon is looked up among
 * the app's drawables by the item's icon name. The list is held by reference, so callers that
 * change it must notify the adapter themselves.
 */
package br.com.lannevio.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.lannevio.declaracao.DeclaracaoRecyclerAdapter;
import br.com.lannevio.to.ConfiguracaoTO;

import com.bradebex.cassi.R;

import java.util.List;

public class GrupoAdapter extends RecyclerView.Adapter<GrupoAdapter.ViewHolder> {

    private final Context context;
    private final List<ConfiguracaoTO.DashboardItem> dashboardItemList;
    /**
     * Optional; taps are dropped while it is null. It reuses the listener interface declared in
     * DeclaracaoRecyclerAdapter.
     */
    private DeclaracaoRecyclerAdapter.OnItemClickListener<ConfiguracaoTO.DashboardItem> onItemClickListener;

    public GrupoAdapter(Context context, List<ConfiguracaoTO.DashboardItem> dashboardItemList) {
        this.context = context;
        this.dashboardItemList = dashboardItemList;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textviewTitulo;
        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.textviewTitulo = (TextView) itemView.findViewById(R.id.textview);
            this.imageView = (ImageView) itemView.findViewById(R.id.image);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // The item is looked up by the holder's current adapter position, so the click
                // reports the item shown now rather than the one first bound to this holder.
                onItemClickListener.onItemClick(dashboardItemList.get(getAdapterPosition()), v, getAdapterPosition());
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ly_item_dashboard, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ConfiguracaoTO.DashboardItem dashboardItem = dashboardItemList.get(position);
        holder.textviewTitulo.setText(dashboardItem.getLabel());

        // getIdentifier returns 0 when no drawable has that name, so an unknown icon name gives
        // resource id 0 instead of throwing.
        int resource = context.getResources().getIdentifier(dashboardItem.getIcone(), "drawable", context.getPackageName());
        holder.imageView.setImageResource(resource);
    }

    @Override
    public int getItemCount() {
        return dashboardItemList.size();
    }

    public void setOnItemClickListener(DeclaracaoRecyclerAdapter.OnItemClickListener<ConfiguracaoTO.DashboardItem> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
