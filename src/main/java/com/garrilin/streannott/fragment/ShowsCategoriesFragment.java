/*
 * Builds a grid of show categories from the user services cached by SharedPreferencesHelper and
 * reacts to taps on a category. populateShows takes the distinct show-typed categories from the
 * VOD list and orders them. It wraps each one in a Category for a ShowCategoriesAdapter, then
 * groups the VODs by category id into vodsInCategories, the map the click listener reads when a
 * tap happens. A tap opens the show's seasons when the host is VodActivityPager, or the details of
 * the category's last video when the host is MainLayoutActivity. Pull-to-refresh requests fresh
 * services and rebuilds the grid after a fixed delay.
 */
package com.garrilin.streannott.fragment;

import android.content.Intent;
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
import android.widget.Toast;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.VodActivityPager;
import com.garrilin.streannott.activity.VodDetailsActivity;
import com.garrilin.streannott.adapter.normal.NewsAdapter;
import com.garrilin.streannott.adapter.normal.ShowCategoriesAdapter;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.domain.content.Category;
import com.garrilin.streannott.domain.content.CategoryDTO;
import com.garrilin.streannott.domain.content.Show;
import com.garrilin.streannott.domain.content.VideoOnDemand;
import com.garrilin.streannott.domain.content.VideoOnDemandDTO;
import com.garrilin.streannott.domain.user.UserServicesDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Holds a list of categories which are shows. When selecting a category in the pager the show's
 * seasons and episodes are opened; on the home screen the details of the last video in that
 * category.
 */
public class ShowsCategoriesFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private GridView shows_gridview;
    private View rootView;
    private SwipeRefreshLayout swipe_refresh_show_layout;
    /**
     * Maps each category id to its VODs, in the order splitVodsInCategories gives. It stays null
     * until populateShows finds a non-null VOD list, and it is replaced on every rebuild after
     * that.
     */
    private Map<String, List<VideoOnDemand>> vodsInCategories;
    private NewsAdapter adapter;

    /**
     * No param constructor method
     */
    public ShowsCategoriesFragment() {
    }

    /**
     * Static method used to get a fragment instance
     *
     * @return ShowsCategoriesFragment instance
     */
    public static ShowsCategoriesFragment newInstance() {
        return new ShowsCategoriesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached in rootView, so a recreated fragment view reuses the same
        // tree. init and populateShows still run on every call, which rebinds the listeners and
        // rebuilds the grid.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_show_categories, container, false);
        }
        init(rootView);
        populateShows();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Initialize the components on the screen
     *
     * @param view View
     */
    private void init(View view) {
        shows_gridview = (GridView) view.findViewById(R.id.shows_gridview);
        swipe_refresh_show_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_show_layout);
        swipe_refresh_show_layout.setOnRefreshListener(this);
        // Helper computes the column count from the host activity, so it follows the screen the
        // fragment is shown on.
        shows_gridview.setNumColumns(Helper.calculateColumnsLayoutGrid(ShowsCategoriesFragment.this.getActivity()));
        adapter = new NewsAdapter(ShowsCategoriesFragment.this.getActivity());
    }

    /**
     * Generates shows from VOD categories
     */
    private void populateShows() {

        // The refresh indicator is cleared first, including the one onRefresh turns on just before
        // calling this method. So the indicator also ends when no services or VODs are cached.
        swipe_refresh_show_layout.setRefreshing(false);
        UserServicesDTO services = SharedPreferencesHelper.getUserServicesDTO();
        if (services != null) {
            List<VideoOnDemandDTO> videoOnDemands = services.getVods();
            Logger.log("ShowsCategoriesFragment videoOnDemands " + videoOnDemands);
            if (videoOnDemands != null) {

                // The same VOD list is read twice: here for the categories in the grid, and at the
                // end of this method for the VODs in each category.
                List<CategoryDTO> categoryDTOs = getShowsCategories(services.getVods());
                Category category = null;

                ShowCategoriesAdapter adapter = new ShowCategoriesAdapter(getActivity());
                for (CategoryDTO playlist : categoryDTOs) {
                    category = new Category(playlist);
                    adapter.add(category);
                }

                shows_gridview.setAdapter(adapter);

                shows_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Category category = (Category) adapterView.getItemAtPosition(position);
                        // The lookup uses the id of the tapped Category. A category whose VODs
                        // were all dropped by splitVodsInCategories has no entry here, so the tap
                        // does nothing.
                        List<VideoOnDemand> vods = vodsInCategories.get(category.getId());

                        if (vods != null) {

                            // Each list keeps the order the VODs had in the services list, so the
                            // last element is the last matching VOD in that order. For VODs A, B
                            // and C in one category it is C.
                            VideoOnDemand latestVideo = vods.get(vods.size() - 1);
                            Logger.log("latestVideo " + latestVideo.toString());

                            if (vods != null && vods.size() > 0) {
                                // Inside VodActivityPager the show's seasons and episodes replace
                                // the shows frame in place and go on the back stack, so Back
                                // returns to this grid. In MainLayoutActivity a separate details
                                // activity is started. Any other host gets no reaction.
                                if (getActivity() instanceof VodActivityPager) {
                                    FragmentManager fragmentManager = getFragmentManager();
                                    FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                                    // The Show is built from the tapped category and all of its
                                    // VODs, not only latestVideo.
                                    fragTransaction.replace(R.id.show_root_frame, ShowsDetailsFragment.newInstance(new Show(category, vods)));
                                    fragTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                                    fragTransaction.addToBackStack(null);
                                    fragTransaction.commit();
                                } else if (getActivity() instanceof MainLayoutActivity) {
                                    Intent intent = new Intent(getActivity(), VodDetailsActivity.class);
                                    // Only the latest video is handed over, under the key
                                    // intentVod; the rest of the category is not passed.
                                    intent.putExtra("intentVod", latestVideo);
                                    getActivity().startActivity(intent);
                                }
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.no_videos_in_category), Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });

                // The map is built after the listener is set but before this method returns on the
                // UI thread, so it is ready before any tap can be handled.
                vodsInCategories = splitVodsInCategories(services.getVods());
            }
        }
    }

    /**
     * Get all categories from VOD that are marked as shows
     *
     * @param vods List<VideoOnDemandDTO>
     * @return List<CategoryDTO>
     */
    private List<CategoryDTO> getShowsCategories(List<VideoOnDemandDTO> vods) {
        // Ids seen so far are kept in a set. A category is skipped when its id is already in
        // that set.
        Set<String> categories = new HashSet<>();
        List<CategoryDTO> categoriesDTO = new ArrayList<>();
        for (VideoOnDemandDTO vod : vods) {
            if (vod.getCategories() != null) {
                for (CategoryDTO category : vod.getCategories()) {
                    Logger.log("category getType " + category.getType());
                    // Only categories whose type is exactly "show" (case-sensitive) qualify. The
                    // first occurrence of an id wins, so its getOrder and other fields come from
                    // the earliest VOD that carries it.
                    if (category.getType().equals("show") && !categories.contains(category.getId())) {
                        categoriesDTO.add(category);
                        categories.add(category.getId());
                    }
                }
            }
        }
        if (categoriesDTO.size() > 0) {
            // Sorts ascending by getOrder, so orders 3, 1, 2 become 1, 2, 3. Collections.sort is
            // stable, so categories with equal orders keep the order in which they were first
            // seen.
            Collections.sort(categoriesDTO, new Comparator<CategoryDTO>() {
                @Override
                public int compare(CategoryDTO o1, CategoryDTO o2) {
                    return o1.getOrder() - o2.getOrder();
                }
            });
        }
        return categoriesDTO;
    }

    /**
     * Splits VODS into categories
     *
     * @param vods List<VideoOnDemandDTO>
     * @return Map<String, List<VideoOnDemand>>
     */
    private Map<String, List<VideoOnDemand>> splitVodsInCategories(List<VideoOnDemandDTO> vods) {
        // The first VOD seen for a category id decides its side. If that VOD's category default
        // language matches the selected language, the id goes to chosenLangMap, otherwise to
        // otherLangsMap. Both are TreeMaps, so each half is sorted by id, and the LinkedHashMap
        // keeps the chosen half ahead of the other.
        Map<String, List<VideoOnDemand>> vodMap = new LinkedHashMap<>();
        Map<String, List<VideoOnDemand>> chosenLangMap = new TreeMap<>();
        Map<String, List<VideoOnDemand>> otherLangsMap = new TreeMap<>();

        for (VideoOnDemandDTO vod : vods) {
            if (vod.getCategories() != null) {
                Logger.log("category.getCategories size " + vod.getCategories().size());
                for (CategoryDTO category : vod.getCategories()) {
                    if (category.getType().equals("show")) {
                        Logger.log("category.getType " + category.getType());

                        VideoOnDemand vodChecked = new VideoOnDemand(vod, category, true);

                        // A VOD is left out of the map when its category has no non-null first
                        // category info. Its category can still appear in the grid, but a tap on
                        // it then finds no entry.
                        if (vodChecked.getCategory() != null && vodChecked.getCategory().getCategoryInfos() != null &&
                                !vodChecked.getCategory().getCategoryInfos().isEmpty() &&
                                vodChecked.getCategory().getCategoryInfos().get(0) != null) {
                            String channelId = vodChecked.getCategory().getId();
                            String categoryDefaultLanguage = vodChecked.getCategory().getDefaultLanguageCode();
                            // Once an id is placed, later VODs of that category join its list
                            // whatever their language. Only the first VOD decides which map the id
                            // goes into.
                            if (chosenLangMap.containsKey(channelId)) {
                                chosenLangMap.get(channelId).add(vodChecked);
                            } else if (otherLangsMap.containsKey(channelId)) {
                                otherLangsMap.get(channelId).add(vodChecked);
                            } else {
                                List<VideoOnDemand> vodList = new ArrayList<>();
                                vodList.add(vodChecked);
                                Logger.log("categoryDefaultLang " +categoryDefaultLanguage);
                                Logger.log("categoryDefaultLang SH " +SharedPreferencesHelper.getSelectedLanguage());
                                // The match ignores case, so the codes en and EN are equal. A null
                                // default language always sends the id to otherLangsMap.
                                if (categoryDefaultLanguage != null && categoryDefaultLanguage.equalsIgnoreCase(SharedPreferencesHelper.getSelectedLanguage()))
                                    chosenLangMap.put(channelId, vodList);
                                else otherLangsMap.put(channelId, vodList);
                            }
                        }
                    }
                }
            }
        }

        // No id is in both maps, so putAll never overwrites an entry. For example, with en
        // selected, categories b (en) and a (fr) end up in the order b, a.
        vodMap.putAll(chosenLangMap);
        vodMap.putAll(otherLangsMap);

        return vodMap;
    }

    @Override
    public void onRefresh() {

        // Starts a services request for the activity; the grid is not rebuilt from that request's
        // result here.
        RetrofitTasks.getOnlyUserServices(getActivity());

        // After 2000 ms the grid is rebuilt from whatever services SharedPreferencesHelper holds
        // at that moment. populateShows clears the indicator that is set on the line just before
        // it.
        swipe_refresh_show_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipe_refresh_show_layout.setRefreshing(true);
                populateShows();
            }
        }, 2000);
    }
}
