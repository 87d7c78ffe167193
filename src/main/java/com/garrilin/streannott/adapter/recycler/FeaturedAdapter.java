/*
 * Shows featured content items as a row of images and opens a matching screen when one is tapped.
 * Binding loads the item's image with Picasso, stores the bound width for each position, and
 * attaches a click handler that first updates the selected index and then starts an activity
 * chosen by the item's type string. A wrap-around mode, set through the constructor, maps any
 * position onto the list by modulo and reports Integer.MAX_VALUE items on KitKat and newer. After
 * attachment, a key listener on the RecyclerView moves the selection with left and right D-pad
 * presses and scrolls to it.
 */
package com.garrilin.streannott.adapter.recycler;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.RadioActivity;
import com.garrilin.streannott.activity.VodActivityPager;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.domain.content.BannerDTO;
import com.garrilin.streannott.domain.content.Channel;
import com.garrilin.streannott.domain.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeaturedAdapter
        extends RecyclerView.Adapter<FeaturedAdapter.ViewHolder> {
    /**
     * Index of the current item; clicks set it as the position modulo the list size, while D-pad
     * moves set it as a raw adapter position.
     */
    private int selectedItem = 0;
    private List<FeaturedContentDTO> featured;
    private Map<Integer, Integer> itemWidths;
    private Context context;
    /**
     * A Boolean, so every check tests for null before reading it.
     */
    private Boolean allowInfinityLoop = false;

    public FeaturedAdapter(Context context, List<FeaturedContentDTO> featured, boolean allowInfinityLoop) {
        this.context = context;
        this.featured = featured;
        this.allowInfinityLoop = allowInfinityLoop;

        itemWidths = new HashMap<>();
        Logger.log("allowInfinityLoop: " + allowInfinityLoop);
    }


    @Override
    public FeaturedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_featured, parent, false);

        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(FeaturedAdapter.ViewHolder holder, int position) {
        FeaturedContentDTO featuredContent;
        if (allowInfinityLoop != null && allowInfinityLoop) {
            // With 4 items in wrap-around mode, position 9 binds item 1.
            featuredContent = featured.get(position % featured.size());
        } else {
            featuredContent = featured.get(position);
        }

        // For a null or blank image URL nothing is loaded.
        if (featuredContent.getImage() != null && !featuredContent.getImage().trim().equals("")) {
            Picasso.with(context)
                    .load(featuredContent.getImage())
                    .into(holder.featured_imageview);
        }
        // Every image is marked selected, whatever selectedItem holds.
        holder.featured_imageview.setSelected(true);
        holder.featured_imageview.setTag(featuredContent.getName());

        FeaturedContentDTO dto = featuredContent;
        holder.featured_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick(holder, holder.getLayoutPosition());
                // Dispatch uses the exact type string. An unknown type, or a known type whose
                // payload is null, only updates the selection.
                if (dto.getType().equals("channel")) {
                    if (dto.getChannel() != null) {
                        Intent intent = new Intent(context, LivePlayerWithAdsActivity.class);
                        // The live player receives a Channel built from the featured channel, plus
                        // a "from" value of "fromChannels".
                        intent.putExtra("intentChannel", new Channel(dto.getChannel()));
                        intent.putExtra("from", "fromChannels");
                        context.startActivity(intent);
                    }
                } else if (dto.getType().equals("banner")) {
                    BannerDTO banner = dto.getBanner();
                    // A banner opens a web view only when its click action is "web" and its URL
                    // contains "http"; any other banner does nothing.
                    if (dto.getBanner() != null && banner.getClickAction() != null
                            && banner.getClickAction().equals("web")
                            && banner.getClickUrl() != null && banner.getClickUrl().contains("http")) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("intentWebURL", banner.getClickUrl());
                        context.startActivity(intent);
                    }
                } else if (dto.getType().equals("radio")) {
                    if (dto.getRadio() != null) {
                        // Radio opens the radio screen with no extras; the radio payload is only
                        // checked for null.
                        Intent intent = new Intent(context, RadioActivity.class);
                        context.startActivity(intent);
                    }
                } else if (dto.getType().equals("vod")) {
                    if (dto.getVod() != null) {
                        // vod, show and news all open VodActivityPager with their payload under
                        // "intentVod"; only the "from" value differs ("movies", "tvshows" or
                        // "tvnews").
                        Intent intent = new Intent(context, VodActivityPager.class);
                        intent.putExtra("intentVod", dto.getVod());
                        intent.putExtra("from", "movies");
                        context.startActivity(intent);
                    }

                } else if (dto.getType().equals("show")) {
                    if (dto.getShow() != null) {
                        Intent intent = new Intent(context, VodActivityPager.class);
                        intent.putExtra("intentVod", dto.getShow());
                        intent.putExtra("from", "tvshows");
                        context.startActivity(intent);
                    }

                } else if (dto.getType().equals("news")) {
                    if (dto.getNews() != null) {
                        Intent intent = new Intent(context, VodActivityPager.class);
                        intent.putExtra("intentVod", dto.getNews());
                        intent.putExtra("from", "tvnews");
                        context.startActivity(intent);
                    }
                }
            }
        });

        // The width is read during bind, and getWidth() returns 0 before the view has been laid
        // out.
        this.itemWidths.put(position, holder.featured_imageview.getWidth());
    }

    public void itemClick(FeaturedAdapter.ViewHolder holder, int position) {
        // The modulo keeps the index inside the list even for wrap-around positions; position 9
        // with 4 items gives 1.
        this.selectedItem = position % featured.size();
    }

    @Override
    public int getItemCount() {
        final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Integer.MAX_VALUE gives near-endless scrolling in wrap-around mode; older API levels get
        // the real size.
        if (allowInfinityLoop != null && allowInfinityLoop && currentapiVersion >= Build.VERSION_CODES.KITKAT) {
            return Integer.MAX_VALUE;
        }
        return featured.size();
    }

    public int getViewWidthAtPosition(int position) {
        // Unboxing throws NullPointerException if this position was never bound.
        return this.itemWidths.get(position);
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                // Only key-down on the two horizontal D-pad keys is handled; every other event
                // returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return tryMoveSelection(lm, recyclerView, 1);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return tryMoveSelection(lm, recyclerView, -1);
                    }
                }
                return false;
            }
        });
    }

    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, RecyclerView recyclerView, int direction) {
        // Moves are limited by getItemCount(), so at either end false is returned and the key
        // passes on; selectedItem 0 plus left gives -1, which is rejected.
        int tryFocusItem = selectedItem + direction;

        if (tryFocusItem >= 0 && tryFocusItem < getItemCount()) {
            selectedItem = tryFocusItem;
            // Only the new position is notified; the layout manager then scrolls it into view.
            notifyItemChanged(selectedItem);
            lm.scrollToPosition(selectedItem);
            return true;
        }

        return false;
    }

    public class ViewHolder
            extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView featured_imageview;

        public ViewHolder(View itemView) {
            super(itemView);
            // The image listener set below is replaced by the one that onBindViewHolder installs.
            itemView.setClickable(true);

            featured_imageview = (ImageView) itemView.findViewById(R.id.featured_imageview);
            featured_imageview.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            itemClick(this, this.getLayoutPosition());
        }
    }
}
