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
import com.garrilin.streannott.domain.content.VideoOnDemand;
import com.garrilin.streannott.util.Logger;

/**
 * News grid tiles: the item's image with its title below. Images that are not http URLs fall
 * back to the default channel logo.
 */
public class NewsAdapter extends ArrayAdapter<VideoOnDemand> {

    private final Context context;

    public NewsAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoOnDemand item = getItem(position);
        Logger.log("NewsAdapter item " + item.toString());

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // Clears the recycled tile's picture so it does not show while the new one loads.
            viewHolder.item_news_image.setImageBitmap(null);
        }

        // The wide image is preferred, then the poster.
        String image = null;
        if (item.getImage() != null && item.getImage().contains("http")) {
            image = item.getImage();
        } else if (item.getPosterImage() != null && item.getPosterImage().contains("http")) {
            image = item.getPosterImage();
        }

        if (image != null) {
            Picasso.with(context)
                    .load(image)
                    .placeholder(R.drawable.drawable_transparent)
                    .error(R.mipmap.default_channel_logo)
                    .into(viewHolder.item_news_image);
        } else {
            Picasso.with(context).cancelRequest(viewHolder.item_news_image);
            viewHolder.item_news_image.setImageResource(R.mipmap.default_channel_logo);
        }

        // Set on every bind, so a recycled tile never keeps the previous title.
        if (item.getVideoOnDemandInfo() != null && item.getVideoOnDemandInfo().getTitle() != null) {
            viewHolder.item_news_title.setText(item.getVideoOnDemandInfo().getTitle());
        } else {
            viewHolder.item_news_title.setText("");
        }

        return convertView;
    }

    public static class ViewHolder {
        public final ImageView item_news_image;
        public final TextView item_news_title;

        public ViewHolder(View view) {
            item_news_image = (ImageView) view.findViewById(R.id.item_news_image);
            item_news_title = (TextView) view.findViewById(R.id.item_news_title);
        }
    }
}
