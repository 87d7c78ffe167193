/*
 * Binds a list of home-screen entries into a RecyclerView, giving each position one of three
 * looks: a continue-watching card, a nested horizontal featured row that scrolls by itself, or a
 * plain image tile. Continue-watching cards rebuild the channel, VOD or radio from preferences by
 * id, while tiles load their image through Picasso. D-pad keys from the attached RecyclerView move
 * selectedItem and rebind the old and new positions, so on stb devices only the selected tile
 * shows its selector; Enter or center sends that item to the click interface. The first tile size
 * measured is cached in preferences and reused for the selector and for featured row height. One
 * Handler and Runnable pair drives the auto-scroll and is cancelled when a new row is bound or the
 * adapter detaches.
 */
package com.garrilin.streannott.adapter.recycler;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.content.Channel;
import com.garrilin.streannott.domain.content.ChannelDTO;
import com.garrilin.streannott.domain.content.Radio;
import com.garrilin.streannott.domain.content.RadioDTO;
import com.garrilin.streannott.domain.content.VideoOnDemand;
import com.garrilin.streannott.domain.content.VideoOnDemandDTO;
import com.garrilin.streannott.domain.reseller.FeaturedContentDTO;
import com.garrilin.streannott.domain.user.Device;
import com.garrilin.streannott.domain.youtube.YoutubeResponse;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.solovyev.android.views.llm.LinearLayoutManager;

public class MainLayoutRecAdapter extends RecyclerView.Adapter<MainLayoutRecAdapter.ViewHolder> {

    /**
     * Position in featured of the item highlighted by D-pad navigation. It starts at the first
     * item, and only tryMoveSelection changes it, always to a value from 0 to getItemCount() - 1.
     */
    private int selectedItem = 0;
    private Context context;
    /**
     * Entries shown by this adapter, one per adapter position.
     */
    private List<FeaturedContentDTO> featured;
    /**
     * Fallback thumbnails for youtube_video tiles that have no image of their own, keyed by item
     * id; the constructor replaces this empty default with the caller's map.
     */
    private Map<String, YoutubeResponse.Items> youtubeSingleVideos = new HashMap<>();
    private boolean showTitles;
    private boolean showWatermark;
    private ItemClickInterface mItemClickListener;
    /**
     * Step for up and down keys, so positions are treated as a grid filled row by row; with 4
     * columns, down from position 2 targets 6.
     */
    private int numberOfColumns;
    private boolean loop;
    /**
     * Passed unchanged to every nested FeaturedAdapter built for a feature_content entry.
     */
    private List<FeaturedContentDTO> featuredContentList;

    /**
     * Handler and runnable of the single auto-scroll timer; createTimer replaces both each time a
     * featured row is bound.
     */
    private Handler handler;
    private Runnable runnable;

    /**
     * Layout manager of the most recently bound featured row; the timer keeps rescheduling itself
     * only while this is non-null.
     */
    private LinearLayoutManager featuredLayoutManager;
    /**
     * Stays null when no device or no kind is stored, which turns off the stb-only selector
     * handling and lets continue_watching entries render as cards.
     */
    private String deviceKind;

    /**
     * Zero means not yet measured; reading from preferences lets a size captured in an earlier run
     * be used from the first bind.
     */
    private int itemWidth = SharedPreferencesHelper.getMainLayoutItemWidth();
    private int itemHeight = SharedPreferencesHelper.getMainLayoutItemHeight();

    // Provide a suitable constructor (depends on the kind of dataset)
    public MainLayoutRecAdapter(Context context, List<FeaturedContentDTO> featured, Map<String, YoutubeResponse.Items> youtubeSingleVideos,
                                boolean showTitles, boolean showWatermark, ItemClickInterface mItemClickListener, int numberOfColumns, List<FeaturedContentDTO> featuredContentList) {
        Logger.log("MainLayoutRecAdapter showWatermark " + showWatermark);
        this.context = context;
        this.featured = featured;

        this.featuredContentList = featuredContentList;
        this.youtubeSingleVideos = youtubeSingleVideos;
        this.showTitles = showTitles;
        this.showWatermark = showWatermark;
        this.mItemClickListener = mItemClickListener;
        this.numberOfColumns = numberOfColumns;
        Device device = SharedPreferencesHelper.getDevice();
        if (device != null && device.getKind() != null) {
            deviceKind = device.getKind();
        }
        // Any failure while reading the reseller flag, including a missing reseller, falls back to
        // false.
        try {
            loop = SharedPreferencesHelper.getFullReseller().getAllowInfinityLoop();
        } catch (Exception e) {
            loop = false;
        }

    }

    // Create new views (invoked by the layout manager)
    @Override
    public MainLayoutRecAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                              int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main_layout, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final FeaturedContentDTO featuredContent = featured.get(position);

        Logger.log("featuredContent.getName2 " + featuredContent.getName() + " " + position);

        Logger.log("featuredContent selectedItem = " + selectedItem + " position = " + position);

        Logger.log("featuredContent onBindViewHolder: " + featuredContent.getAdapterItemType() + ", position = " + position );

        // continue_watching entries become cards only off stb devices; on stb they take the plain
        // tile branch at the end.
        if (featuredContent.getAdapterItemType() != null && featuredContent.getAdapterItemType().equals("continue_watching")
                && !"stb".equals(deviceKind)) {
            // Holders are recycled, so each branch sets both wrappers and the featured row
            // explicitly. This hides whatever layout the holder showed for a previous item.
            holder.last_watched_wrapper.setVisibility(View.VISIBLE);
            holder.item_main_layout_wrapper.setVisibility(View.GONE);
            holder.item_featured_recycler_view.setVisibility(View.GONE);
            if (featuredContent.getType() != null) {
                String type = featuredContent.getType();

                Logger.log("populateLastWatched " + featuredContent.toString());

                // Each type rebuilds its content object from the DTO stored under the entry's id;
                // when the lookup returns null, nothing in the card is set.
                if (type.equals("channel")) {
                    ChannelDTO channelDTO = SharedPreferencesHelper.getChannelById(featuredContent.getId());
                    if (channelDTO != null) {
                        Channel channel = new Channel(channelDTO);
                        holder.last_watched_wrapper.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(channel.getImage()).into(holder.last_watched_image);
                        holder.last_watched_top_text.setText(context.getString(R.string.continue_watching));
                        holder.last_watched_title.setText(channel.getName());
                        if (channel.getChannelInfo() != null) {
                            holder.last_watched_desc.setText(channel.getChannelInfo().getInfoMessage());
                        } else {
                            holder.last_watched_desc.setText("");
                        }

                    }
                } else if (type.equals("vod")) {
                    VideoOnDemandDTO vodDTO = SharedPreferencesHelper.getVodById(featuredContent.getId());

                    if (vodDTO != null) {
                        // The second constructor argument is passed as null here and for Radio
                        // below; only the info object and image getters are read afterwards.
                        VideoOnDemand vod = new VideoOnDemand(vodDTO, null);
                        holder.last_watched_wrapper.setVisibility(View.VISIBLE);
                        if (vodDTO.getImage() != null && !vodDTO.getImage().isEmpty()) {
                            Picasso.with(context).load(vodDTO.getImage()).into(holder.last_watched_image);
                        }
                        holder.last_watched_top_text.setText(context.getString(R.string.continue_watching));
                        if (vod.getVideoOnDemandInfo() != null) {
                            holder.last_watched_title.setText(vod.getVideoOnDemandInfo().getTitle());
                            holder.last_watched_desc.setText(vod.getVideoOnDemandInfo().getDescription());
                        } else {
                            holder.last_watched_title.setText("");
                            holder.last_watched_desc.setText("");
                        }

                    }

                } else if (type.equals("radio")) {
                    RadioDTO radioDTO = SharedPreferencesHelper.getRadioById(featuredContent.getId());

                    if (radioDTO != null) {

                        Radio radio = new Radio(radioDTO, null);
                        holder.last_watched_wrapper.setVisibility(View.VISIBLE);
                        holder.last_watched_top_text.setText(context.getString(R.string.continue_listening));

                        String image = null;

                        // Radio art is the first non-empty of player image, normal image and
                        // dark-background image; when all are empty, no image load is started.
                        if (radio.getImagePlayer() != null && !radio.getImagePlayer().isEmpty()) {
                            image = radio.getImagePlayer();
                        } else if (radio.getImage() != null && !radio.getImage().isEmpty()) {
                            image = radio.getImage();
                        } else if (radio.getImageDarkBg() != null && !radio.getImageDarkBg().isEmpty()) {
                            image = radio.getImageDarkBg();
                        }

                        if (image != null) {
                            Picasso.with(context).load(image).into(holder.last_watched_image);
                        }

                        if (radio.getRadioInfo() != null) {
                            holder.last_watched_title.setText(radio.getRadioInfo().getName());
                            holder.last_watched_desc.setText(radio.getRadioInfo().getInfoMessage());
                        } else {
                            holder.last_watched_title.setText("");
                            holder.last_watched_desc.setText("");
                        }
                    }

                }
            }

        } else if (featuredContent.getAdapterItemType() != null && featuredContent.getAdapterItemType().equals("feature_content")) {
            holder.last_watched_wrapper.setVisibility(View.GONE);
            holder.item_main_layout_wrapper.setVisibility(View.GONE);

            // The row height follows the tile height captured from plain tiles, as it stands when
            // this row is bound. Until a tile has been measured the row keeps its layout height.
            if (itemHeight > 0) {
                holder.item_featured_recycler_view.getLayoutParams().height = itemHeight;
            }

            this.featuredLayoutManager = null;

            // A fresh horizontal manager is built on every bind and also stored in the field that
            // the running timer checks.
            this.featuredLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            holder.item_featured_recycler_view.setHasFixedSize(true);
            holder.item_featured_recycler_view.setLayoutManager(this.featuredLayoutManager);

            holder.item_featured_recycler_view.setVisibility(View.VISIBLE);

            // Every bind creates a new FeaturedAdapter over the same featuredContentList, and
            // createTimer then restarts scrolling from the first item for this holder.
            final FeaturedAdapter adapter = new FeaturedAdapter(context, featuredContentList, false);

            holder.item_featured_recycler_view.setAdapter(adapter);

            createTimer(adapter, holder);

        } else {

            holder.last_watched_wrapper.setVisibility(View.GONE);
            holder.item_main_layout_wrapper.setVisibility(View.VISIBLE);
            holder.item_featured_recycler_view.setVisibility(View.GONE);

            // With titles on, the caption shows the name and the watermark is left as it was. With
            // titles off, the watermark shows the name when the entry asks for it, or when the
            // adapter-wide flag is set and the type is one of the three YouTube kinds.
            if (showTitles) {
                if (holder.item_main_layout_text != null) {
                    holder.item_main_layout_text.setVisibility(View.VISIBLE);
                    holder.item_main_layout_text.setText(featuredContent.getName());
                }
            } else {
                if ((featuredContent.isShowWatermark() || (showWatermark && (featuredContent.getType().equals("youtube_video")
                        || featuredContent.getType().equals("youtube_category")
                        || featuredContent.getType().equals("youtube_playlist"))))
                    && holder.item_main_layout_watermark != null) {
                    holder.item_main_layout_watermark.setVisibility(View.VISIBLE);
                    holder.item_main_layout_watermark.setText(featuredContent.getName());
                } else if (holder.item_main_layout_watermark != null) {
                    holder.item_main_layout_watermark.setVisibility(View.GONE);
                }

            }

            // A YouTube video uses its own image when that is non-blank. Otherwise it uses the
            // medium thumbnail from youtubeSingleVideos, and only when that URL contains "http".
            if (featuredContent.getType().equals("youtube_video")) {
                if (featuredContent.getImage() != null && !featuredContent.getImage().trim().equals("")) {

                    Picasso.with(context).load(featuredContent.getImage()).placeholder(R.drawable.channel_transparent_placeholder).into(holder.item_main_layout_image);
                } else {
                    YoutubeResponse.Items itemFromMap = youtubeSingleVideos.get(featuredContent.getId());
                    if (itemFromMap != null) {
                        if (itemFromMap != null && itemFromMap.getSnippet() != null &&
                                itemFromMap.getSnippet().getThumbnails() != null && itemFromMap.getSnippet().getThumbnails().getMedium() != null &&
                                itemFromMap.getSnippet().getThumbnails().getMedium().getUrl() != null && itemFromMap.getSnippet().getThumbnails().getMedium().getUrl().contains("http")) {
                            Picasso.with(context).load(itemFromMap.getSnippet().getThumbnails().getMedium().getUrl()).placeholder(R.drawable.channel_transparent_placeholder).into(holder.item_main_layout_image);
                        }

                    }
                }
            } else {
                if (featuredContent.getImage() != null && !featuredContent.getImage().trim().equals("")) {
                    Picasso.with(context).load(featuredContent.getImage()).into(holder.item_main_layout_image);
                }
            }
            // Remember the measured item size for the stb selector and the featured row height
            if (itemWidth == 0 && holder.item_main_layout_image.getWidth() > 0) {
                itemWidth = holder.item_main_layout_image.getWidth();
                SharedPreferencesHelper.putMainLayoutItemWidth(itemWidth);
            }
            if (itemHeight == 0 && holder.item_main_layout_image.getHeight() > 0) {
                itemHeight = holder.item_main_layout_image.getHeight();
                SharedPreferencesHelper.putMainLayoutItemHeight(itemHeight);
            }

            holder.item_main_layout_image.setSelected(true);
            holder.item_main_layout_image.setTag(featuredContent.getName());

            // The selector is used only on stb devices. It is sized to the cached tile size once
            // both dimensions are known, so the highlight covers the tile.
            if ("stb".equals(deviceKind)) {
                if (selectedItem == position) {
                    if (itemWidth > 0 && itemHeight > 0) {
                        ViewGroup.LayoutParams params = holder.item_main_layout_selector.getLayoutParams();
                        params.width = itemWidth;
                        params.height = itemHeight;
                        holder.item_main_layout_selector.setLayoutParams(params);
                    }

                    holder.item_main_layout_selector.setVisibility(View.VISIBLE);
                } else {
                    holder.item_main_layout_selector.setVisibility(View.GONE);
                }
            }
        }

        // A new listener is made on each bind so it holds the entry now at this position, since
        // holders are reused; all three branches get it.
        holder.item_main_layout_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("onBindViewHolderr featuredContent.getType() " + featuredContent.getType());
                mItemClickListener.onItemClick(featuredContent);
            }
        });

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return featured.size();
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);
        // The listener sits on the RecyclerView itself, so it sees keys only while that view
        // receives them. Only ACTION_DOWN is handled, and returning false leaves the key to normal
        // focus handling.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {


                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                Logger.log("keyCode " + keyCode);
                Logger.log("keyCode KeyEvent.KEYCODE_ENTER " + KeyEvent.KEYCODE_ENTER);

                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return tryMoveSelection(lm, recyclerView, 1);
                    }

                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return tryMoveSelection(lm, recyclerView, -1);
                    }

                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        // Up and down move a whole row; from the top row, up goes below 0, so
                        // tryMoveSelection returns false and focus may leave the list.
                        return tryMoveSelection(lm, recyclerView, -numberOfColumns);
                    }

                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return tryMoveSelection(lm, recyclerView, numberOfColumns);
                    }

                    // Key code 66 or DPAD_CENTER opens the highlighted entry, passing the same
                    // object a tap on that tile would pass.
                    if (keyCode == 66 || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        mItemClickListener.onItemClick(featured.get(selectedItem));
                        return true;
                    }
                }


                return false;
            }
        });
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Stops the pending auto-scroll once the adapter leaves its RecyclerView, so the handler
        // no longer posts work for a detached list.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Adds direction to selectedItem and moves only when the result is a valid position. With 10
     * items and 4 columns: from 5, up gives 1, so positions 5 and 1 are rebound and the list
     * scrolls to 1; from 8, down gives 12, so nothing changes and false is returned.
     */
    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, RecyclerView recyclerView, int direction) {
        int nextSelectItem = selectedItem + direction;
        Logger.log("tryMoveSelection nextSelectItem = " + nextSelectItem);

        boolean handleKey = true;
        // If still within valid bounds, move the selection, notify to redraw, and scroll
        if (nextSelectItem >= 0 && nextSelectItem < getItemCount()) {
            // The old position is rebound before selectedItem changes, so that rebind hides its
            // selector; the second notify shows the selector at the new position.
            notifyItemChanged(selectedItem);
            selectedItem = nextSelectItem;
            notifyItemChanged(selectedItem);
            lm.scrollToPosition(selectedItem);
        } else {
            handleKey = false;
        }
        return handleKey;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Child views are found once per inflated item and kept here, so binding does not search
         * the view tree.
         */
        public final View view;
        public final ImageView item_main_layout_image;
        public final TextView item_main_layout_text;
        public final TextView item_main_layout_watermark;

        public final LinearLayout last_watched_wrapper;
        public final LinearLayout item_main_layout_wrapper;
        public final RecyclerView item_featured_recycler_view;


        // last watched
        public final ImageView last_watched_image;
        public final TextView  last_watched_top_text;
        public final TextView  last_watched_title;
        public final TextView  last_watched_desc;

        /**
         * Typed as a plain View because only its visibility and layout params are used.
         */
        public final View item_main_layout_selector;


        /**
         * Each id is looked up in the inflated item; an id missing from the layout leaves its
         * field null, which is why binding checks the caption and watermark views before using
         * them.
         */
        public ViewHolder(View view) {
            super(view);
            this.view = view;
            this.view.setClickable(true);

            item_main_layout_selector = view.findViewById(R.id.item_main_layout_selector);

            item_main_layout_image = (ImageView) view.findViewById(R.id.item_main_layout_image);
            item_main_layout_text = (TextView) view.findViewById(R.id.item_main_layout_text);
            item_main_layout_watermark = (TextView) view.findViewById(R.id.item_main_layout_watermark);

            last_watched_wrapper = (LinearLayout) view.findViewById(R.id.last_watched_wrapper);
            item_main_layout_wrapper = (LinearLayout) view.findViewById(R.id.item_main_layout_wrapper);
            item_featured_recycler_view = (RecyclerView) view.findViewById(R.id.item_featured_recycler_view);

            last_watched_image = (ImageView) view.findViewById(R.id.last_watched_image);
            last_watched_top_text = (TextView) view.findViewById(R.id.last_watched_top_text);
            last_watched_title =(TextView) view.findViewById(R.id.last_watched_title);
            last_watched_desc = (TextView) view.findViewById(R.id.last_watched_desc);

        }
    }

    // Auto-scrolls the featured row every 3.5 seconds, wrapping back to the start
    private void createTimer(final FeaturedAdapter adapter, final MainLayoutRecAdapter.ViewHolder holder) {

        // Cancelling the previous runnable first keeps at most one pending at a time, so only the
        // most recently bound featured row scrolls by itself.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }

        this.handler = new Handler();
        this.runnable = new Runnable() {
            // Position last scrolled to; each runnable has its own counter, so every new timer
            // starts again from 0.
            public int i = 0;

            @Override
            public void run() {
                // If either check fails, the runnable is not posted again and the timer stops for
                // good.
                if (MainLayoutRecAdapter.this.featuredLayoutManager != null && holder.item_featured_recycler_view != null) {

                    // With 3 items: at i = 0 it scrolls smoothly to 1, at i = 1 to 2, and at i =
                    // 2, since 3 > 3 is false, it jumps straight back to 0 and resets i.
                    if (adapter.getItemCount() > i + 1) {
                        holder.item_featured_recycler_view.smoothScrollToPosition(++i);
                    } else {
                        holder.item_featured_recycler_view.scrollToPosition(0);
                        i = 0;
                    }
                    handler.postDelayed(this, 3500);

                }

            }
        };

        // The first step comes 3.5 seconds after binding; each later step is posted by the
        // runnable itself.
        handler.postDelayed(runnable, 3500);

    }


}
