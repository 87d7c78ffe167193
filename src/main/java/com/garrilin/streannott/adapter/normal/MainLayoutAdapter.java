/*
 * Binds each FeaturedContentDTO to a row inflated from item_main_layout, choosing the row's text
 * and picture by the item's type string. With showTitles set, the name goes into the title view;
 * otherwise a watermark label may show it. The picture comes from the item's own URL through
 * Picasso, from a medium YouTube thumbnail looked up by item id in the map given to the
 * constructor, or from a bitmap cached in an "images" directory, with a default logo when the URL
 * is blank. Rows are recycled through ViewHolder tags.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.reseller.FeaturedContentDTO;
import com.garrilin.streannott.domain.youtube.YoutubeResponse;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.ImageLoader;
import com.garrilin.streannott.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class MainLayoutAdapter extends ArrayAdapter<FeaturedContentDTO> {

    private final Context context;
    /**
     * Keyed by FeaturedContentDTO id and read only for youtube_video items without their own image
     * URL; the constructor replaces this empty map with the caller's.
     */
    private Map<String, YoutubeResponse.Items> youtubeSingleVideos = new HashMap<>();
    private boolean showTitles;
    private boolean showWatermark;
    private String useragent;

    public MainLayoutAdapter(Context context, Map<String, YoutubeResponse.Items> youtubeSingleVideos, boolean showTitles, boolean showWatermark) {
        super(context, 0);
        Logger.log("MainLayoutAdapter CONS ");
        this.context = context;
        this.youtubeSingleVideos = youtubeSingleVideos;
        this.showTitles = showTitles;
        this.showWatermark = showWatermark;
        try {
            // Creating a WebView reads the device's default user agent string; if that throws, the
            // text "N/A" is kept instead.
            useragent = new WebView(context).getSettings().getUserAgentString();
        } catch (Exception e) {
            useragent = "N/A";
        }
    }

    /**
     * Views are found once per inflated row so recycled rows skip findViewById; a view absent from
     * the layout is null, which getView checks for the image, title and watermark views.
     */
    public static class ViewHolder {
        public final View view;
        public final ImageView item_main_layout_image;
        public final TextView item_main_layout_text;
        public final TextView item_main_layout_watermark;
        public final RelativeLayout ads_player_video_wrapper;
        public final TextView exo_vast_player_learn_more;
        public final TextView exo_vast_player_duration;
        public final ImageView exo_vast_player_mute;

        public ViewHolder(View view) {
            this.view = view;
            item_main_layout_image = (ImageView) view.findViewById(R.id.item_main_layout_image);
            item_main_layout_text = (TextView) view.findViewById(R.id.item_main_layout_text);
            item_main_layout_watermark = (TextView) view.findViewById(R.id.item_main_layout_watermark);
            ads_player_video_wrapper = (RelativeLayout) view.findViewById(R.id.ads_player_video_wrapper);
            exo_vast_player_learn_more = (TextView) view.findViewById(R.id.exo_vast_player_learn_more);
            exo_vast_player_duration = (TextView) view.findViewById(R.id.exo_vast_player_duration);
            exo_vast_player_mute = (ImageView) view.findViewById(R.id.exo_vast_player_mute);

        }
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final FeaturedContentDTO item = getItem(position);

        Logger.log("FeaturedContentDTO item " + item.toString());

        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_main_layout, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            // A recycled row may still have a Picasso load pending for its previous item;
            // cancelling it and clearing the bitmap keeps the old picture out of the new item's
            // row.
            holder = (ViewHolder) view.getTag();
            Picasso.with(context).cancelRequest(holder.item_main_layout_image);
            holder.item_main_layout_image.setImageBitmap(null);
        }

        Logger.log("FeaturedContentDTO item getType() " + item.getType());
        Logger.log("FeaturedContentDTO item getName() " + item.getName());

        Logger.log("FeaturedContentDTO item showTitles " + showTitles);

        Logger.log("FeaturedContentDTO item showTitles " + showTitles);

        if (showTitles) {
            if (holder.item_main_layout_text != null) {
                holder.item_main_layout_text.setVisibility(View.VISIBLE);
                holder.item_main_layout_text.setText(item.getName());
            }
        } else {

            // Shows the watermark when the item asks for one, or when the adapter-wide flag is on
            // and the type is one of the three YouTube types. Example: youtube_playlist, item flag
            // false, showWatermark true gives a visible watermark; local_video with the same flags
            // hides it.
            if (item.isShowWatermark()
                    || (showWatermark && (item.getType().equals("youtube_video")
                    || item.getType().equals("youtube_category")
                    || item.getType().equals("youtube_playlist")))) {
                if (holder.item_main_layout_watermark != null) {
                    holder.item_main_layout_watermark.setVisibility(View.VISIBLE);
                    holder.item_main_layout_watermark.setText(item.getName());
                }
            } else if (holder.item_main_layout_watermark != null) {
                holder.item_main_layout_watermark.setVisibility(View.GONE);
            }
        }

        if (holder.item_main_layout_image != null) {

            if (item.getType().equals("local_video")
                    || item.getType().equals("vast")) {

                Logger.log("FeaturedContentDTO item getImage() " + item.getImage());
                String image = item.getImage();
                // A blank or whitespace-only URL such as "  " is passed to Picasso as null instead
                // of as text; a null URL passes through unchanged.
                Picasso.with(context).load(image != null && image.trim().isEmpty() ? null : image).into(holder.item_main_layout_image);
            } else
            if (item.getType().equals("vast_ad_parsed")) {
                // parsed VAST ads get no image here
            } else
            if (item.getType().equals("youtube_video")) {

                // The item's own URL wins; only when it is null or blank is the YouTube map used,
                // and then only if every link of the snippet chain exists and the medium URL
                // contains "http". Otherwise the image view is left as it is.
                if (item.getImage() != null && !item.getImage().trim().equals("")) {
                    Picasso.with(context).load(item.getImage()).into(holder.item_main_layout_image);
                } else {
                    YoutubeResponse.Items singleItem = this.youtubeSingleVideos.get(item.getId());
                    if (singleItem != null && singleItem.getSnippet() != null
                            && singleItem.getSnippet().getThumbnails() != null
                            && singleItem.getSnippet().getThumbnails().getMedium() != null
                            && singleItem.getSnippet().getThumbnails().getMedium().getUrl() != null) {
                        if (singleItem.getSnippet().getThumbnails().getMedium().getUrl().contains("http")) {
                            Picasso.with(context).load(singleItem.getSnippet().getThumbnails().getMedium().getUrl()).into(holder.item_main_layout_image);
                        }

                    }
                }
            } else {
                // prefer a locally cached copy of the image
                if (item.getImage() != null && !item.getImage().trim().equals("")) {
                    // The file name is derived from the URL by Helper.getImageName; a null bitmap
                    // means no cached copy was loaded, so Picasso fetches the URL instead.
                    String filename = Helper.getImageName(item.getImage());
                    Bitmap localBitmap = new ImageLoader(context).setFileName(filename).setDirectoryName("images").load();

                Logger.log("localBitmap = " + localBitmap);

                if (localBitmap != null) {
                    holder.item_main_layout_image.setImageBitmap(localBitmap);
                } else {

                    Picasso.with(context).load(item.getImage()).into(holder.item_main_layout_image);
                }
                } else {
                    // A null or blank URL shows the bundled default channel logo rather than an
                    // empty view.
                    holder.item_main_layout_image.setImageResource(R.mipmap.default_channel_logo);
                }

                Logger.log("item_main_layout_image.getHeight " + holder.item_main_layout_image.getHeight());
            }
        }

        return view;
    }
}
