/*
 * Shows the VOD catalogue as a vertical list of category rows, each holding a horizontal adapter
 * of that category's VODs, built from the cached user services. VODs are grouped under active
 * "vod" categories keyed as "order-name". Categories whose default language matches the selected
 * language come first, and each group is sorted by the numeric order. Pull to refresh starts a
 * services fetch and rebuilds the list from the cache after a fixed delay.
 */
package com.garrilin.streannott.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.ShopActivity;
import com.garrilin.streannott.adapter.normal.VodAdapter;
import com.garrilin.streannott.adapter.recycler.VodsAdapter;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.domain.content.CategoryDTO;
import com.garrilin.streannott.domain.content.VideoOnDemand;
import com.garrilin.streannott.domain.content.VideoOnDemandDTO;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.domain.user.UserServicesDTO;
import com.garrilin.streannott.domain.vod.VodView;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VodFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private ListView wrapperListView;
    private View rootView;

    private SwipeRefreshLayout swipe_refresh_vod_layout;

    /**
     * Orders keys by the integer before the first '-' found from index 1, so a leading minus sign
     * is read as part of the number, as in "-3-Kids" parsing to -3. Keys with the same order fall
     * back to plain string comparison. Every key contains a dash because keys are built as order +
     * "-" + name.
     */
    private static final Comparator<String> CATEGORY_KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            int orderA = Integer.parseInt(a.substring(0, a.indexOf('-', 1)));
            int orderB = Integer.parseInt(b.substring(0, b.indexOf('-', 1)));
            if (orderA != orderB) {
                return orderA < orderB ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    public VodFragment() {
    }

    public static VodFragment newInstance() {
        Logger.log("VodFragment newInstance");
        return new VodFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated once and reused when the view is recreated for the same instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_vod, container, false);
        }

        init(rootView);

        populateVods();
        return rootView;
    }

    private void populateVods() {
        // Clears the refresh indicator at the start of every rebuild. This includes the delayed
        // rebuild in onRefresh, which sets the indicator to true just before calling this method.
        swipe_refresh_vod_layout.setRefreshing(false);

        UserServicesDTO services = SharedPreferencesHelper.getUserServicesDTO();

        if (services != null) {
            List<VideoOnDemandDTO> videoOnDemands = services.getVods();
            Logger.log("VodFragment videoOnDemands "+videoOnDemands);
            if (videoOnDemands != null) {
                Logger.log("VodFragment videoOnDemands.size()) "+videoOnDemands.size());
                int i = 0;

                Map<String, List<VideoOnDemand>> map = splitVodsInCategories(services.getVods());
                Logger.log("VodFragment map.size()) "+map.size());

                List<VodView> vodViews = new ArrayList<>();
                for (Map.Entry<String, List<VideoOnDemand>> entry : map.entrySet()) {
                    i++;
                    // The row title is the key text after the first dash; splitting with limit 2
                    // keeps dashes inside the name, so "3-Sci-Fi" gives "Sci-Fi".
                    vodViews.add(new VodView(entry.getKey().split("-", 2)[1], new VodsAdapter(getActivity(), entry.getValue(), "movies")));
                }

                VodAdapter categoriesAdapter = new VodAdapter(getActivity());
                categoriesAdapter.addAll(vodViews);

                wrapperListView.setAdapter(categoriesAdapter);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init(View view) {
        wrapperListView = (ListView) rootView.findViewById(R.id.vod_lv_wrapper);

        swipe_refresh_vod_layout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_vod_layout);
        swipe_refresh_vod_layout.setOnRefreshListener(this);

        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        // The shop button and its wrapper are shown only when a reseller is stored and enables the
        // shop button for VODs.
        if (reseller != null && reseller.isShowShopButtonInVods()){
            RelativeLayout vod_top_shop_wrapper = (RelativeLayout) rootView.findViewById(R.id.vod_top_shop_wrapper);
            Button vod_top_shop_btn = (Button) rootView.findViewById(R.id.vod_top_shop_btn);

            vod_top_shop_wrapper.setVisibility(View.VISIBLE);
            vod_top_shop_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), ShopActivity.class));
                }
            });
        }
    }

    /**
     * Wraps each VOD once per active category and keeps only "vod" categories whose first info
     * entry exists, keying them by order and first info name. An existing key in either map is
     * reused, so a category stays in the map where it was first placed. A new key goes to the
     * selected-language map when the category's default language matches the selected one,
     * ignoring case. For example, with "en" selected, 1-News (en), 0-Kids (de) and 5-Films (en)
     * come out as 1-News, 5-Films, 0-Kids.
     */
    private Map<String, List<VideoOnDemand>> splitVodsInCategories(List<VideoOnDemandDTO> vods) {
        Map<String, List<VideoOnDemand>> channelsLists = new LinkedHashMap<>();

        // TreeMap orders keys by their numeric order prefix, so "2-Drama" sorts before "10-Action".
        Map<String, List<VideoOnDemand>> chosenLangMap = new TreeMap<>(CATEGORY_KEY_ORDER);
        Map<String, List<VideoOnDemand>> otherLangsMap = new TreeMap<>(CATEGORY_KEY_ORDER);

        for (VideoOnDemandDTO vod : vods) {

            if (vod.getCategories() != null) {
                for (CategoryDTO category : vod.getCategories()) {
                    if (category.isActive()) {
                        VideoOnDemand vodSmall = new VideoOnDemand(vod, category, true);
                        if (vodSmall.getCategory() != null && vodSmall.getCategory().getType().equals("vod")) {
                            if (vodSmall.getCategory().getCategoryInfos() != null && !vodSmall.getCategory().getCategoryInfos().isEmpty() && vodSmall.getCategory().getCategoryInfos().get(0) != null) {
                                String categoryName = vodSmall.getCategory().getCategoryInfos().get(0).getName();
                                int order = vodSmall.getCategory().getOrder();
                                String categoryDefaultLang = vodSmall.getCategory().getDefaultLanguageCode();


                                if (chosenLangMap.containsKey(order + "-" + categoryName)) {
                                    chosenLangMap.get(order + "-" + categoryName).add(vodSmall);
                                } else if (otherLangsMap.containsKey(order + "-" + categoryName)) {
                                    otherLangsMap.get(order + "-" + categoryName).add(vodSmall);
                                } else {
                                    List<VideoOnDemand> vodsForCategory = new ArrayList<>();
                                    vodsForCategory.add(vodSmall);
                                    if (categoryDefaultLang != null && categoryDefaultLang.equalsIgnoreCase(SharedPreferencesHelper.getSelectedLanguage())) {
                                        chosenLangMap.put(order + "-" + categoryName, vodsForCategory);
                                    } else {
                                        otherLangsMap.put(order + "-" + categoryName, vodsForCategory);
                                    }
                                }
                            }
                        }
                    }

                }

            }
        }

        // The LinkedHashMap keeps insertion order, so every selected-language category precedes
        // the others while each group keeps its sorted order. No key occurs in both maps, so the
        // second putAll overwrites nothing.
        channelsLists.putAll(chosenLangMap);
        channelsLists.putAll(otherLangsMap);

        return channelsLists;
    }

    /**
     * Starts the services fetch and rebuilds from the cache after 2000 ms. The delay is fixed, not
     * tied to the fetch finishing, so the rebuild shows whatever the cache holds at that moment.
     */
    @Override
    public void onRefresh() {
        RetrofitTasks.getOnlyUserServices(getActivity());

        swipe_refresh_vod_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipe_refresh_vod_layout.setRefreshing(true);
                populateVods();
            }
        }, 2000);
    }

}
