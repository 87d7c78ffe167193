package com.garrilin.streannott.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.content.CategoryDTO;
import com.garrilin.streannott.domain.content.VideoOnDemand;
import com.garrilin.streannott.domain.content.VideoOnDemandDTO;
import com.garrilin.streannott.util.Logger;

/**
 * Fragment used for the movies (VOD) section of the pager. It holds the container vod_root_frame,
 * in which the category rows are shown and which a VOD's details replace.
 */
public class VodRootFragment extends Fragment {

    /**
     * No param constructor method
     */
    public VodRootFragment() {
    }

    /**
     * Static method used to get a fragment instance
     *
     * @return VodRootFragment instance
     */
    public static VodRootFragment newInstance() {
        return new VodRootFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log("VodRootFragment onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_vod_root, container, false);

        // The rows go in through the activity's fragment manager, the same one VodsAdapter uses
        // to put the details in vod_root_frame, so Back brings the rows back.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.vod_root_frame, VodFragment.newInstance());
        transaction.commit();

        // A movie sent to the pager (carousel, search result) opens its details on top of the
        // rows, as a tapped one does. The extra is dropped so a rebuilt page shows the rows.
        Intent intent = getActivity().getIntent();
        if ("movies".equals(intent.getStringExtra("from")) && intent.getSerializableExtra("intentVod") != null) {
            VideoOnDemandDTO vod = (VideoOnDemandDTO) intent.getSerializableExtra("intentVod");
            intent.removeExtra("intentVod");
            CategoryDTO category = vod.getCategories() != null && vod.getCategories().size() > 0 ? vod.getCategories().get(0) : null;
            FragmentTransaction details = getFragmentManager().beginTransaction();
            details.replace(R.id.vod_root_frame, VodDetailsFragment.newInstance(new VideoOnDemand(vod, category)));
            details.addToBackStack(null);
            details.commit();
        }
        return rootView;
    }
}
