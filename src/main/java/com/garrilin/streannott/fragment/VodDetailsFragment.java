/*
 * Shows the details of one VOD passed in through the fragment arguments: title, description,
 * ratings, artwork, a buy or play button, a share button and a horizontal row of VODs that share
 * its categories. onCreateView reads the argument, inflates the layout once, and binds views and
 * loads the reseller in init. For a priced VOD that is not purchased it then shows a no-access
 * dialog, and after that it fills the screen and the similar row. onResume checks the purchase
 * state again each time the screen is shown. That check points the button either at the web
 * purchase flow or at the player. Taps on the artwork or the play overlay open the trailer, but
 * only when the VOD has one.
 */
package com.garrilin.streannott.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.LoginConnectActivity;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.recycler.VodsAdapter;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.domain.content.CategoryDTO;
import com.garrilin.streannott.domain.content.VideoOnDemand;
import com.garrilin.streannott.domain.content.VideoOnDemandDTO;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.domain.user.PurchasedVodDTO;
import com.garrilin.streannott.domain.user.UserDTO;
import com.garrilin.streannott.domain.user.UserServicesDTO;
import com.garrilin.streannott.elements.AspectRatioVideoView;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.solovyev.android.views.llm.LinearLayoutManager;

public class VodDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * The VOD this instance shows, read from the fragment's arguments, so a details screen left
     * on the back stack still shows its own VOD when Back returns to it.
     */
    private VideoOnDemand selectedVod;

    /**
     * Inflated only on the first onCreateView call and reused afterwards, so a fragment instance
     * that returns from the back stack keeps its existing view tree and gets rebound by init.
     */
    private View rootView;

    private RecyclerView vod_details_similar_recycler_view;
    private TextView vod_details_title;
    private TextView vod_description;
    private ImageView vod_imdb_rating_image;
    private TextView vod_imdb_rating;
    private ImageView vod_share_button;
    private Button vod_buy_btn;
    private AspectRatioVideoView vod_details_player_video_view;
    private ImageView vod_details_player_image;
    private ImageView vod_details_player_play_image;
    private TextView vod_content_rating;

    private View main_menu_fragment;
    /**
     * Loaded in init. Its currency, web URL, voucher flag and registration restriction flag drive
     * the dialogs and the buy button text.
     */
    private ResellerDTO resellerDTO;
    private BackHandledFragment selectedFragment;

    public VodDetailsFragment() {
    }

    /**
     * Stores the VOD under the same "intentVod" key that onCreateView reads, so VideoOnDemand must
     * be Serializable for this to work.
     */
    public static VodDetailsFragment newInstance(VideoOnDemand vod) {
        Logger.log("VodDetailsFragment newInstance");
        VodDetailsFragment fragment = new VodDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("intentVod", vod);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Scans the stored user's purchased list linearly and compares each entry's id to the given
     * one. Returns false when there is no stored user or the list is null or empty. Note that
     * populateScreen and onResume decide purchase state through
     * SharedPreferencesHelper.movieIsPurchased instead.
     */
    private boolean hasVodInPurchased(String vodId) {
        UserDTO user = SharedPreferencesHelper.getUser();
        if (user != null) {
            List<PurchasedVodDTO> list = user.getPurchasedVODs();
            if (list != null && !list.isEmpty()) {
                for (PurchasedVodDTO purchasedVodDTO : list) {
                    if (purchasedVodDTO.getId().equals(vodId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the arguments on every view creation rather than kept only in the field, so
        // the VOD always comes from this instance's own Bundle.
        selectedVod = (VideoOnDemand) getArguments().getSerializable("intentVod");
        Logger.log("VodDetailsFragment onCreateView: " + selectedVod);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_vod_details, container, false);
        }

        // Must run before the access check below, because that check dereferences resellerDTO and
        // the image views, which are set only here.
        init(rootView);

        if (selectedVod != null) {


            // The dialog appears only when both conditions hold. For example, a VOD priced 4.99
            // whose id is absent from the user's purchased list gets a dialog, while a free VOD
            // (price 0) never does.
            if (selectedVod.getPrice() > 0 && (!hasVodInPurchased(selectedVod.getId()))) {
                String toShow = null;
                // Non-null only for a user who logged in with skip. The branches below test it to
                // choose the create-account dialog over the plain no-access alert.
                if (SharedPreferencesHelper.getLoggedWithSkip()) {
                    toShow = getString(R.string.skip_logged_text);
                }

                // Both branches make the same choice between dialogs and differ only in the
                // message resource (with or without shop text); each message embeds the reseller
                // web URL.
                if (SharedPreferencesHelper.haveShopSettings()) {
                    // The create-account dialog is shown only to a skip login whose reseller does
                    // not restrict registration from the app. Every other case gets the no-access
                    // alert, which prepareVoucherCode may turn into a voucher prompt.
                    if (toShow != null && !resellerDTO.getRestrictUserRegistrationFromApp()) {
                        showNoAccessWithSkipDialog(toShow);
                    } else {
                        AlertDialog alertDialog = Helper.showAlertNoAccess(getActivity(), getString(R.string.no_access_title), getString(R.string.no_access_text, resellerDTO.getWebURL()), getString(R.string.ok), resellerDTO.isShowMessageForVaucher());
                        prepareVoucherCode(alertDialog, resellerDTO.isShowMessageForVaucher());
                    }
                } else {
                    if (toShow != null&& !resellerDTO.getRestrictUserRegistrationFromApp()) {
                        showNoAccessWithSkipDialog(toShow);
                    } else {
                        AlertDialog alertDialog = Helper.showAlertNoAccess(getActivity(), getString(R.string.no_access_title), getString(R.string.no_access_text_without_shop, resellerDTO.getWebURL()), getString(R.string.ok), resellerDTO.isShowMessageForVaucher());
                        prepareVoucherCode(alertDialog, resellerDTO.isShowMessageForVaucher());
                    }
                }
            }

            // Picks the artwork in order: first the main image if its value contains "http",
            // otherwise the poster image under the same test, otherwise the image view is hidden.
            if (selectedVod.getImage() != null && selectedVod.getImage().contains("http")) {
                vod_details_player_image.setVisibility(View.VISIBLE);
                if (selectedVod.getImage() != null && !selectedVod.getImage().trim().equals("")) {
                    Picasso.with(getActivity())
                            .load(selectedVod.getImage())
                            .into(vod_details_player_image);
                }
            } else if (selectedVod.getPosterImage() != null && selectedVod.getPosterImage().contains("http")) {
                vod_details_player_image.setVisibility(View.VISIBLE);
                if (selectedVod.getPosterImage() != null && !selectedVod.getPosterImage().trim().equals("")) {
                    Picasso.with(getActivity())
                            .load(selectedVod.getPosterImage())
                            .into(vod_details_player_image);
                }
            } else {
                vod_details_player_image.setVisibility(View.GONE);
            }

            // Hides the play overlay when there is no trailer. onClick checks the same flag, so
            // taps on the remaining views then do nothing.
            if (!selectedVod.isHasTrailer()) {
                vod_details_player_play_image.setVisibility(View.GONE);
            }

            populateScreen();
            populateSimilar();
        }

        return rootView;
    }

    /**
     * When show is true, replaces the alert message with the access-code text and replaces the
     * positive button's handler. The new handler dismisses the dialog, then reads the dialog's
     * email field. If that field is non-empty, it sends the text as a coupon code through
     * RetrofitTasks; an empty field sends nothing.
     */
    private void prepareVoucherCode(AlertDialog alertDialog, boolean show){

        if (show){
            alertDialog.setMessage(getString(R.string.no_access_text_access_code, resellerDTO.getWebURL()));
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();

                            EditText alert_email_edittext = (EditText) alertDialog.findViewById(R.id.alert_email_edittext);
                            if (alert_email_edittext.getText().length() > 0) {
                                RetrofitTasks.useCouponCodeVoucher(getActivity(),alert_email_edittext.getText().toString());
                            }
                        }
                    });
        }

    }

    /**
     * The positive button's own listener only starts LoginConnectActivity and does not dismiss the
     * dialog itself. The toShow argument is not read here; the message comes from the
     * create_account_message resource.
     */
    private void showNoAccessWithSkipDialog(String toShow) {
        AlertDialog alertDialog = Helper.showAreYouSureDialog(getActivity(), getString(R.string.no_access_title), getString(R.string.create_account_message));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), LoginConnectActivity.class));
                    }
                });
    }

    /**
     * Binds every view, gives the similar row a horizontal layout manager, and routes clicks on
     * the video view, artwork and play overlay to this fragment's onClick. It also loads the
     * reseller that later steps depend on.
     */
    private void init(View view) {
        vod_details_similar_recycler_view = (RecyclerView) view.findViewById(R.id.vod_details_similar_recycler_view);
        LinearLayoutManager similarLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        vod_details_similar_recycler_view.setHasFixedSize(true);
        vod_details_similar_recycler_view.setLayoutManager(similarLayoutManager);

        vod_details_title = (TextView) view.findViewById(R.id.vod_details_title);
        vod_description = (TextView) view.findViewById(R.id.vod_description);
        vod_description.setMovementMethod(new ScrollingMovementMethod()); // to have scrollable text
        vod_imdb_rating_image = (ImageView) view.findViewById(R.id.vod_imdb_rating_image);
        vod_imdb_rating = (TextView) view.findViewById(R.id.vod_imdb_rating);
        vod_buy_btn = (Button) view.findViewById(R.id.vod_buy_btn);
        vod_details_player_video_view = (AspectRatioVideoView) view.findViewById(R.id.vod_details_player_video_view);
        vod_details_player_image = (ImageView) view.findViewById(R.id.vod_details_player_image);
        vod_details_player_play_image = (ImageView) view.findViewById(R.id.vod_details_player_play_image);
        vod_content_rating = (TextView) view.findViewById(R.id.vod_content_rating);
        vod_share_button = (ImageView) view.findViewById(R.id.vod_share_button);

        vod_details_player_video_view.setOnClickListener(this);
        vod_details_player_image.setOnClickListener(this);
        vod_details_player_play_image.setOnClickListener(this);

        resellerDTO = SharedPreferencesHelper.getFullReseller();

    }

    /**
     * Title, description, ratings and the button state are set only when the VOD has info; the
     * share listener is attached in either case. On the buy path this method sets the text but no
     * click listener, because onResume attaches the purchase listener.
     */
    private void populateScreen() {
        if (selectedVod.getVideoOnDemandInfo() != null) {
            vod_details_title.setText(selectedVod.getVideoOnDemandInfo().getTitle());
            vod_description.setText(selectedVod.getVideoOnDemandInfo().getDescription());
            Logger.log("populateScreen getImdbRating " + selectedVod.getImdbRating());
            // The IMDb views are shown only for a real value; null, "0" and the empty string leave
            // them in their layout state.
            if (selectedVod.getImdbRating() != null && !selectedVod.getImdbRating().equals("0") && !selectedVod.getImdbRating().equals("")) {
                vod_imdb_rating_image.setVisibility(View.VISIBLE);
                vod_imdb_rating.setVisibility(View.VISIBLE);
                vod_imdb_rating.setText(selectedVod.getImdbRating());
            }
            if (selectedVod.getContentRating() != null) {
                vod_content_rating.setText(selectedVod.getContentRating());
            }


            // For a reseller currency "eur", the button reads the buy_for text, then " EUR ", then
            // the price converted by Helper.convertPrice. A null currency falls back to the
            // literal "USD".
            if (selectedVod.getPrice() != 0 && !SharedPreferencesHelper.movieIsPurchased(selectedVod)) {
                vod_buy_btn.setText(getString(R.string.buy));
                if (resellerDTO.getCurrency() != null) {
                    vod_buy_btn.setText(getString(R.string.buy_for) + " " + resellerDTO.getCurrency().toUpperCase() + " " + Helper.convertPrice(resellerDTO.getCurrency(), selectedVod.getPrice()));
                } else {
                    vod_buy_btn.setText(getString(R.string.buy_for) + " USD " + Helper.convertPrice(resellerDTO.getCurrency(), selectedVod.getPrice()));
                }

            } else {
                vod_buy_btn.setText(getString(R.string.play_movie));
                setWatchMovieListener();
            }
        }
        setShareVodListener();
    }

    /**
     * Opens the in-app web purchase page with the title (empty when there is no info), the
     * converted amount as a string, the VOD id, the type "vod", the currency and the stored access
     * token.
     */
    private void setBuyMovieListener() {
        vod_buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("name", selectedVod.getVideoOnDemandInfo() != null ? selectedVod.getVideoOnDemandInfo().getTitle() : "");
                intent.putExtra("amount", String.valueOf(Helper.convertPrice(resellerDTO.getCurrency(), selectedVod.getPrice())));
                intent.putExtra("dataId", selectedVod.getId());
                intent.putExtra("datatype", "vod");
                intent.putExtra("currency", resellerDTO.getCurrency());
                intent.putExtra("token", SharedPreferencesHelper.getAccessToken());
                startActivity(intent);
            }
        });
    }

    /**
     * Shares plain text through a system chooser, with the title as subject and the watch text
     * plus the title as body. It does nothing when the VOD or its info is null.
     */
    private void setShareVodListener() {
        vod_share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedVod != null && selectedVod.getVideoOnDemandInfo() != null) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                    String shareBody = getString(R.string.watch) + " " + selectedVod.getVideoOnDemandInfo().getTitle();
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, selectedVod.getVideoOnDemandInfo().getTitle());
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
                }
            }
        });
    }

    /**
     * Starts the player for the full movie, passing the VOD and the stream URL that
     * ConnectionHelper builds from the VOD id.
     */
    private void setWatchMovieListener() {
        vod_buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LivePlayerWithAdsActivity.class);
                intent.putExtra("from", "fromVod");
                intent.putExtra("intentVod", selectedVod);
                intent.putExtra("URL", ConnectionHelper.getVodURL(selectedVod.getId()));
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Fills the horizontal similar row with the list that findSimilar returns; an empty list gives
     * an empty row.
     */
    private void populateSimilar() {
        List<VideoOnDemand> newList = findSimilar();
        // In the pager a tapped similar VOD opens in the frame this fragment sits in.
        String tag = getId() == R.id.news_root_frame ? "tvnews" : getId() == R.id.show_root_frame ? "tvshows" : "movies";
        VodsAdapter adapter = new VodsAdapter(getActivity(), newList, tag);
        vod_details_similar_recycler_view.setAdapter(adapter);
    }

    /**
     * Makes one pass over all service VODs. It builds a map from category id to the VODs in that
     * category and collects the categories of the entry whose id matches this VOD. Then, for each
     * collected category, it adds every VOD in it except this one, wrapped with that category. For
     * example, if the selected A is in categories 1 and 2, B is in 1 and 2, and C is in 2, the
     * result is B(1), B(2), C(2), so a VOD that shares several categories appears once per shared
     * category.
     */
    private List<VideoOnDemand> findSimilar() {
        List<VideoOnDemand> newList = new ArrayList<>();
        List<CategoryDTO> vodCategoriesForSimilar = new ArrayList<>();

        Map<String, List<VideoOnDemandDTO>> channelsLists = new HashMap<>();
        UserServicesDTO services = SharedPreferencesHelper.getUserServicesDTO();
        if (services != null) {
            if (services.getVods() != null && services.getVods().size() > 0) {
                for (VideoOnDemandDTO vod : services.getVods()) {
                    if (vod.getCategories() != null) {
                        for (CategoryDTO category : vod.getCategories()) {
                            if (channelsLists.containsKey(category.getId())) {
                                channelsLists.get(category.getId()).add(vod);
                            } else {
                                List<VideoOnDemandDTO> vodsForCategory = new ArrayList<>();
                                vodsForCategory.add(vod);
                                channelsLists.put(category.getId(), vodsForCategory);
                            }
                        }
                    }
                    if (selectedVod.getId().equals(vod.getId()) && vod.getCategories() != null) {
                        vodCategoriesForSimilar.addAll(vod.getCategories());
                    }
                }
            }
        }

        for (CategoryDTO categoryDTO : vodCategoriesForSimilar) {
            if (channelsLists.get(categoryDTO.getId()) != null) {
                for (VideoOnDemandDTO similarVod : channelsLists.get(categoryDTO.getId())) {
                    if (!similarVod.getId().equals(selectedVod.getId())) {
                        newList.add(new VideoOnDemand(similarVod, categoryDTO));
                    }
                }
            }
        }

        return newList;
    }

    /**
     * Shared handler for the video view, artwork and play overlay. It opens the player in trailer
     * mode by setting the trailer flag extra, and does nothing for a VOD without a trailer.
     */
    @Override
    public void onClick(View view) {
        if (selectedVod != null && selectedVod.isHasTrailer()) {
            Intent intent = new Intent(getActivity(), LivePlayerWithAdsActivity.class);
            intent.putExtra("from", "fromVod");
            intent.putExtra("intentVod", selectedVod);
            intent.putExtra("intentIsVodTrailer", true);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Runs each time the screen returns to the foreground, for example after the web purchase page
     * closes. Once movieIsPurchased reports true, the button switches from buying to playing.
     */
    @Override
    public void onResume() {
        if(selectedVod != null && selectedVod.getVideoOnDemandInfo() != null){
            selectedVod.getVideoOnDemandInfo().getTitle();
        }

        // Guards against the fields or the VOD being unset, and then applies the same buy or play
        // choice and text as populateScreen, this time attaching the buy listener as well.
        if (resellerDTO != null && vod_buy_btn != null && selectedVod != null) {
            if (selectedVod.getPrice() != 0 && !SharedPreferencesHelper.movieIsPurchased(selectedVod)) {
                setBuyMovieListener();
                if (resellerDTO.getCurrency() != null) {
                    vod_buy_btn.setText(getString(R.string.buy_for) + " " + resellerDTO.getCurrency().toUpperCase() + " " + Helper.convertPrice(resellerDTO.getCurrency(), selectedVod.getPrice()));
                } else {
                    vod_buy_btn.setText(getString(R.string.buy_for) + " USD " + Helper.convertPrice(resellerDTO.getCurrency(), selectedVod.getPrice()));
                }

            } else {
                vod_buy_btn.setText(getString(R.string.play_movie));
                setWatchMovieListener();
            }
        }
        super.onResume();
    }
}
