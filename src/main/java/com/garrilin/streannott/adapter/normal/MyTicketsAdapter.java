/*
 * Shows the user's ticket reservations, one row each, with the event's background, logo and
 * barcode images, event name, location, start time and seat number. Every bind resets the whole
 * row: images are loaded or cleared, texts set or blanked, and text colors first restored to the
 * layout defaults the ViewHolder captured, then overridden by the event's label color when it
 * parses. That order matters because rows are recycled, so a color or picture from an earlier
 * ticket would otherwise stay on the row.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.content.TicketReservation;
import com.garrilin.streannott.domain.reseller.Event;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Logger;

public class MyTicketsAdapter extends ArrayAdapter<TicketReservation> {

    private final Context context;

    public MyTicketsAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TicketReservation item = getItem(position);
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_my_tickets, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Logger.log("item.getLogo " + (item.getEvent() != null ? item.getEvent().getLogo() : null));
        Logger.log("item.getBackground " + (item.getEvent() != null ? item.getEvent().getBackground() : null));
        Logger.log("item.getTicketBarcodeUrl " + item.getTicketBarcodeUrl());


        // Each image is loaded only when its URL contains "http". Otherwise that image view is
        // cleared.
        if (item.getEvent() != null && item.getEvent().getBackground() != null && item.getEvent().getBackground().contains("http")) {
            Picasso.with(context).load(item.getEvent().getBackground()).into(holder.item_my_tickets_image);
        } else {
            // Cancelling first stops a Picasso load still pending for the row's previous ticket
            // from landing in this view after it is cleared.
            Picasso.with(context).cancelRequest(holder.item_my_tickets_image);
            holder.item_my_tickets_image.setImageDrawable(null);
        }

        if (item.getEvent() != null && item.getEvent().getLogo() != null && item.getEvent().getLogo().contains("http")) {
            Picasso.with(context).load(item.getEvent().getLogo()).into(holder.item_my_tickets_logo);
        } else {
            Picasso.with(context).cancelRequest(holder.item_my_tickets_logo);
            holder.item_my_tickets_logo.setImageDrawable(null);
        }

        if (item.getTicketBarcodeUrl() != null && item.getTicketBarcodeUrl().contains("http")) {
            Picasso.with(context).load(item.getTicketBarcodeUrl()).into(holder.item_my_tickets_code);
        } else {
            Picasso.with(context).cancelRequest(holder.item_my_tickets_code);
            holder.item_my_tickets_code.setImageDrawable(null);
        }

        // Without an event, the text fields are cleared.
        if (item.getEvent() != null) {

            // Each text is its localized label, a CRLF line break, then the value, so label and
            // value sit on separate lines; the start time is formatted by DateTimeParser.
            Event event = new Event(item.getEvent());

            holder.item_my_tickets_event_name.setText(context.getString(R.string.event) + "\r\n" + event.getInfo().getName());


            holder.item_my_tickets_event_location.setText(context.getString(R.string.location) + "\r\n" + event.getLocation());

            holder.item_my_tickets_event_time.setText(context.getString(R.string.date) + "\r\n" + DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(event.getEventStart()));
            if (item.getSeatNumber() != null && !item.getSeatNumber().trim().equals("")) {

                // The seat text puts two line feeds between label and number, leaving a blank
                // line; a null or whitespace-only seat number blanks the field.
                holder.item_my_tickets_seat.setText(context.getString(R.string.seat_number) + "\n\n" + item.getSeatNumber());

            } else {
                holder.item_my_tickets_seat.setText("");
            }

            // Defaults are restored before any label color, so a row earlier bound to an event
            // with a custom color does not keep it when this event has none or an unreadable one.
            holder.item_my_tickets_event_name.setTextColor(holder.defaultNameColors);
            holder.item_my_tickets_event_location.setTextColor(holder.defaultLocationColors);
            holder.item_my_tickets_event_time.setTextColor(holder.defaultTimeColors);
            holder.item_my_tickets_seat.setTextColor(holder.defaultSeatColors);

            if (event.getLabelColor() != null) {
                try {

                    // Color.parseColor takes forms such as "#RRGGBB" and throws
                    // IllegalArgumentException on text it cannot read; it runs before any
                    // setTextColor, so a bad value leaves all four fields on their defaults and is
                    // only logged. The seat takes the label color only when a seat number is
                    // shown.
                    int labelColor = Color.parseColor(event.getLabelColor());
                    holder.item_my_tickets_event_name.setTextColor(labelColor);
                    holder.item_my_tickets_event_location.setTextColor(labelColor);
                    holder.item_my_tickets_event_time.setTextColor(labelColor);

                    if (item.getSeatNumber() != null && !item.getSeatNumber().trim().equals("")) {
                        holder.item_my_tickets_seat.setTextColor(labelColor);
                    }
                } catch (Exception e) {
                    Logger.logError(item.getEvent().getLabelColor() + " is not color", e);
                }

            }

        } else {
            holder.item_my_tickets_event_name.setText("");
            holder.item_my_tickets_event_location.setText("");
            holder.item_my_tickets_event_time.setText("");
            holder.item_my_tickets_seat.setText("");
        }


        return view;
    }

    public static class ViewHolder {
        private final TextView item_my_tickets_event_location;
        private final TextView item_my_tickets_event_name;
        private final TextView item_my_tickets_event_time;
        private final TextView item_my_tickets_seat;
        private final ImageView item_my_tickets_image;
        private final ImageView item_my_tickets_logo;
        private final ImageView item_my_tickets_code;
        /**
         * These are the colors of the freshly inflated layout, captured before any bind changes
         * them, which is what lets each bind put back the original look.
         */
        private final ColorStateList defaultNameColors;
        private final ColorStateList defaultLocationColors;
        private final ColorStateList defaultTimeColors;
        private final ColorStateList defaultSeatColors;

        public ViewHolder(View itemView) {
            item_my_tickets_event_location = (TextView) itemView.findViewById(R.id.item_my_tickets_event_location);
            item_my_tickets_event_name = (TextView) itemView.findViewById(R.id.item_my_tickets_event_name);
            item_my_tickets_event_time = (TextView) itemView.findViewById(R.id.item_my_tickets_event_time);
            item_my_tickets_seat = (TextView) itemView.findViewById(R.id.item_my_tickets_seat);
            item_my_tickets_image = (ImageView) itemView.findViewById(R.id.item_my_tickets_image);
            item_my_tickets_logo = (ImageView) itemView.findViewById(R.id.item_my_tickets_logo);
            item_my_tickets_code = (ImageView) itemView.findViewById(R.id.item_my_tickets_code);
            defaultNameColors = item_my_tickets_event_name.getTextColors();
            defaultLocationColors = item_my_tickets_event_location.getTextColors();
            defaultTimeColors = item_my_tickets_event_time.getTextColors();
            defaultSeatColors = item_my_tickets_seat.getTextColors();
        }
    }
}
