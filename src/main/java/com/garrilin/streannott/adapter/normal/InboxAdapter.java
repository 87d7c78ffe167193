/*
 * Binds NotificationDTO items into striped item_inbox rows showing the title and sent time. Unread
 * notifications are styled bold white and the rest normal gray. The message text is set on every
 * row, but its view is kept hidden. Recycled rows reuse the ViewHolder stored in the view's tag.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.user.NotificationDTO;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Logger;

public class InboxAdapter extends ArrayAdapter<NotificationDTO> {
    private final Context context;

    public InboxAdapter(Context context) {
        super(context, 0);

        this.context = context;

    }

    public View getView(int position, View convertView, ViewGroup parent) {

        NotificationDTO item = getItem(position);
        // The item is dereferenced here for logging, so each item must be non-null.
        Logger.log("InboxAdapter " + item.toString());

        ViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_inbox, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Even positions get stripes_light and odd ones stripes_dark, e.g. position 4 → light, 5 →
        // dark.
        if (position % 2 == 0) {
            holder.item_inbox_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        } else {
            holder.item_inbox_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
        }

        // Hidden on every bind, so a recycled row always starts collapsed. The text is still
        // filled, so making the view visible shows this item's own message.
        holder.item_inbox_message.setVisibility(View.GONE);
        holder.item_inbox_message.setText(item.getMessage());
        holder.item_inbox_title.setText(item.getTitle());
        holder.item_inbox_time.setText(DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(item.getSentDate()));

        // Status is matched case-sensitively against "unread", and null or any other value is
        // treated as read. Both branches set typeface and color on title and time, so a recycled
        // row never keeps the other state's styling. The message view's color changes, but its
        // typeface is never set.
        if (item.getStatus() != null && item.getStatus().equals("unread")) {
            holder.item_inbox_title.setTypeface(null, Typeface.BOLD);
            holder.item_inbox_time.setTypeface(null, Typeface.BOLD);
            holder.item_inbox_time.setTextColor(Color.WHITE);
            holder.item_inbox_message.setTextColor(Color.WHITE);
            holder.item_inbox_title.setTextColor(Color.WHITE);
        } else {
            holder.item_inbox_title.setTypeface(null, Typeface.NORMAL);
            holder.item_inbox_time.setTypeface(null, Typeface.NORMAL);
            holder.item_inbox_title.setTextColor(Color.GRAY);
            holder.item_inbox_message.setTextColor(Color.GRAY);
            holder.item_inbox_time.setTextColor(Color.GRAY);
        }

        return convertView;
    }

    /**
     * Holds the child views of item_inbox, looked up once per inflated row.
     */
    public static class ViewHolder {
        private final LinearLayout item_inbox_wrapper;
        private final TextView item_inbox_title;
        private final TextView item_inbox_message;
        private final TextView item_inbox_time;

        public ViewHolder(View itemView) {

            item_inbox_wrapper = (LinearLayout) itemView.findViewById(R.id.item_inbox_wrapper);
            item_inbox_title = (TextView) itemView.findViewById(R.id.item_inbox_title);
            item_inbox_message = (TextView) itemView.findViewById(R.id.item_inbox_message);
            item_inbox_time = (TextView) itemView.findViewById(R.id.item_inbox_time);
        }
    }
}
