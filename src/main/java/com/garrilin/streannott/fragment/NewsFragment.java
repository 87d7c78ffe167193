/*
 * Lists the news items from the user services stored in shared preferences in a grid, as
 * VideoOnDemand entries. A tap opens the player when the item is free or bought. Otherwise a
 * details view opens, shown in a way that depends on the host activity. The root view is inflated
 * once and reused on later onCreateView calls, but init makes a new adapter each time. A
 * swipe-to-refresh calls RetrofitTasks, then re-reads the stored services after a fixed delay.
 */
package com.garrilin.streannott.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.VodActivityPager;
import com.garrilin.streannott.activity.VodDetailsActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.NewsAdapter;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.domain.content.VideoOnDemand;
import com.garrilin.streannott.domain.content.VideoOnDemandDTO;
import com.garrilin.streannott.domain.user.UserServicesDTO;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private GridView news_gridview;
    private NewsAdapter adapter;
    private SwipeRefreshLayout swipe_refresh_news_layout;
    private View rootView;
    /**
     * Column count picked in init from orientation and device kind.
     */
    private int columns;


    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    public NewsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reused on later calls instead of inflated again, so the grid and refresh layout found by
        // init are the same views as before.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_news, container, false);
        }

        init(rootView);

        populateNews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init(View view) {
        news_gridview = (GridView) view.findViewById(R.id.news_gridview);
        swipe_refresh_news_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_news_layout);
        swipe_refresh_news_layout.setOnRefreshListener(this);

        columns = 2;
        // Portrait always gives 2 columns. In landscape, a "phone" gives 3, a "tablet" gives 5,
        // and any other kind gives 6.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columns = 2;
        } else {
            if (SharedPreferencesHelper.getDevice().getKind().equals("phone")) {
                columns = 3;

            } else if (SharedPreferencesHelper.getDevice().getKind().equals("tablet")) {
                columns = 5;

            } else {
                columns = 6;

            }
        }
        news_gridview.setNumColumns(columns);

        // A new adapter on each init means that after the view is recreated, the grid still holds
        // the old one, which the adapter check in populateNews handles.
        adapter = new NewsAdapter(getActivity());

    }

    private void populateNews() {
        // Stops the refresh spinner before reading, so it also stops when there is nothing to
        // show.
        swipe_refresh_news_layout.setRefreshing(false);

        UserServicesDTO services = SharedPreferencesHelper.getUserServicesDTO();
        Logger.log("newsnews " + services);

        if (services != null) {
            Logger.log("newsnews " + services.getNews());
            // With no services or no news list, the grid keeps whatever it showed before.
            if (services.getNews() != null) {

                Logger.log("newsnews " + services.getNews().size());
                List<VideoOnDemand> newsList = new ArrayList<>();
                for (VideoOnDemandDTO news : services.getNews()) {
                    // Each DTO is wrapped with a null second argument.
                    newsList.add(new VideoOnDemand(news, null));
                }
                // Cleared first so the grid shows just the current list, with no items left over
                // from an earlier fill.
                adapter.clear();

                adapter.addAll(newsList);
                // A grid that already shows this adapter is only notified. Otherwise (first fill,
                // or a new adapter after the view was recreated) the adapter is set.
                if (news_gridview.getAdapter() == adapter) {
                    adapter.notifyDataSetChanged();
                } else {
                    news_gridview.setAdapter(adapter);
                }

                news_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        VideoOnDemand clickedVod = (VideoOnDemand) parent.getItemAtPosition(position);
                        if (clickedVod != null) {

                            // A price of 0 or a recorded purchase plays the item at once, passing
                            // it along with its VOD URL to the live player.
                            if (clickedVod.getPrice() == 0 || SharedPreferencesHelper.movieIsPurchased(clickedVod)) {
                                //player
                                Intent intent = new Intent(getActivity(), LivePlayerWithAdsActivity.class);
                                intent.putExtra("from", "fromVod");
                                intent.putExtra("intentVod", clickedVod);
                                intent.putExtra("URL", ConnectionHelper.getVodURL(clickedVod.getId()));
                                getActivity().startActivity(intent);
                            } else {
                                //details
                                Context context = getActivity();
                                // Inside VodActivityPager, the details fragment replaces the news
                                // frame and is added to the back stack, so back returns to the
                                // news grid.
                                if (context instanceof VodActivityPager) {

                                    FragmentManager fragmentManager = getFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.replace(R.id.news_root_frame, VodDetailsFragment.newInstance(clickedVod));
                                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();
                                } else if (context instanceof MainLayoutActivity) {
                                    Intent intent = new Intent(context, VodDetailsActivity.class);
                                    intent.putExtra("intentVod", clickedVod);
                                    context.startActivity(intent);
                                } else if (context instanceof VodDetailsActivity) {
                                    FragmentManager fragmentManager = ((VodDetailsActivity) context).getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.replace(R.id.activity_vod_details_fragment_wrapper, VodDetailsFragment.newInstance(clickedVod));
                                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onRefresh() {

        // Requests fresh user services. populateNews below reads whatever services are stored when
        // the 2000 ms delay ends.
        RetrofitTasks.getOnlyUserServices(getActivity());
        swipe_refresh_news_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The spinner is switched on here, but populateNews switches it off again as its
                // first step.
                swipe_refresh_news_layout.setRefreshing(true);
                populateNews();
            }
        }, 2000);
    }
}
