/*
 * Binds YoutubeResponse.Items to item_youtube_video tiles. The medium thumbnail URL, reached
 * through snippet and thumbnails with a null check at each step, is loaded by Picasso, and the
 * snippet title fills the text. When a piece is missing, the default channel logo and an empty
 * title are set explicitly, so a recycled tile shows nothing of its previous item. Each bind also
 * logs the item.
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
import com.garrilin.streannott.domain.youtube.YoutubeResponse;
import com.garrilin.streannott.util.Logger;

/**
 * Grid of YouTube videos and playlists: the medium thumbnail with the title below.
 */
public class YoutubeAdapter extends ArrayAdapter<YoutubeResponse.Items> {

    /**
     * Used for inflation and Picasso.
     */
    private final Context context;

    public YoutubeAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        YoutubeResponse.Items item = getItem(position);

        // Logs on every bind, so scrolling writes one line per shown tile; the item must be
        // non-null, because toString is called on it.
        Logger.log("YoutubeAdapter item " + item.toString());

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_youtube_video, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled view clears its old thumbnail so the previous video's picture does not
            // show while the new one loads.
            viewHolder.item_youtube_image.setImageBitmap(null);
        }

        String thumbnailUrl = null;
        if (item.getSnippet() != null && item.getSnippet().getThumbnails() != null
                && item.getSnippet().getThumbnails().getMedium() != null) {
            // Only the medium size is read, so an item that has only other sizes gets the default
            // logo.
            thumbnailUrl = item.getSnippet().getThumbnails().getMedium().getUrl();
        }

        // Only thumbnails containing "http" are loaded. Others fall back to the default logo.
        if (thumbnailUrl != null && thumbnailUrl.contains("http")) {
            Picasso.with(context).load(thumbnailUrl).into(viewHolder.item_youtube_image);
        } else {
            // Cancelling keeps a load started for the tile's earlier item from replacing the
            // default logo.
            Picasso.with(context).cancelRequest(viewHolder.item_youtube_image);
            viewHolder.item_youtube_image.setImageResource(R.mipmap.default_channel_logo);
        }

        if (item.getSnippet() != null && item.getSnippet().getTitle() != null) {
            viewHolder.item_youtube_text.setText(item.getSnippet().getTitle());
        } else {
            // The title is cleared rather than left alone, so a recycled tile never keeps the
            // previous video's title.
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
