/*
 * Binds posts from an Instagram user's timeline into item_instagram rows. Each row shows a
 * thumbnail loaded with Picasso, with a transparent placeholder during loading, and the caption
 * text below it. Rows are recycled through a ViewHolder kept in the view's tag.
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
import com.garrilin.streannott.domain.instagram.InstagramUserResponse;
import com.garrilin.streannott.util.Logger;

public class InstagramUserTimelineAdapter extends ArrayAdapter<InstagramUserResponse.InstagramUserTimeLine> {
    private final Context context;

    public InstagramUserTimelineAdapter(Context context) {
        super(context, 0);

        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        InstagramUserResponse.InstagramUserTimeLine item = getItem(position);

        // Each item must be non-null, since it is dereferenced for the log line.
        Logger.log("InstagramSearchResponse item " + item.toString());

        ViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_instagram, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

            // A reused row drops its previous bitmap before binding, so the earlier post's image
            // doesn't stay visible during the new load.
            holder.item_instagram_image.setImageBitmap(null);
        }


        if (holder.item_instagram_image != null) {
            // Loading needs a thumbnail with a non-blank URL; getImages() itself is assumed
            // non-null. Any other case cancels the view's pending Picasso request, so an earlier
            // load can't arrive late, and shows the placeholder.
            if (item.getImages().getThumbnail() != null
                    && item.getImages().getThumbnail().getUrl() != null
                    && !item.getImages().getThumbnail().getUrl().trim().equals("")) {
                Picasso.with(context).load(item.getImages().getThumbnail().getUrl()).placeholder(R.drawable.instagram_transparent_placeholder).into(holder.item_instagram_image);
            } else {
                Picasso.with(context).cancelRequest(holder.item_instagram_image);
                holder.item_instagram_image.setImageResource(R.drawable.instagram_transparent_placeholder);
            }
        }

        // Items without a caption show an empty text view.
        if (item.getCaption() != null) {
            holder.item_instagram_text.setText(item.getCaption().getText());
        } else {
            holder.item_instagram_text.setText("");
        }

        return convertView;
    }

    /**
     * Holds item_instagram's image and caption views, found once when the row is inflated.
     */
    public static class ViewHolder {
        public final ImageView item_instagram_image;
        public final TextView item_instagram_text;

        public ViewHolder(View view) {

            item_instagram_image = (ImageView) view.findViewById(R.id.item_instagram_image);
            item_instagram_text = (TextView) view.findViewById(R.id.item_instagram_text);
        }
    }
}
