/*
 * Shows one icon per channel in a grid, reusing views through a ViewHolder in the view's tag. Four
 * fixed channel ids map to bundled home-screen icons. Any other id loads its image URL with a
 * transparent placeholder, or shows the default channel logo when the URL is blank. getId must not
 * be null, since it is compared with equals.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.content.ChannelDTO;
import com.garrilin.streannott.util.Logger;

public class ChannelsMainAdapter extends ArrayAdapter<ChannelDTO> {

    private final Context context;

    public ChannelsMainAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChannelDTO item = getItem(position);

        Logger.log("ChannelDTO item " + item.toString());

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // When a view is recycled, its pending Picasso load is cancelled and the bitmap
            // cleared, so a late image from an earlier channel cannot land on this cell.
            Picasso.with(context).cancelRequest(viewHolder.item_channel_image);
            viewHolder.item_channel_image.setImageBitmap(null);
        }

        if (viewHolder.item_channel_image != null) {
            if (item.getId().equals("facebook")) {
                viewHolder.item_channel_image.setImageResource(R.drawable.icon_facebook_home);
            } else if (item.getId().equals("twitter")) {
                viewHolder.item_channel_image.setImageResource(R.drawable.icon_twitter_home);
            } else if (item.getId().equals("instagram")) {
                viewHolder.item_channel_image.setImageResource(R.drawable.icon_instagram_home);
            } else if (item.getId().equals("email")) {
                viewHolder.item_channel_image.setImageResource(R.drawable.icon_mail_home);
            } else {
                // The value is trimmed before the empty check, so a value made only of spaces
                // counts as blank and gets the default logo.
                if (item.getImage() != null && !item.getImage().trim().equals("")) {
                    Picasso.with(context).load(item.getImage()).placeholder(R.drawable.channel_transparent_placeholder).into(viewHolder.item_channel_image);
                } else {
                    viewHolder.item_channel_image.setImageResource(R.mipmap.default_channel_logo);
                }
            }
        }


        return convertView;
    }

    public static class ViewHolder {

        public final ImageView item_channel_image;

        public ViewHolder(View view) {
            item_channel_image = (ImageView) view.findViewById(R.id.item_channel_image);
        }
    }
}
