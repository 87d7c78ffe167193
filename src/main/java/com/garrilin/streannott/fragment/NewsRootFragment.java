package com.garrilin.streannott.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrilin.streannott.R;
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
        NewsRootFragment fragment = new NewsRootFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log("NewsRootFragment onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_news_root, container, false);

        // The grid goes in through the activity's fragment manager, the same one NewsFragment
        // uses to put the details in news_root_frame, so Back brings the grid back.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.news_root_frame, NewsFragment.newInstance());
        transaction.commit();
        return rootView;
    }
}
