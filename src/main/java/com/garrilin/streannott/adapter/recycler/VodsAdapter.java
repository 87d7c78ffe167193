package com.garrilin.streannott.adapter.recycler;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.VodActivityPager;
import com.garrilin.streannott.activity.VodDetailsActivity;
import com.garrilin.streannott.domain.content.VideoOnDemand;
import com.garrilin.streannott.fragment.VodDetailsFragment;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

/**
 * Binds VOD posters with optional titles. Clicking an item opens its details, and the way it does
 * so depends on the hosting context.
 */
public class VodsAdapter extends RecyclerView.Adapter<VodsAdapter.ViewHolder> {

    Picasso picasso;
    private Context context;
    private List<VideoOnDemand> vods;
    private String tag;
    private boolean showTitles;

    // Provide a suitable constructor (depends on the kind of dataset)
    public VodsAdapter(Context context, List<VideoOnDemand> vods, String tag) {
        this.context = context;
        this.vods = vods;
        this.tag = tag;
        // The title setting is read once at construction. Later changes are not picked up by this
        // adapter.
        this.showTitles = SharedPreferencesHelper.getFullReseller().isShowVodTitle();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public VodsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vod, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        if (picasso == null) {
            picasso = Picasso.with(context);
        }
        VideoOnDemand vod = vods.get(position);

        // Blank or missing poster URLs load nothing. During loading and on error, the transparent
        // drawable is shown.
        if (vod.getPosterImage() != null && !vod.getPosterImage().trim().equals("")) {
            picasso.load(vod.getPosterImage()).error(R.drawable.drawable_transparent).placeholder(R.drawable.drawable_transparent).into(holder.item_vod_image);
        } else {
            picasso.cancelRequest(holder.item_vod_image);
            holder.item_vod_image.setImageResource(R.drawable.drawable_transparent);
        }

        // The title is shown only when titles are enabled and the VOD has info.
        if (vod.getVideoOnDemandInfo() != null && showTitles) {
            holder.item_vod_title.setText(vod.getVideoOnDemandInfo().getTitle());
            holder.item_vod_title.setVisibility(View.VISIBLE);
        } else {
            holder.item_vod_title.setText("");
            holder.item_vod_title.setVisibility(View.GONE);
        }

    }

    /**
     * Handle click on each vod
     * @param position adapter position of the clicked vod
     */
    public void itemClick(int position) {
        // In the pager, the details fragment replaces the news, shows or vod frame depending on
        // tag. In the main layout, a new activity gets the VOD as "intentVod". In the details
        // activity, its own fragment is replaced. Other contexts do nothing.
        VideoOnDemand clickedVod = vods.get(position);
        try {
            if (clickedVod != null) {

                Logger.log("clickedVod context " + context + " tag: "+ tag);

                if (context instanceof VodActivityPager) {
                    FragmentManager fragmentManager = ((VodActivityPager)context).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    if (tag.equals("tvnews")) {
                        fragmentTransaction.replace(R.id.news_root_frame, VodDetailsFragment.newInstance(clickedVod));
                    } else if (tag.equals("tvshows")) {
                        fragmentTransaction.replace(R.id.show_root_frame, VodDetailsFragment.newInstance(clickedVod));
                    } else {
                        fragmentTransaction.replace(R.id.vod_root_frame, VodDetailsFragment.newInstance(clickedVod));
                    }
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                    // Adding the transaction to the back stack makes Back return to the list.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                    // when called from main layout
                } else if (context instanceof MainLayoutActivity) {

                    Intent intent = new Intent(context, VodDetailsActivity.class);
                    intent.putExtra("intentVod", clickedVod);
                    context.startActivity(intent);

                } else if (context instanceof VodDetailsActivity) {
                    FragmentManager fragmentManager = ((VodDetailsActivity)context).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Both tags use the same container in the details activity.
                    if (tag.equals("tvnews")) {
                        fragmentTransaction.replace(R.id.activity_vod_details_fragment_wrapper, VodDetailsFragment.newInstance(clickedVod));
                    } else {
                        fragmentTransaction.replace(R.id.activity_vod_details_fragment_wrapper, VodDetailsFragment.newInstance(clickedVod));
                    }
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }

        } catch (Exception e) {
            // Any exception during navigation is logged and not rethrown.
            Logger.logError("", e);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return vods.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView item_vod_image;
        private final TextView item_vod_title;

        public ViewHolder(View itemView) {
            super(itemView);
            item_vod_image = (ImageView) itemView.findViewById(R.id.item_vod_image);
            item_vod_title = (TextView) itemView.findViewById(R.id.item_vod_title);
            // The holder is its own click listener. The position is read at click time, not at
            // bind time.
            itemView.setOnClickListener(ViewHolder.this);
        }

        @Override
        public void onClick(View v) {
            itemClick(getPosition());
        }
    }

}
