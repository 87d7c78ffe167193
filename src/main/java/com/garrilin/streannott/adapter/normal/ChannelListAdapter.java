/*
 * Builds the striped list rows for featured content. Each row shows an order number, a name and an
 * image, and recycled rows are reused through a ViewHolder kept in the view's tag. The stripe
 * color comes from the row position, not from the item. The image, order and name are all set
 * again on every call, so nothing from a recycled row carries over.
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
import com.garrilin.streannott.domain.reseller.FeaturedContentDTO;

public class ChannelListAdapter extends ArrayAdapter<FeaturedContentDTO> {

    private final Context context;

    public ChannelListAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FeaturedContentDTO featuredContentDTO = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_channels_listview, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Even positions get the light stripe and odd positions the dark one; for example, rows 0,
        // 1 and 2 come out light, dark, light.
        if (position%2 == 0) {
            viewHolder.channel_listview_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        } else {
            viewHolder.channel_listview_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
        }

        // Only values containing "http" are loaded. Otherwise any pending load for the reused view
        // is cancelled, so it cannot overwrite the launcher-icon fallback.
        if (featuredContentDTO.getImage() != null && featuredContentDTO.getImage().contains("http")) {
            Picasso.with(context).load(featuredContentDTO.getImage()).into(viewHolder.channel_listview_image);
        } else {
            Picasso.with(context).cancelRequest(viewHolder.channel_listview_image);
            viewHolder.channel_listview_image.setImageResource(R.mipmap.ic_launcher);
        }
        if (featuredContentDTO.getOrder() != null) {
            // An order of 3 is shown as "3."; a null order clears the label, so a recycled row
            // does not keep the old number.
            viewHolder.channel_listview_postion.setText(featuredContentDTO.getOrder() + ".");
        } else {
            viewHolder.channel_listview_postion.setText("");
        }
        viewHolder.channel_listview_name.setText(featuredContentDTO.getName());

        return convertView;
    }

    public static class ViewHolder {

        private final LinearLayout channel_listview_wrapper;
        private final TextView channel_listview_postion;
        private final TextView channel_listview_name;
        private final ImageView channel_listview_image;

        public ViewHolder(View itemView) {
            channel_listview_wrapper = (LinearLayout) itemView.findViewById(R.id.channel_listview_wrapper);
            channel_listview_postion = (TextView) itemView.findViewById(R.id.channel_listview_postion);
            channel_listview_name = (TextView) itemView.findViewById(R.id.channel_listview_name);
            channel_listview_image = (ImageView) itemView.findViewById(R.id.channel_listview_image);
        }
    }
}
