/*
 * Binds Instagram tag search results into item_instagram rows. Each row has a thumbnail loaded
 * with Picasso over a transparent placeholder and the post's caption. The user timeline and user
 * search adapters use the same layout and holder shape.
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
import com.garrilin.streannott.domain.instagram.InstagramTagsResponse;
import com.garrilin.streannott.util.Logger;

public class InstagramTagsAdapter extends ArrayAdapter<InstagramTagsResponse.InstagramTags> {
    private final Context context;

    public InstagramTagsAdapter(Context context) {
        super(context, 0);

        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        InstagramTagsResponse.InstagramTags item = getItem(position);

        // The item is dereferenced here for logging, so each item must be non-null.
        Logger.log("InstagramSearchResponse item " + item.toString());

        ViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.item_instagram, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {

            // On reuse, the old bitmap is cleared first, so the previous row's image is not shown
            // while the new thumbnail loads.
            holder = (ViewHolder) convertView.getTag();

            holder.item_instagram_image.setImageBitmap(null);
        }

        if (holder.item_instagram_image != null) {
            // getImages() is dereferenced without a check, so it must be non-null. The thumbnail
            // and its URL may be missing or blank. In that case the pending request is cancelled
            // so a late load can't fill this recycled view, and the placeholder is shown.
            if (item.getImages().getThumbnail() != null
                    && item.getImages().getThumbnail().getUrl() != null
                    && !item.getImages().getThumbnail().getUrl().trim().equals("")) {
                Picasso.with(context).load(item.getImages().getThumbnail().getUrl()).placeholder(R.drawable.instagram_transparent_placeholder).into(holder.item_instagram_image);
            } else {
                Picasso.with(context).cancelRequest(holder.item_instagram_image);
                holder.item_instagram_image.setImageResource(R.drawable.instagram_transparent_placeholder);
            }
        }

        // Captions may be absent, and the text is then cleared.
        if (item.getCaption() != null) {
            holder.item_instagram_text.setText(item.getCaption().getText());
        } else {
            holder.item_instagram_text.setText("");
        }

        return convertView;
    }

    /**
     * Caches the image and text views of item_instagram for reuse across recycled rows.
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
