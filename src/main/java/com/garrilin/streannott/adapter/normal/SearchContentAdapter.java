/*
 * Binds SearchedContent items to rows of a list. Each row shows the item's image, loaded through
 * Picasso with a placeholder, or a default logo when there is no image URL, plus a small icon
 * chosen from the item's type string. Rows are recycled through a ViewHolder stored as the view's
 * tag, so every bind must overwrite what the row's previous item left in its views. A private
 * helper can also ask the YouTube API for one video's snippet and load its medium thumbnail into a
 * given ImageView when the response has one.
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
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.domain.content.SearchedContent;
import com.garrilin.streannott.domain.youtube.YoutubeResponse;
import com.garrilin.streannott.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Built with resource id 0 because getView inflates its own layout; items are added through the
 * inherited ArrayAdapter methods.
 */
public class SearchContentAdapter extends ArrayAdapter<SearchedContent> {

    private final Context context;

    public SearchContentAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    /**
     * Inflates R.layout.item_search only when no recycled row is passed in; otherwise it reuses
     * the holder from the tag. getItem must return non-null here, since item.toString() is called
     * at once.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchedContent item = getItem(position);
        ViewHolder viewHolder;
        Logger.log("SearchContentAdapter item " + item.toString());

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search,
                    parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

            //reset to null for recycling problems (same image for all list rows)
            viewHolder.item_main_layout_image.setImageBitmap(null);
        }
        Logger.log("SearchContentAdapter item getType() " + item.getType());

        if (viewHolder.item_main_layout_image != null) {
            // An image string that is null, empty or only whitespace falls back to the default
            // logo; for example "  " trims to "" and takes the else branch.
            if (item.getImage() != null && !item.getImage().trim().equals("")) {
                Picasso.with(context)
                        .load(item.getImage())
                        .placeholder(R.drawable.channel_transparent_placeholder)
                        .into(viewHolder.item_main_layout_image);
            } else {
                // Cancelling matters on a recycled row: a load still running for the row's
                // previous item would otherwise finish later and overwrite the default logo.
                Picasso.with(context).cancelRequest(viewHolder.item_main_layout_image);
                viewHolder.item_main_layout_image.setImageResource(R.mipmap.default_channel_logo);
            }
        }
        // The live icon is the default, so a null type or any type other than the four matched
        // strings keeps it. Matching is case-sensitive.
        viewHolder.item_main_layout_image_type.setImageResource(R.drawable.live);
        if(viewHolder.item_main_layout_image_type != null && item.getType() != null){
            if (item.getType().equals("channel")) {
                viewHolder.item_main_layout_image_type.setImageResource(R.drawable.live);

            } else if (item.getType().equals("vod")) {
                viewHolder.item_main_layout_image_type.setImageResource(R.drawable.ic_movies);
            } else if (item.getType().equals("news")) {
                viewHolder.item_main_layout_image_type.setImageResource(R.drawable.ic_news);

            } else if (item.getType().equals("show")) {
                viewHolder.item_main_layout_image_type.setImageResource(R.drawable.ic_shows);
            }
        }


        return convertView;
    }

    /**
     * Sends an asynchronous request for the snippet part for url, with a field filter that limits
     * the reply to title, the default and medium thumbnail URLs, and id. The thumbnail is loaded
     * only when the first returned item has a non-empty medium URL.
     */
    private void getSingleYoutubeVideo(String url, final ImageView item_main_layout_image) {
        Logger.log("getSingleYoutubeVideo " + url);
        AppController.getInstance().getApiYoutubeInterface().getSingleVideo(
                "snippet",
                url,
                "items/snippet/title, items/snippet/thumbnails/default/url, items/snippet/thumbnails/medium/url, items/id",
                "YOUR_YOUTUBE_API_KEY")
                .enqueue(new Callback<YoutubeResponse>() {
                    @Override
                    public void onResponse(Call<YoutubeResponse> call, Response<YoutubeResponse> response) {
                        Logger.log("getSingleYoutubeVideo response " + response);
                        if (response.body().getItems() != null && response.body().getItems().size() > 0 && response.body().getItems().get(0).getSnippet() != null && response.body().getItems().get(0).getSnippet().getThumbnails() != null && response.body().getItems().get(0).getSnippet().getThumbnails().getaDefault() != null && response.body().getItems().get(0).getSnippet().getThumbnails().getMedium().getUrl() != null && !response.body().getItems().get(0).getSnippet().getThumbnails().getMedium().getUrl().trim().equals("")) {
                            Picasso.with(context)
                                    .load(response.body().getItems().get(0).getSnippet().getThumbnails().getMedium().getUrl())
                                    .into(item_main_layout_image);
                        }
                    }

                    // Network failures are ignored, and the ImageView keeps whatever it already
                    // shows.
                    @Override
                    public void onFailure(Call<YoutubeResponse> call, Throwable t) {
                    }
                });
    }

    /**
     * Caches the row's two image views so findViewById runs once per inflated row, not on every
     * bind.
     */
    public static class ViewHolder {
        public final View view;
        public final ImageView item_main_layout_image;
        public final ImageView item_main_layout_image_type;

        public ViewHolder(View view) {
            this.view = view;

            item_main_layout_image = (ImageView) view.findViewById(R.id.item_main_layout_image);
            item_main_layout_image_type = (ImageView) view.findViewById(R.id.item_main_layout_image_type);
        }
    }


}
