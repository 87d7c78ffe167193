/*
 * Fills each grid cell with a category's image and name, reusing recycled views through a
 * ViewHolder stored in the view's tag. Only image values containing "http" are loaded with
 * Picasso. Every other cell cancels any pending load and shows the default channel logo, and a
 * missing name leaves the text empty.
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
import com.garrilin.streannott.domain.content.Category;
import com.garrilin.streannott.util.Logger;

public class CategoriesAdapter extends ArrayAdapter<Category> {

    private final Context context;

    public CategoriesAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Category item = getItem(position);

        Logger.log("CategoryDTO item " + item.toString());

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_youtube_video, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled cell is cleared first so the previous category's picture does not show
            // while the new one loads.
            viewHolder.item_youtube_image.setImageBitmap(null);
        }

        boolean hasImage = false;
        // For example, an image value of "img/a.png" has no "http", so it falls through to the
        // default logo below.
        if (viewHolder.item_youtube_image != null && item.getImage() != null && item.getImage().contains("http")) {
            Picasso.with(context).load(item.getImage()).into(viewHolder.item_youtube_image);
            hasImage = true;
        }

        if (!hasImage) {
            // Cancelling matters for a recycled view: an earlier load for another category could
            // otherwise finish later and replace the default logo.
            Picasso.with(context).cancelRequest(viewHolder.item_youtube_image);
            viewHolder.item_youtube_image.setImageResource(R.mipmap.default_channel_logo);
        }

        if (viewHolder.item_youtube_text != null && item.getCategoryInfo() != null && item.getCategoryInfo().getName() != null) {
            viewHolder.item_youtube_text.setText(item.getCategoryInfo().getName());
        } else if (viewHolder.item_youtube_text != null) {
            // Clearing the text stops a recycled cell from keeping the name of the category it
            // showed before.
            viewHolder.item_youtube_text.setText("");
        }

        return convertView;
    }

    public static class ViewHolder {

        public final ImageView item_youtube_image;
        public final TextView item_youtube_text;

        public ViewHolder(View view) {
            item_youtube_image = (ImageView) view.findViewById(R.id.item_youtube_image);
            item_youtube_text = (TextView) view.findViewById(R.id.item_youtube_text);
        }
    }
}
