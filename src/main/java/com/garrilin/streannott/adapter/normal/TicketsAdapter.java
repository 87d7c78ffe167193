/*
 * Binds ticket types to striped event rows that show an image, name, price, description and
 * remaining availability. The price is stored in hundredths and shown in whole units, and
 * availability switches between a count in gray and a sold-out notice in red.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.reseller.TicketType;
import com.garrilin.streannott.util.Logger;

public class TicketsAdapter extends ArrayAdapter<TicketType> {
    private final Context context;

    public TicketsAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TicketType item = getItem(position);

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_event_tickets, parent, false);

            viewHolder = new ViewHolder(convertView);
            /**
             * Set the viewholder as the tag for current convertView
             */
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        /**
         * Alternate the row background colors
         */
        if (position % 2 == 0) {
            viewHolder.item_ticket_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        } else {
            viewHolder.item_ticket_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
        }

        /**
         * Set image
         */
        Logger.log("item.getImage " + item.getImage());
        // Picasso loads the image on every bind, and for a recycled row the new request replaces
        // any request still pending for the same ImageView.
        Picasso.with(context).load(item.getImage()).into(viewHolder.item_ticket_image);

        // getInfo() is dereferenced without a check, so every ticket type must carry info.
        viewHolder.item_ticket_name.setText(item.getInfo().getName());
        // The price is stored in hundredths and the float is printed without formatting, so 1250
        // shows as "$12.5" and 1200 as "$12.0".
        viewHolder.item_ticket_price.setText("$" + item.getPrice() / 100f);
        viewHolder.item_ticket_description.setText(item.getInfo().getDescription());

        // Remaining tickets are total minus reserved. With total 50 and reserved 20 the text reads
        // "30 <from> 50 <more>"; when 0 or fewer remain, the sold-out text is shown.
        if (item.getTotalTickets() - item.getReservedTickets() > 0) {
            viewHolder.item_ticket_reservation.setText(item.getTotalTickets() - item.getReservedTickets() + " " + context.getString(R.string.from) + " " + item.getTotalTickets() + " " + context.getString(R.string.more));
            // Each branch sets the text color, so a recycled row doesn't keep the red of a
            // sold-out ticket.
            viewHolder.item_ticket_reservation.setTextColor(context.getResources().getColor(R.color.color_gray));
        } else {
            viewHolder.item_ticket_reservation.setText(context.getString(R.string.sold_out));
            viewHolder.item_ticket_reservation.setTextColor(Color.RED);
        }
        return convertView;
    }

    public static class ViewHolder {
        private final LinearLayout item_ticket_wrapper;

        private final TextView item_ticket_name;
        private final TextView item_ticket_price;
        private final TextView item_ticket_description;
        private final TextView item_ticket_reservation;
        private final ImageView item_ticket_image;

        /**
         * Looks up all six row views once per inflated layout.
         */
        public ViewHolder(View convertView) {
            item_ticket_wrapper = (LinearLayout) convertView.findViewById(R.id.item_ticket_wrapper);
            item_ticket_name = (TextView) convertView.findViewById(R.id.item_ticket_name);
            item_ticket_price = (TextView) convertView.findViewById(R.id.item_ticket_price);
            item_ticket_description = (TextView) convertView.findViewById(R.id.item_ticket_description);
            item_ticket_reservation = (TextView) convertView.findViewById(R.id.item_ticket_reservation);
            item_ticket_image = (ImageView) convertView.findViewById(R.id.item_ticket_image);
        }
    }
}
