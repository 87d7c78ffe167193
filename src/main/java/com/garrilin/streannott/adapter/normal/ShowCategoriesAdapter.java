/*
 * Binds categories to rows that show a logo loaded by Picasso and a name, falling back to a
 * default logo and an empty name when data is missing. Recycled rows are cleared, so they never
 * show another category's image or title.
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

public class ShowCategoriesAdapter extends ArrayAdapter<Category> {
    private final Context context;

    public ShowCategoriesAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Category item = getItem(position);
        Logger.log("CategoryDTO item " + item.toString());

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shows_category, parent, false);

            viewHolder = new ViewHolder(convertView);
            /**
             * Set the viewholder as the tag for current convertView
             */
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // Clearing the bitmap of a recycled row keeps the previous category's logo from
            // showing while the new one loads.
            viewHolder.item_shows_category_image.setImageBitmap(null);
        }

        boolean imageSet = false;
        /**
         * Set logo
         */
        if (viewHolder.item_shows_category_image != null && item.getImage() != null && item.getImage().contains("http")) {
            Picasso.with(context).load(item.getImage()).into(viewHolder.item_shows_category_image);
            imageSet = true;
        }
        if (!imageSet) {
            // Cancelling matters for recycled rows, because an earlier load still running for this
            // ImageView would replace the default logo when it completes.
            Picasso.with(context).cancelRequest(viewHolder.item_shows_category_image);
            viewHolder.item_shows_category_image.setImageResource(R.mipmap.default_channel_logo);
        }

        /**
         * Set name
         */
        if (viewHolder.item_shows_category_title != null && item.getCategoryInfo() != null && item.getCategoryInfo().getName() != null) {
            viewHolder.item_shows_category_title.setText(item.getCategoryInfo().getName());
        } else if (viewHolder.item_shows_category_title != null) {
            // Clearing the title keeps a recycled row from showing a previous name.
            viewHolder.item_shows_category_title.setText("");
        }


        return convertView;
    }

    public static class ViewHolder {
        public final ImageView item_shows_category_image;
        public final TextView item_shows_category_title;

        /**
         * Finds the image and title views once per inflated row.
         */
        public ViewHolder(View convertView) {
            item_shows_category_image = (ImageView) convertView.findViewById(R.id.item_shows_category_image);
            item_shows_category_title = (TextView) convertView.findViewById(R.id.item_shows_category_title);
        }
    }
}
