/*
 * Binds ReminderDTO items to item_reminder rows, taking all shown data from the reminder's
 * TvProgramDTO. With a programme, the row gets its title, a start time formatted by DateTimeParser
 * into the reminder_starts_at string, an optional description and the channel's light-background
 * logo through Picasso. Without one, it gets a fixed unknown-programme title and the default
 * channel image, with the other fields hidden. Both branches set the visibility of every optional
 * view, so recycled rows never show another reminder's data.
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
import com.garrilin.streannott.domain.content.TvProgramDTO;
import com.garrilin.streannott.domain.user.ReminderDTO;
import com.garrilin.streannott.util.DateTimeParser;

/**
 * Rows of the reminder list: the channel logo, the programme title, when it starts and its
 * description. Tapping a row is handled by the list's owner, which offers to delete it.
 */
public class ReminderAdapter extends ArrayAdapter<ReminderDTO> {

    /**
     * Used for inflation, string formatting and Picasso.
     */
    private final Context context;

    public ReminderAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    /**
     * The four child views are looked up once per inflated row and kept in the row's tag.
     */
    public static class ViewHolder {
        private final ImageView item_reminder_channel_image;
        private final TextView item_reminder_title;
        private final TextView item_reminder_starttime;
        private final TextView item_reminder_description;

        public ViewHolder(View itemView) {
            item_reminder_channel_image = (ImageView) itemView.findViewById(R.id.item_reminder_channel_image);
            item_reminder_title = (TextView) itemView.findViewById(R.id.item_reminder_title);
            item_reminder_starttime = (TextView) itemView.findViewById(R.id.item_reminder_starttime);
            item_reminder_description = (TextView) itemView.findViewById(R.id.item_reminder_description);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ReminderDTO reminder = getItem(position);

        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_reminder, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The reminder itself must be non-null here; only its programme may be missing.
        TvProgramDTO program = reminder.getTvProgram();

        if (program != null) {
            holder.item_reminder_title.setText(program.getTitle());
            holder.item_reminder_starttime.setText(context.getString(R.string.reminder_starts_at,
                    DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(program.getStartDateTime())));
            // Shown again here because the null-programme branch may have hidden it on this
            // recycled row.
            holder.item_reminder_starttime.setVisibility(View.VISIBLE);

            // The description row is hidden when empty, so a recycled row shows no stale text.
            if (program.getDescription() != null && !program.getDescription().trim().isEmpty()) {
                holder.item_reminder_description.setText(program.getDescription());
                holder.item_reminder_description.setVisibility(View.VISIBLE);
            } else {
                holder.item_reminder_description.setVisibility(View.GONE);
            }

            // A blank or missing logo URL falls back to the default reminder image, and the load
            // is cancelled first so an earlier request for this row cannot replace it.
            if (program.getChannelLogoLightBg() != null && !program.getChannelLogoLightBg().trim().isEmpty()) {
                Picasso.with(context).load(program.getChannelLogoLightBg()).into(holder.item_reminder_channel_image);
            } else {
                Picasso.with(context).cancelRequest(holder.item_reminder_channel_image);
                holder.item_reminder_channel_image.setImageResource(R.drawable.default_reminder_channel);
            }
        } else {
            // A reminder whose programme is missing still gets a row, with a fixed title and no
            // time or description.
            holder.item_reminder_title.setText(context.getString(R.string.reminder_program_unknown));
            holder.item_reminder_starttime.setVisibility(View.GONE);
            holder.item_reminder_description.setVisibility(View.GONE);
            Picasso.with(context).cancelRequest(holder.item_reminder_channel_image);
            holder.item_reminder_channel_image.setImageResource(R.drawable.default_reminder_channel);
        }

        return view;
    }
}
