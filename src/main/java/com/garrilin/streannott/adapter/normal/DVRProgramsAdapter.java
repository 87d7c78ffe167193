/*
 * Binds a flat list of TvProgramDTO to item_dvr_program rows, where items with a null id act as
 * day headers. isEnabled and getView both branch on that null id, so whoever builds the list
 * inserts a header item, with a start time and no id, before each day's programmes. Programme rows
 * alternate light and dark stripes by list position, and headers use the header colour.
 * DateTimeParser formats the shown times from each item's start date-time.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.content.TvProgramDTO;
import com.garrilin.streannott.util.DateTimeParser;

/**
 * Adapter for the recorded programmes of one channel. Items with a null id are day-header rows
 * that show only the date; the others show start time and title.
 */
public class DVRProgramsAdapter extends ArrayAdapter<TvProgramDTO> {
    /**
     * Used for inflation and for the colour lookups in getView.
     */
    private final Context context;

    public DVRProgramsAdapter(Context context) {
        super(context, 0);

        this.context = context;
    }

    /**
     * Day headers are separators, not programmes, so the list does not report taps on them.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers, having a null id, return false, so the list ignores taps on them; every item
        // with an id is enabled.
        return getItem(position).getId() != null;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        TvProgramDTO program = getItem(position);

        ViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_dvr_program, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every branch sets text, colour and visibility, because recycled rows keep the state of
        // the item they showed before.
        if (program.getId() == null) {
            holder.dvr_program_wrapper.setBackgroundColor(context.getResources().getColor(R.color.act1_header_background));
            holder.dvr_program_time.setVisibility(View.GONE);
            holder.dvr_program_play.setVisibility(View.GONE);
            // The header reuses the title view to show the date in day-and-month form, with the
            // time and play icon hidden.
            holder.dvr_program_title.setText(DateTimeParser.parseStartTimeEEEEMMMMdd(program.getStartDateTime()));
        } else {
            // Striping uses the absolute position, headers included, so the colour of the first
            // programme depends on how many rows precede it; a header at position 0 puts the first
            // programme at position 1 on the dark stripe.
            if (position % 2 == 0) {
                holder.dvr_program_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
            } else {
                holder.dvr_program_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
            }
            holder.dvr_program_time.setVisibility(View.VISIBLE);
            holder.dvr_program_play.setVisibility(View.VISIBLE);
            // The time view shows only the hour and minute with AM or PM, because the day is given
            // by the header above.
            holder.dvr_program_time.setText(DateTimeParser.parseStartTimeHHmmAMPM(program.getStartDateTime()));
            holder.dvr_program_title.setText(program.getTitle());
        }

        return convertView;
    }

    public static class ViewHolder {
        private final LinearLayout dvr_program_wrapper;
        private final TextView dvr_program_time;
        private final TextView dvr_program_title;
        private final ImageView dvr_program_play;

        public ViewHolder(View itemView) {

            dvr_program_wrapper = (LinearLayout) itemView.findViewById(R.id.dvr_program_wrapper);
            dvr_program_time = (TextView) itemView.findViewById(R.id.dvr_program_time);
            dvr_program_title = (TextView) itemView.findViewById(R.id.dvr_program_title);
            dvr_program_play = (ImageView) itemView.findViewById(R.id.dvr_program_play);
        }
    }
}
