/*
 * Shows a season's episodes as striped rows, each with an extra-detail panel that expands and
 * collapses when the row's arrow is tapped. Even and odd positions use different view types, so
 * each holder gets its dark or light background once, when it is created. The list sits in a
 * RecyclerView whose height is set explicitly, so expanding or collapsing a row also grows or
 * shrinks that RecyclerView's layout height by the panel dimension after a short animation.
 * Binding undoes that growth when an expanded holder is reused. A row's watch button passes its
 * episode to a listener that is stored statically and shared by every instance of the adapter.
 */
package com.garrilin.streannott.adapter.recycler;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.content.VideoOnDemand;
import com.garrilin.streannott.util.Logger;

import java.util.List;

public class EpisodesAdapter
        extends RecyclerView.Adapter<EpisodesAdapter.ViewHolder> {

    /**
     * Static, so the listener set through any EpisodesAdapter is used by all instances; it must be
     * set before a watch button is pressed.
     */
    private static ItemClickInterface mItemClickListener;
    private List<VideoOnDemand> episodes;
    private Context context;
    private String seasonNumber;
    /**
     * The containing list, whose layout height is adjusted by hand as rows expand and collapse.
     */
    private RecyclerView show_details_episodes_recycler_view;

    public EpisodesAdapter(Context context, List<VideoOnDemand> episodesList, String seasonNumber, RecyclerView show_details_episodes_recycler_view) {
        this.context = context;
        this.episodes = episodesList;
        this.seasonNumber = seasonNumber;
        this.show_details_episodes_recycler_view = show_details_episodes_recycler_view;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_episode, parent, false);

        ViewHolder vh = new ViewHolder(v);

        // viewType is position % 2, so recycled holders keep a stripe that matches their parity;
        // position 3 gives type 1 and the light colour.
        if (viewType == 0) {
            v.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
        } else {
            v.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        }

        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        VideoOnDemand episode = episodes.get(position);
        holder.episode_season.setText(context.getString(R.string.season) + " " + seasonNumber);
        // A reused holder may still be expanded. A visible, enabled panel means its extra height
        // was added to the list, so that height is subtracted before the panel is hidden; with a
        // 100 px dimension, a 600 px list returns to 500.
        if (holder.episode_additional_wrapper.getVisibility() == View.VISIBLE && holder.episode_additional_wrapper.isEnabled()) {
            ViewGroup.LayoutParams lp = show_details_episodes_recycler_view.getLayoutParams();
            lp.height = lp.height - context.getResources().getDimensionPixelSize(R.dimen.episode_additional_height);
            show_details_episodes_recycler_view.setLayoutParams(lp);
        }
        // Every bind starts collapsed: panel gone, single-line title and down arrow.
        holder.episode_additional_wrapper.setVisibility(View.GONE);
        holder.episode_title.setSingleLine(true);
        holder.episode_arrow_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_down));

        if (episode.getVideoOnDemandInfo() != null) {
            holder.episode_title.setText(episode.getVideoOnDemandInfo().getTitle());

            if (episode.getVideoOnDemandInfo().getDescription() != null) {
                holder.episode_description.setText(episode.getVideoOnDemandInfo().getDescription());
                holder.episode_description.setVisibility(View.VISIBLE);
            } else {
                holder.episode_description.setVisibility(View.GONE);
            }

            // A year of 0 hides the airing text.
            if (!(episode.getYear() == 0)) {
                holder.episode_airing.setText(String.valueOf(episode.getYear()));
                holder.episode_airing.setVisibility(View.VISIBLE);
            } else {
                holder.episode_airing.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Toggles the panel of the row at position. Visibility and the enabled flag together give
     * three states: gone means collapsed, visible and enabled means expanded, and visible but
     * disabled means a collapse is running.
     */
    public void itemClick(ViewHolder holder, int position) {
        final VideoOnDemand clickedEpisode = episodes.get(position);
        final int finalHideOfShow;
        if (clickedEpisode != null) {
            Logger.log("clickedEpisode " + clickedEpisode.toString());
            ValueAnimator valueAnimator;
            // Clicks during a running collapse are ignored, so the list height is not adjusted
            // twice.
            if (holder.episode_additional_wrapper.getVisibility() == View.VISIBLE && !holder.episode_additional_wrapper.isEnabled()) {
                return;
            }
            if (holder.episode_additional_wrapper.getVisibility() == View.VISIBLE) {
                Logger.log("clickedEpisode 1");
                // Disabling the panel marks the collapse as in progress until the end callback
                // hides it.
                holder.episode_additional_wrapper.setEnabled(false);
                // No update listener reads the animator's values, so it acts as a 120 ms timer
                // whose end callbacks apply the changes; the alpha animation fades the panel out
                // meanwhile.
                valueAnimator = ValueAnimator.ofInt(holder.episode_additional_wrapper.getHeight(), 0);
                Animation animation1 = new AlphaAnimation(1.0f, 0.0f);
                animation1.setDuration(120);
                holder.episode_additional_wrapper.startAnimation(animation1);
                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The panel is hidden, and the title and arrow reset, only when the timer
                        // ends, after the fade.
                        holder.episode_additional_wrapper.setVisibility(View.GONE);
                        holder.episode_title.setSingleLine(true);
                        holder.episode_arrow_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_down));
                    }

                    @Override
                    @SuppressLint("NewApi")
                    public void onAnimationCancel(Animator animator) {

                    }

                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                // -1 tells the shared end callback to shrink the list height.
                finalHideOfShow = -1;
            } else {
                Logger.log("clickedEpisode 2");
                // Expanding shows the panel at once and enables it, so later binds and clicks
                // treat the row as expanded.
                holder.episode_additional_wrapper.setVisibility(View.VISIBLE);
                holder.episode_additional_wrapper.setEnabled(true);
                holder.episode_title.setSingleLine(false);
                valueAnimator = ValueAnimator.ofInt(0, -2);
                AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
                animation1.setDuration(120);
                holder.episode_arrow_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_up));
                ViewGroup.LayoutParams p = show_details_episodes_recycler_view.getLayoutParams();
                // +1 tells the shared end callback to grow the list height.
                finalHideOfShow = 1;
            }
            valueAnimator.setDuration(120);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    ViewGroup.LayoutParams p = show_details_episodes_recycler_view.getLayoutParams();
                    // The height changes by one panel dimension times finalHideOfShow; with a 100
                    // px dimension, 500 becomes 600 on expand and 600 becomes 500 on collapse. The
                    // arithmetic assumes the layout params hold a concrete pixel height.
                    p.height = show_details_episodes_recycler_view.getLayoutParams().height + context.getResources().getDimensionPixelSize(R.dimen.episode_additional_height) * finalHideOfShow;
                    show_details_episodes_recycler_view.setLayoutParams(p);
                    show_details_episodes_recycler_view.requestLayout();
                    Logger.log("episode_additional_wrapper h2 " + show_details_episodes_recycler_view.getLayoutParams().height);
                    Logger.log("episode_additional_wrapper h3 " + holder.episode_wrapper.getLayoutParams().height);

                }

                public void onAnimationCancel(Animator animator) {

                }

                public void onAnimationRepeat(Animator animator) {

                }
            });

            // The watch button is wired to this episode on every toggle, whether expanding or
            // collapsing; a holder that was never toggled gets no listener from this adapter.
            holder.episode_watch_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemClickListener.onItemClick(clickedEpisode);
                }
            });
            valueAnimator.start();
        }
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Alternates 0 and 1 so that onCreateViewHolder can choose the stripe colour.
        return position % 2;
    }

    public void setOnItemClickListener(ItemClickInterface itemClickListener) {
        EpisodesAdapter.mItemClickListener = itemClickListener;
    }

    public class ViewHolder
            extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final RelativeLayout episode_wrapper;
        private final RelativeLayout episode_additional_wrapper;
        private final TextView episode_airing;
        private final ImageView episode_arrow_image;
        private final TextView episode_description;
        private final TextView episode_season;
        private final TextView episode_title;
        private final Button episode_watch_btn;

        public ViewHolder(View itemView) {
            super(itemView);

            episode_wrapper = (RippleView) itemView.findViewById(R.id.episode_wrapper);
            episode_additional_wrapper = (RelativeLayout) itemView.findViewById(R.id.episode_additional_wrapper);
            episode_airing = (TextView) itemView.findViewById(R.id.episode_airing);
            episode_arrow_image = (ImageView) itemView.findViewById(R.id.episode_arrow_image);
            episode_description = (TextView) itemView.findViewById(R.id.episode_description);
            episode_season = (TextView) itemView.findViewById(R.id.episode_season);
            episode_title = (TextView) itemView.findViewById(R.id.episode_title);
            episode_watch_btn = (Button) itemView.findViewById(R.id.episode_watch_btn);

            // Only the arrow image triggers the toggle; the rest of the row is not wired to it
            // here.
            episode_arrow_image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The holder's position selects both the episode and the holder whose panel is
            // toggled.
            itemClick(this, this.getPosition());
        }
    }
}
