package com.garrilin.streannott.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.content.Show;
import com.garrilin.streannott.domain.content.ShowDTO;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * Fragment used for shows section
 */
public class ShowsRootFragment extends Fragment {

    /**
     * No param constructor method
     */
    public ShowsRootFragment() {
    }

    /**
     * Static method used to get a fragment instance
     *
     * @return ShowsRootFragment instance
     */
    public static ShowsRootFragment newInstance() {
        return new ShowsRootFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log("ShowsRootFragment onCreateView");
        // A new view is inflated on every call; the categories fragment is committed only when none is present.
        View rootView = inflater.inflate(R.layout.fragment_show_root, container, false);
        // show the categories by default

        if (getChildFragmentManager().findFragmentById(R.id.show_root_frame) == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Uses the child fragment manager. A fragment already in show_root_frame, including
            // a details screen, is kept.
            transaction.replace(R.id.show_root_frame, ShowsCategoriesFragment.newInstance());
            transaction.commit();
        }

        // A show sent to the pager (home tile, carousel, search result) opens on top of the
        // categories. The extra is dropped so it opens once.
        if (getActivity().getIntent().getSerializableExtra("intentVod") instanceof ShowDTO) {
            ShowDTO show = (ShowDTO) getActivity().getIntent().getSerializableExtra("intentVod");
            getActivity().getIntent().removeExtra("intentVod");
            Show sentShow = Show.find(show.getId(), SharedPreferencesHelper.getUserServicesDTO().getVods());
            if (sentShow != null) {
                getChildFragmentManager().beginTransaction().replace(R.id.show_root_frame, ShowsDetailsFragment.newInstance(sentShow)).addToBackStack(null).commit();
            }
        }
        return rootView;
    }
}
