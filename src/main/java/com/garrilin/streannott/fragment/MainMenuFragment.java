/*
 * Builds a grid of menu tiles from the reseller's menu settings kept in shared preferences, and
 * opens a screen chosen by each tile's tag. onCreateView inflates the layout, init finds the grid,
 * and populateMenus loads the settings on a background thread. On the main thread, the load then
 * sizes the columns, sets the adapter, records the unread-notification count and installs the
 * click listener. onResume compares the stored unread count with that recorded value and rebuilds
 * the menu only when they differ. onBackPressed hides the whole root view with a slide-out
 * animation instead of leaving the screen.
 */
package com.garrilin.streannott.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.DVRActivity;
import com.garrilin.streannott.activity.EventsActivity;
import com.garrilin.streannott.activity.HelpActivity;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.MyTicketsActivity;
import com.garrilin.streannott.activity.RadioActivity;
import com.garrilin.streannott.activity.RecordingsActivity;
import com.garrilin.streannott.activity.ReminderActivity;
import com.garrilin.streannott.activity.ScanTicketsActivity;
import com.garrilin.streannott.activity.ScannerActivity;
import com.garrilin.streannott.activity.SelfieAdCreateActivity;
import com.garrilin.streannott.activity.SettingsActivity;
import com.garrilin.streannott.activity.ShopActivity;
import com.garrilin.streannott.activity.VodActivityPager;
import com.garrilin.streannott.activity.YoutubeActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.MainMenuAdapter;
import com.garrilin.streannott.domain.reseller.AppSetting;
import com.garrilin.streannott.domain.reseller.AppSettingDTO;
import com.garrilin.streannott.domain.reseller.BasicResellerDTO;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

public class MainMenuFragment extends BackHandledFragment {

    /**
     * Found once by init; populateMenus and setNumberOfColumns then size it, fill it and attach
     * the tap handling.
     */
    private GridView main_menu_gridview;

    /**
     * Root view kept so onBackPressed can hide it later.
     */
    private View view;
    /**
     * Unread count captured at the last populate that produced an adapter; it starts at 0 and
     * stays unchanged when no adapter could be built.
     */
    private int unreadNotifications;


    /**
     * Needs no arguments, because the menu content is read from shared preferences rather than
     * from a Bundle.
     */
    public static MainMenuFragment newInstance() {
        return new MainMenuFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("main_menu_recycler onCreate ");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored count changing is the only trigger for a rebuild on resume, e.g. stored 3
        // against a recorded 0 reloads, while stored 0 against a recorded 0 keeps the current
        // grid.
        if (SharedPreferencesHelper.getUnreadNotifications() != unreadNotifications)
            populateMenus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Logger.log("MainMenuFragment onCreate 1 " + getActivity().getClass().getSimpleName());

        // An InflateException is logged and rethrown, so no stale or null view is returned without
        // init or populateMenus running.
        try {
            view = inflater.inflate(R.layout.fragment_main_menu, container, false);

            init(view);

            // Runs after init, because the load's main-thread step writes into main_menu_gridview.
            populateMenus();
        } catch (InflateException e) {
            Logger.logError("MainMenuFragment inflate failed ", e);
            throw e;
        }

        return view;
    }

    /**
     * Each call starts a new AsyncTask, so calls from onCreateView and onResume can overlap, and
     * the last one to finish sets the grid.
     */
    private void populateMenus() {
        Logger.log("populateMenus called " + unreadNotifications);
        new AsyncTask<Void, Void, MainMenuAdapter>() {

            @Override
            protected MainMenuAdapter doInBackground(Void... voids) {
                List<AppSetting> settings = null;
                MainMenuAdapter adapter = null;

                // The full reseller wins whenever it exists. The basic reseller is read only when
                // the full one is null, not when the full one merely has no menu settings.
                ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
                if (reseller != null) {
                    settings = reseller.getMenuAppSettings();
                    // getActivity() is null once the fragment is detached. The adapter then stays
                    // null, and the main-thread step does nothing.
                    if (settings != null && getActivity() != null) {
                        Logger.log("populateMenus called settings " + settings.size());
                        adapter = new MainMenuAdapter(getActivity());
                        adapter.addAll(settings);
                    }
                } else {
                    BasicResellerDTO basicResellerDTO = SharedPreferencesHelper.getResellerBasic();
                    if (basicResellerDTO != null) {
                        List<AppSettingDTO> settingDTOs = basicResellerDTO.getAppSettings();
                        if (settingDTOs != null && getActivity() != null) {
                            Logger.log("populateMenus called settings " + settingDTOs.size());
                            adapter = new MainMenuAdapter(getActivity());
                            AppSetting s;
                            // Each basic DTO is wrapped in an AppSetting so that both sources give
                            // the adapter the same item type.
                            for (AppSettingDTO dto : settingDTOs) {
                                s = new AppSetting(dto);
                                adapter.add(s);
                                Logger.log("populateMenus called settings " + settingDTOs.size());
                            }
                        }
                    }
                }

                // Null means nothing to show, and onPostExecute leaves the grid as it was.
                return adapter;
            }

            @Override
            protected void onPostExecute(final MainMenuAdapter adapter) {
                if (adapter != null) {

                    // Sized before the adapter is set, using the number of tiles, so the grid's
                    // width fits the tile count.
                    setNumberOfColumns(adapter.getCount());

                    main_menu_gridview.setAdapter(adapter);

                    // Recorded only here, after a successful fill, so the onResume comparison is
                    // made against what the grid actually shows.
                    unreadNotifications = SharedPreferencesHelper.getUnreadNotifications();

                    main_menu_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Picks the target by exact, case-sensitive tag. A null tag or an
                            // unknown tag does nothing.
                            AppSetting setting = (AppSetting) parent.getItemAtPosition(position);
                            if (setting.getTag() != null) {
                                // "home" finishes a live-player host before starting the main
                                // layout. Most other branches start their screen first and then
                                // finish that host.
                                if (setting.getTag().equals("home")) {
                                    Intent intent = new Intent(getActivity(), MainLayoutActivity.class);
                                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                                        getActivity().finish();
                                    }
                                    startActivity(intent);
                                } else if (setting.getTag().equals("live")) {
                                    // Opens live TV only when the stored user services include a
                                    // channel list; otherwise an alert is shown and the host stays
                                    // open.
                                    if (SharedPreferencesHelper.getUserServicesDTO() != null && SharedPreferencesHelper.getUserServicesDTO().getChannels() != null) {
                                        startActivity(new Intent(getActivity(), LivePlayerWithAdsActivity.class));
                                    } else {
                                        Helper.showAlert(getActivity(), getString(R.string.not_user_services_title), getString(R.string.not_user_services_text), getString(R.string.ok));
                                    }
                                } else if (setting.getTag().equals("recordings")) {
                                    startActivity(new Intent(getActivity(), RecordingsActivity.class));
                                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                                        getActivity().finish();
                                    }
                                } else if (setting.getTag().equals("movies")||setting.getTag().equals("VOD")) {
                                    Intent intent = new Intent(getActivity(), VodActivityPager.class);
                                    // The tag ("movies" or "VOD") picks the matching pager tab.
                                    intent.putExtra("from", setting.getTag());
                                    startActivity(intent);
                                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                                        getActivity().finish();
                                    }
                                } else if (setting.getTag().equals("tvshows")) {
                                    Intent intent = new Intent(getActivity(), VodActivityPager.class);
                                    intent.putExtra("from", "tvshows");
                                    startActivity(intent);
                                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                                        getActivity().finish();
                                    }
                                } else if (setting.getTag().equals("tvnews")) {
                                    Intent intent = new Intent(getActivity(), VodActivityPager.class);
                                    intent.putExtra("from", "tvnews");
                                    startActivity(intent);
                                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                                        getActivity().finish();
                                    }
                                } else if (setting.getTag().equals("sotial")) {
                                    // "sotial" and "guide" only show a not-ready alert, yet still
                                    // finish a live-player host.
                                    Helper.showAlert(getActivity(), getString(R.string.not_ready_title), getString(R.string.not_ready_text), getString(R.string.ok));
                                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                                        getActivity().finish();
                                    }
                                } else if (setting.getTag().equals("tvlist")) {
                                    startActivity(new Intent(getActivity(), DVRActivity.class));
                                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                                        getActivity().finish();
                                    }
                                } else if (setting.getTag().equals("guide")) {
                                    Helper.showAlert(getActivity(), getString(R.string.not_ready_title), getString(R.string.not_ready_text), getString(R.string.ok));
                                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                                        getActivity().finish();
                                    }
                                } else if (setting.getTag().equals("radio")) {
                                    startActivity(new Intent(getActivity(), RadioActivity.class));
                                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                                        getActivity().finish();
                                    }
                                }else if (setting.getTag().equals("shop")){
                                    startActivity(new Intent(getActivity(), ShopActivity.class));
                                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                                        getActivity().finish();
                                    }
                                }else if (setting.getTag().equals("settings")) {
                                    startActivity(new Intent(getActivity(), SettingsActivity.class));
                                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                                        getActivity().finish();
                                    }
                                } else if (setting.getTag().equals("help")) {
                                    startActivity(new Intent(getActivity(), HelpActivity.class));
                                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                                        getActivity().finish();
                                    }
                                } else if (setting.getTag().equals("reminder")) {
                                    startActivity(new Intent(getActivity(), ReminderActivity.class));
                                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                                        getActivity().finish();
                                    }
                                } else if (setting.getTag().equals("youtube")) {
                                    startActivity(new Intent(getActivity(), YoutubeActivity.class));
                                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                                        getActivity().finish();
                                    }
                                } else if (setting.getTag().equals("events")) {
                                    startActivity(new Intent(getActivity(), EventsActivity.class));
                                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                                        getActivity().finish();
                                    }
                                } else if (setting.getTag().equals("tickets")) {
                                    startActivity(new Intent(getActivity(), MyTicketsActivity.class));
                                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                                        getActivity().finish();
                                    }
                                } else if (setting.getTag().equals("scan")) {
                                    startActivity(new Intent(getActivity(), ScannerActivity.class));
                                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                                        getActivity().finish();
                                    }
                                } else if (setting.getTag().equals("scanTickets")) {
                                    // Unlike the other branches, "scanTickets" never finishes a
                                    // live-player host.
                                    startActivity(new Intent(getActivity(), ScanTicketsActivity.class));
                                }else if (setting.getTag().equals("selfieAds")){
                                    startActivity(new Intent(getActivity(), SelfieAdCreateActivity.class));
                                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                                        getActivity().finish();
                                    }
                                }
                            }
                        }
                    });
                }
                super.onPostExecute(adapter);
            }
        }.execute();
    }

    /**
     * Sets the grid's column count and its width (columns × default_logos_dimens). Outside
     * landscape, or with no resources, the count is capped at 4: 6 tiles give 4 columns, and 3
     * tiles give 3. In landscape, counts above 8 become 7: 10 tiles give 7 columns, and 6 tiles
     * give 6.
     */
    private void setNumberOfColumns(int count){
        try {
            int columns = count;
            // Null resources take this branch, but getResources() is called again on the width
            // line. The exception that can follow there lands in the catch below.
            if(getResources() == null || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {

                if (count > 4) {
                    columns = 4;
                }

                main_menu_gridview.setNumColumns(4);
                ViewGroup.LayoutParams params = main_menu_gridview.getLayoutParams();

                // Widening the grid to exactly columns tiles keeps it from stretching past its
                // content.
                params.width = getResources().getDimensionPixelSize(R.dimen.default_logos_dimens) * columns;
                main_menu_gridview.setNumColumns(columns);
                main_menu_gridview.setLayoutParams(params);
            }else{
                Logger.log("setNumberOfColumns params.width  ");

                if (count > 8) {
                    columns = 7;
                }
                ViewGroup.LayoutParams params = main_menu_gridview.getLayoutParams();

                params.width = getResources().getDimensionPixelSize(R.dimen.default_logos_dimens) * columns;
                main_menu_gridview.setNumColumns(columns);
                main_menu_gridview.setLayoutParams(params);
            }
        }catch (Exception e){
        }
    }

    /**
     * Must run before populateMenus, since the load's main-thread step uses the grid found here.
     */
    private void init(View v) {
        main_menu_gridview = (GridView) v.findViewById(R.id.main_menu_gridview);

    }

    @Override
    public String getTagText() {
        // Returns no tag text for this fragment.
        return null;
    }

    /**
     * Returns true, consuming the back press, only when the root view exists and is visible; it
     * hides the view. Otherwise it returns false so the caller can handle back.
     */
    @Override
    public boolean onBackPressed() {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right));
            view.setVisibility(View.GONE);
            return true;

        }
        return false;
    }
}
