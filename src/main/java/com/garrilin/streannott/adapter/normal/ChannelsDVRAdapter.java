/*
 * Binds TvListChannelDTO items to cells inflated from item_dvr_channel. The three child views are
 * cached in a ViewHolder stored as the cell's tag, so recycled cells skip the lookups. getView
 * fills in the name, a recorded-programmes count taken from the channel's programme list, and the
 * logo loaded through Picasso, with the launcher icon as placeholder and fallback. Items are added
 * through the inherited ArrayAdapter methods, since the constructor passes no list.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.content.TvListChannelDTO;

/**
 * Adapter for the DVR channel grid: the channel logo, its name and how many of its programmes
 * are recorded.
 */
public class ChannelsDVRAdapter extends ArrayAdapter<TvListChannelDTO> {
    /**
     * Used for inflation, string formatting and Picasso; the resource id 0 passed to super is
     * never used, because getView inflates its own layout.
     */
    private final Context context;

    public ChannelsDVRAdapter(Context context) {
        super(context, 0);

        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        TvListChannelDTO channel = getItem(position);

        ViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_dvr_channel, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.dvr_channel_name.setText(channel.getName());
        // A null programme list counts as zero, so the label shows 0 rather than failing; a list
        // of three programmes gives 3 in the recorded_programs_count string.
        int count = channel.getTvPrograms() != null ? channel.getTvPrograms().size() : 0;
        holder.dvr_channel_count.setText(context.getString(R.string.recorded_programs_count, count));

        // A recycled cell keeps the previous logo until the new one loads, so the default icon is
        // set first.
        if (channel.getImage() != null && !channel.getImage().equals("")) {
            // The launcher icon as placeholder covers the recycled cell's old logo while the new
            // one downloads.
            Picasso.with(context).load(channel.getImage()).placeholder(R.mipmap.ic_launcher).into(holder.dvr_channel_image);
        } else {
            // Cancelling stops a load started for the cell's previous channel from landing after
            // the default icon is set.
            Picasso.with(context).cancelRequest(holder.dvr_channel_image);
            holder.dvr_channel_image.setImageResource(R.mipmap.ic_launcher);
        }

        return convertView;
    }

    public static class ViewHolder {
        private final ImageView dvr_channel_image;
        private final TextView dvr_channel_name;
        private final TextView dvr_channel_count;

        public ViewHolder(View itemView) {

            dvr_channel_image = (ImageView) itemView.findViewById(R.id.dvr_channel_image);
            dvr_channel_name = (TextView) itemView.findViewById(R.id.dvr_channel_name);
            dvr_channel_count = (TextView) itemView.findViewById(R.id.dvr_channel_count);
        }
    }
}
