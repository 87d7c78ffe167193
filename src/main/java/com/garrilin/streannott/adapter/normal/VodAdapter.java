/*
 * Binds VOD groups to rows that each pair a title with a nested RecyclerView, whose adapter comes
 * from the item itself. Rows alternate between a translucent black and a transparent background.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.vod.VodView;
import com.garrilin.streannott.util.Logger;

public class VodAdapter extends ArrayAdapter<VodView> {
    private final Context context;

    public VodAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem must return non-null here, since the title is logged before any check.
        VodView viewVod = getItem(position);
        Logger.log("vod adapter item: " + viewVod.getTitle());
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_vod, parent, false);

            viewHolder = new ViewHolder(convertView);
            /**
             * Set the viewholder as the tag for current convertView
             */
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        /**
         * Set color for items
         */
        if (position % 2 == 0) {
            // Both branches set the background, so a recycled row never keeps the other stripe.
            viewHolder.vod_item_wrapper.setBackgroundColor(context.getResources().getColor(R.color.black_background_alpha));
        } else {
            viewHolder.vod_item_wrapper.setBackgroundColor(Color.TRANSPARENT);
        }

        /**
         * Set the title
         */
        viewHolder.title.setText(viewVod.getTitle());
        /**
         * Set the adapter
         */
        viewHolder.recyclerView.setAdapter(viewVod.getAdapter());

        // By this point a recycled row's nested list has been switched to this item's adapter, so
        // it no longer lists the previous item's entries.
        return convertView;


    }


    public static class ViewHolder {
        public LinearLayout vod_item_wrapper;
        public TextView title;
        public RecyclerView recyclerView;

        /**
         * Finds the wrapper, the title and the nested RecyclerView once per inflated row, so
         * rebinding avoids repeated lookups.
         */
        public ViewHolder(View convertView) {
            vod_item_wrapper = (LinearLayout) convertView.findViewById(R.id.vod_item_wrapper);
            title = (TextView) convertView.findViewById(R.id.title_vod);
            recyclerView = (RecyclerView) convertView.findViewById(R.id.recycle_view_vod);
        }
    }

}
