package com.garrilin.streannott.adapter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.content.Season;
import com.garrilin.streannott.util.Logger;

import java.util.List;

/**
 * Horizontal strip of a show's seasons. A tap marks the season as selected and reports it to the
 * listener, which shows its episodes. The first season starts selected, as its episodes are the
 * ones shown first.
 */
public class SeasonsAdapter extends RecyclerView.Adapter<SeasonsAdapter.ViewHolder> {

    private ItemClickInterface mItemClickListener;
    private List<Season> seasons;
    private Context context;
    private int selectedItem = 0;

    public SeasonsAdapter(Context context, List<Season> seasons) {
        this.context = context;
        this.seasons = seasons;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_season, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Season season = seasons.get(position);

        // For example, a season named "2" reads "Season 2".
        holder.item_season_name.setText(context.getString(R.string.season) + " " + season.getName());
        // Set on every bind, so only the selected season is marked after recycling.
        holder.item_season_name.setSelected(position == selectedItem);
    }

    /**
     * Moves the selection to the tapped season and reports it. Without a listener only the
     * selection changes.
     */
    public void itemClick(int position) {
        if (position < 0 || position >= seasons.size()) {
            return;
        }
        Season clickedSeason = seasons.get(position);
        Logger.log("clickedSeason " + clickedSeason.getName());

        int previousItem = selectedItem;
        selectedItem = position;
        notifyItemChanged(previousItem);
        notifyItemChanged(selectedItem);

        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(clickedSeason);
        }
    }

    @Override
    public int getItemCount() {
        return seasons.size();
    }

    public void setOnItemClickListener(ItemClickInterface itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView item_season_name;

        public ViewHolder(View itemView) {
            super(itemView);
            item_season_name = (TextView) itemView.findViewById(R.id.item_season_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            itemClick(getAdapterPosition());
        }
    }
}
