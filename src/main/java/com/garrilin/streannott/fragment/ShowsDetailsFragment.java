/*
 * Displays one show: its title, description, rating, content rating, a season chooser and the
 * episode list of one season. It also sets up a buy or play button that depends on the price, and
 * a share button. newInstance stores the Show in a field and its id in the arguments; after the
 * fragment is recreated the field is empty, so onCreateView finds the show again by that id in the
 * cached user services. populateScreen then fills the views. Picking a season rebuilds the episode
 * list and its height, and tapping an episode starts the player activity with a URL built from the
 * show and episode ids.
 */
package com.garrilin.streannott.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.recycler.EpisodesAdapter;
import com.garrilin.streannott.adapter.recycler.ItemClickInterface;
import com.garrilin.streannott.adapter.recycler.SeasonsAdapter;
import com.garrilin.streannott.domain.content.Season;
import com.garrilin.streannott.domain.content.Show;
import com.garrilin.streannott.domain.content.VideoOnDemand;
import com.garrilin.streannott.domain.reseller.BasicResellerDTO;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import org.solovyev.android.views.llm.LinearLayoutManager;

/**
 * This is the screen where all the contents of a show/season are being seen.
 * It contains the information about show(title, description, rating, content rating, etc),
 * seasons and the episodes for a particular season
 */
public class ShowsDetailsFragment extends Fragment {

    /**
     * Kept per instance, so each fragment shows the show passed to its own newInstance call, and
     * found again from the show id in its arguments after recreation.
     */
    private Show selectedShow;
    private View rootView;
    private SurfaceView show_details_player_video_view;
    private ImageView show_details_player_image;
    private ImageView show_details_player_play_image;
    private TextView show_details_title;
    private TextView show_description;
    private ImageView show_imdb_rating_image;
    private TextView show_imdb_rating;
    private Button show_buy_btn;
    private TextView show_content_rating;
    private RelativeLayout show_details_seasons_wrapper;
    private RecyclerView show_details_seasons_recycler_view;
    private RecyclerView show_details_episodes_recycler_view;
    private ImageView show_share_button;

    private BackHandledFragment selectedFragment;
    private View main_menu_fragment;

    /**
     * No param constructor method
     */
    public ShowsDetailsFragment() {
    }

    /**
     * Static method used to get a fragment instance
     *
     * @param selectedShow the show to display
     * @return ShowsDetailsFragment instance
     */
    public static ShowsDetailsFragment newInstance(Show selectedShow) {
        ShowsDetailsFragment fragment = new ShowsDetailsFragment();
        fragment.selectedShow = selectedShow;
        Bundle args = new Bundle();
        args.putString("showId", selectedShow.getId());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is cached as in the categories grid: the tree is inflated once per instance,
        // while init and the population below run again on each view creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_show_details, container, false);
        }
        init(rootView);
        if (selectedShow == null && getArguments() != null && SharedPreferencesHelper.getUserServicesDTO() != null) {
            // Show.find rebuilds the show from the cached VOD list. If no services are cached or
            // Show.find returns null, nothing below is filled, and the views keep the layout's
            // defaults after init.
            selectedShow = Show.find(getArguments().getString("showId"), SharedPreferencesHelper.getUserServicesDTO().getVods());
        }
        if (selectedShow != null) {
            // show the image only when it is a URL
            if (selectedShow.getImage() != null && selectedShow.getImage().contains("http")) {
                show_details_player_image.setVisibility(View.VISIBLE);
                if (selectedShow.getImage() != null && !selectedShow.getImage().trim().equals("")) {
                    // Picasso fetches the image in the background and sets it on the view when it
                    // arrives; the view is already visible while it loads.
                    Picasso.with(getActivity()).load(selectedShow.getImage()).into(show_details_player_image);

                }
            } else show_details_player_image.setVisibility(View.GONE);
            // This runs only for a known show, because every step in populateScreen reads
            // selectedShow.
            populateScreen();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        if (selectedShow != null) {
            selectedShow.getTitle();
        }
        super.onResume();
    }


    /**
     * Initialize the components on the screen
     *
     * @param view
     */
    private void init(View view) {

        show_details_title = (TextView) view.findViewById(R.id.show_details_title);
        show_description = (TextView) view.findViewById(R.id.show_description);
        show_imdb_rating_image = (ImageView) view.findViewById(R.id.show_imdb_rating_image);
        show_imdb_rating = (TextView) view.findViewById(R.id.show_imdb_rating);
        show_buy_btn = (Button) view.findViewById(R.id.show_buy_btn);
        show_details_player_image = (ImageView) view.findViewById(R.id.show_details_player_image);
        show_details_player_play_image = (ImageView) view.findViewById(R.id.show_details_player_play_image);
        show_content_rating = (TextView) view.findViewById(R.id.show_content_rating);
        show_details_seasons_wrapper = (RelativeLayout) view.findViewById(R.id.show_details_seasons_wrapper);
        show_details_seasons_recycler_view = (RecyclerView) view.findViewById(R.id.show_details_seasons_recycler_view);
        // Seasons scroll horizontally in one row. setHasFixedSize(true) tells the RecyclerView
        // that adapter changes do not change its own size.
        LinearLayoutManager lm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        show_details_seasons_recycler_view.setHasFixedSize(true);
        show_details_seasons_recycler_view.setLayoutManager(lm);
        show_details_episodes_recycler_view = (RecyclerView) view.findViewById(R.id.show_details_episodes_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Not fixed-size, because populateEpisodes resets this list's height for every season.
        show_details_episodes_recycler_view.setHasFixedSize(false);
        show_details_episodes_recycler_view.setLayoutManager(linearLayoutManager);
        show_share_button = (ImageView) view.findViewById(R.id.show_share_button);

    }

    /**
     * Generates information on the screen about this show
     */
    private void populateScreen() {

        show_details_title.setText(selectedShow.getTitle());
        show_description.setText(selectedShow.getDescription());

        if (selectedShow.getSeasons() != null) {
            if (selectedShow.getSeasons().size() > 0) {
                // The chooser appears only when there are two or more seasons and is hidden when
                // there is exactly one. In both cases the first season's episodes are shown at
                // once. With an empty season list nothing in this block runs, so the wrapper keeps
                // the layout's visibility and no episodes appear.
                if (selectedShow.getSeasons().size() > 1) {
                    show_details_seasons_wrapper.setVisibility(View.VISIBLE);
                    final SeasonsAdapter seasonsAdapter = new SeasonsAdapter(getActivity(), selectedShow.getSeasons());
                    show_details_seasons_recycler_view.setAdapter(seasonsAdapter);
                    // Each season tap replaces the episode adapter and the list height through
                    // populateEpisodes; the chooser itself is not rebuilt.
                    seasonsAdapter.setOnItemClickListener(new ItemClickInterface() {
                        @Override
                        public void onItemClick(Object item) {
                            Season season = (Season) item;
                            populateEpisodes(season);
                        }
                    });
                } else show_details_seasons_wrapper.setVisibility(View.GONE);

                populateEpisodes(selectedShow.getSeasons().get(0));
            }
        } else {
            show_details_seasons_wrapper.setVisibility(View.GONE);
        }

        // A rating of "0" counts as no rating. When the rating is "0" or null, the rating views
        // keep whatever visibility the layout gives them.
        if (selectedShow.getRating() != null && !selectedShow.getRating().equals("0")) {
            show_imdb_rating_image.setVisibility(View.VISIBLE);
            show_imdb_rating.setVisibility(View.VISIBLE);
            show_imdb_rating.setText(selectedShow.getRating());
        }

        // A null content rating leaves the layout's text in place.
        if (selectedShow.getContentRating() != null) {
            show_content_rating.setText(selectedShow.getContentRating());
        }

        BasicResellerDTO resellerDTO = SharedPreferencesHelper.getResellerBasic();

        // A price of exactly 0, or a purchase recorded by SharedPreferencesHelper, makes this a
        // play button. Any other price gives a buy label that shows the price.
        if (selectedShow.getPrice() == 0 || SharedPreferencesHelper.showIsPurchased(selectedShow)) {
            // free or already purchased show
            show_buy_btn.setText(getString(R.string.play_movie));
            setWatchMovieListener();
        } else {
            show_buy_btn.setText(getString(R.string.buy));
            setBuyMovieListener();
            // The label is the buy_for string, then the currency code in upper case, then the
            // price from Helper.convertPrice; for example, a currency of eur is written as EUR.
            // With no currency, USD is written and convertPrice receives null as the currency.
            if (resellerDTO.getCurrency() != null)
                show_buy_btn.setText(getString(R.string.buy_for) + " " + resellerDTO.getCurrency().toUpperCase() + " " + Helper.convertPrice(resellerDTO.getCurrency(), selectedShow.getPrice()));
            else
                show_buy_btn.setText(getString(R.string.buy_for) + " USD " + Helper.convertPrice(resellerDTO.getCurrency(), selectedShow.getPrice()));
        }
        // The share listener is set for every show, whatever state the buy button is in.
        setShareShowListener();

    }


    /**
     * Set onclick listener for share button
     */
    private void setShareShowListener() {
        show_share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is checked at click time. The shared text is the watch string, a space
                // and the title, and the title is also used as the subject.
                if (selectedShow != null) {
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    String watch = getString(R.string.watch);
                    String shareBody = watch + " " + selectedShow.getTitle();

                    // The plain-text type lists the apps that accept ACTION_SEND text in the
                    // chooser, which is titled with share_via.
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, selectedShow.getTitle());
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
                }
            }
        });
    }

    /**
     * populates the episodes list
     *
     * @param selectedSeason
     */
    private void populateEpisodes(Season selectedSeason) {

        // A new adapter is made on every call, so switching seasons drops the previous season's
        // list. The recycler view itself is also handed to the adapter.
        EpisodesAdapter episodesAdapter = new EpisodesAdapter(getActivity(), selectedSeason.getEpisodes(),
                selectedSeason.getName(), show_details_episodes_recycler_view);
        show_details_episodes_recycler_view.setAdapter(episodesAdapter);

        // size the list so that all episodes fit at the default item height
        ViewGroup.LayoutParams params = show_details_episodes_recycler_view.getLayoutParams();
        // The height in pixels is the episode count times default_item_height. For example, 8
        // episodes at 120 px give 960 px, and zero episodes give a height of 0.
        params.height = selectedSeason.getEpisodes().size() * getActivity().getResources().getDimensionPixelSize(R.dimen.default_item_height);
        show_details_episodes_recycler_view.setLayoutParams(params);
        // The minimum height is set to the same value, so the list is not measured smaller than
        // that total.
        show_details_episodes_recycler_view.setMinimumHeight(params.height);

        episodesAdapter.setOnItemClickListener(new ItemClickInterface() {
            @Override
            public void onItemClick(Object item) {
                // Items from this adapter are cast to VideoOnDemand episodes. The click opens
                // LivePlayerWithAdsActivity with the episode and its stream URL.
                VideoOnDemand selectedEpisode = (VideoOnDemand) item;
                Intent intent = new Intent(getActivity(), LivePlayerWithAdsActivity.class);
                // The player receives the tag fromVod under the key from, and the episode under
                // intentVod.
                intent.putExtra("from", "fromVod");
                intent.putExtra("intentVod", selectedEpisode);
                // ConnectionHelper builds the URL from the show id and the episode id.
                intent.putExtra("URL", ConnectionHelper.getEpisodeURL(selectedShow.getId(), selectedEpisode.getId()));
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * onclick listener for buy button
     */
    private void setBuyMovieListener() {
        show_buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * onclick listener for watch button
     */
    private void setWatchMovieListener() {
        show_buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
