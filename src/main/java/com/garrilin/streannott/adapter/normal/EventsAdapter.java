/*
 * Binds Event items into item_event rows. Each row shows a portrait image loaded with Picasso, a
 * line joining the formatted start time and the location, and the name taken from the event's info
 * object. Rows are recycled through a ViewHolder kept in the view's tag.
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

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.reseller.Event;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Logger;

public class EventsAdapter extends ArrayAdapter<Event> {

    private final Context context;

    public EventsAdapter(Context context) {
        super(context, 0);

        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        Event item = getItem(position);
        // The item is dereferenced here for logging, so each item must be non-null.
        Logger.log("EventsAdapter getView: " + item.toString());

        ViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_event, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A non-blank URL loads into the image, and a whitespace-only URL counts as blank through
        // trim. Otherwise the pending Picasso request for that ImageView is cancelled and the
        // image cleared. Without this, a recycled row would keep the previous event's picture or
        // receive it from a load that finishes late.
        if (holder.item_event_image != null
                && item.getPortraitImage() != null
                && !item.getPortraitImage().trim().equals("")) {
            Picasso.with(context).load(item.getPortraitImage()).into(holder.item_event_image);
        } else if (holder.item_event_image != null) {
            Picasso.with(context).cancelRequest(holder.item_event_image);
            holder.item_event_image.setImageDrawable(null);
        }

        // Yields "<formatted start>, <location>". A null location shows as "null" through string
        // concatenation.
        holder.item_event_date.setText(DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(item.getEventStart()) + ", " + item.getLocation());
        holder.item_event_title.setText(item.getInfo().getName());

        return convertView;
    }

    /**
     * Holds the lookups of item_event's child views; the image view is null-checked before use in
     * getView.
     */
    public static class ViewHolder {
        public LinearLayout item_event_wrapper;
        public TextView item_event_title;
        public TextView item_event_date;
        public ImageView item_event_image;

        public ViewHolder(View view) {

            item_event_wrapper = (LinearLayout) view.findViewById(R.id.item_event_wrapper);
            item_event_title = (TextView) view.findViewById(R.id.item_event_title);
            item_event_date = (TextView) view.findViewById(R.id.item_event_date);
            item_event_image = (ImageView) view.findViewById(R.id.item_event_image);
        }
    }
}
