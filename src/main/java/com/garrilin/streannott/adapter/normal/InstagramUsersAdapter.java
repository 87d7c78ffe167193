/*
 * Binds Instagram user search results into item_instagram rows. Each row shows the profile
 * picture, loaded with Picasso over a transparent placeholder, and the username prefixed with "@".
 * Recycled rows reuse the ViewHolder in the view's tag.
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
import com.garrilin.streannott.domain.instagram.InstagramSearchResponse;
import com.garrilin.streannott.util.Logger;

public class InstagramUsersAdapter extends ArrayAdapter<InstagramSearchResponse.InstagramUsers> {
    private final Context context;

    public InstagramUsersAdapter(Context context) {
        super(context, 0);

        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        InstagramSearchResponse.InstagramUsers item = getItem(position);

        // Dereferences the item for logging, so a null item fails here.
        Logger.log("InstagramSearchResponse item " + item.toString());

        ViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_instagram, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

            // Clearing the bitmap on reuse keeps the previous user's picture from showing while
            // the new one loads.
            holder.item_instagram_image.setImageBitmap(null);
        }


        if (holder.item_instagram_image != null) {
            // Only a non-null, non-blank profile picture URL is loaded. Otherwise the pending
            // request is cancelled so a late load can't fill this row, and the placeholder is set.
            if (item.getProfile_picture() != null
                    && !item.getProfile_picture().trim().equals("")) {
                Picasso.with(context).load(item.getProfile_picture()).placeholder(R.drawable.instagram_transparent_placeholder).into(holder.item_instagram_image);
            } else {
                Picasso.with(context).cancelRequest(holder.item_instagram_image);
                holder.item_instagram_image.setImageResource(R.drawable.instagram_transparent_placeholder);
            }
        }

        // Username "abc" is shown as "@abc"; a null username shows "@null" through string
        // concatenation.
        holder.item_instagram_text.setText("@" + item.getUsername());

        return convertView;
    }

    /**
     * Caches the picture and username views of item_instagram.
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
