package com.garrilin.streannott.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.content.VideoOnDemand;
import com.garrilin.streannott.domain.content.VideoOnDemandDTO;
import com.garrilin.streannott.util.Logger;

/**
 * Fragment used for the news section of the pager. It holds the container news_root_frame, in
 * which the news grid is shown and which a news item's details replace.
 */
public class NewsRootFragment extends Fragment {

    /**
     * No param constructor method
     */
    public NewsRootFragment() {
    }

    /**
     * Static method used to get a fragment instance
     *
     * @return NewsRootFragment instance
     */
    public static NewsRootFragment newInstance() {
        return new NewsRootFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log("NewsRootFragment onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_news_root, container, false);

        // The grid goes in through this fragment's child fragment manager, the same one NewsFragment
        // (as a child) uses to put the details in news_root_frame, so popping it brings the grid back.
        if (getChildFragmentManager().findFragmentById(R.id.news_root_frame) == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.news_root_frame, NewsFragment.newInstance());
            transaction.commit();
        }

        // A news item sent to the pager (home tile, carousel, search result) opens its details on
        // top of the grid. The extra is dropped so a rebuilt page shows the grid.
        Intent intent = getActivity().getIntent();
        if ("tvnews".equals(intent.getStringExtra("from")) && intent.getSerializableExtra("intentVod") != null) {
            VideoOnDemandDTO news = (VideoOnDemandDTO) intent.getSerializableExtra("intentVod");
            intent.removeExtra("intentVod");
            FragmentTransaction details = getChildFragmentManager().beginTransaction();
            details.replace(R.id.news_root_frame, VodDetailsFragment.newInstance(new VideoOnDemand(news, null)));
            details.addToBackStack(null);
            details.commit();
        }
        return rootView;
    }
}
