/*
 * Robolectric tests that drive the signed-in app through its home list, live and archive players,
 * radio, recordings, reminders, search, web pages and floating player. They check the screens that
 * open, the extras those intents carry, what SharedPreferencesHelper and AppController hold, and
 * what the server reports. Most steps find a tile, menu entry or list row, click it, and read the
 * next started intent. forgetStartedScreens runs right before such a click, so the intent read
 * afterwards is the one that click produced. Replies that arrive later are awaited with waitUntil
 * conditions, and the helpers at the end keep no fields of their own.
 */
package com.garrilin.streannott;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.VideoView;

import com.garrilin.streannott.activity.DVRActivity;
import com.garrilin.streannott.activity.EventsActivity;
import com.garrilin.streannott.activity.HelpActivity;
import com.garrilin.streannott.activity.LoginConnectActivity;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.MyTicketsActivity;
import com.garrilin.streannott.activity.RadioActivity;
import com.garrilin.streannott.activity.RecordingsActivity;
import com.garrilin.streannott.activity.ReminderActivity;
import com.garrilin.streannott.activity.ScannerActivity;
import com.garrilin.streannott.activity.SearchActivity;
import com.garrilin.streannott.activity.SelfieAdCreateActivity;
import com.garrilin.streannott.activity.SettingsActivity;
import com.garrilin.streannott.activity.ShopActivity;
import com.garrilin.streannott.activity.VodActivityPager;
import com.garrilin.streannott.activity.VodDetailsActivity;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.activity.WebViewVimeoActivity;
import com.garrilin.streannott.activity.YoutubeActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.RecordingsAdapter;
import com.garrilin.streannott.adapter.recycler.MainLayoutRecAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.domain.content.Channel;
import com.garrilin.streannott.domain.reseller.AppSetting;
import com.garrilin.streannott.domain.content.InsideAds;
import com.garrilin.streannott.domain.content.SearchedContent;
import com.garrilin.streannott.domain.content.TvProgramDTO;
import com.garrilin.streannott.domain.content.VideoOnDemand;
import com.garrilin.streannott.domain.user.ReminderDTO;
import com.garrilin.streannott.domain.user.UserVideoDTO;
import com.garrilin.streannott.oauth.Token;
import com.garrilin.streannott.services.KillingAppDetectorService;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen, live TV, radio, recordings, reminders, search and web pages. The device's
 * geocoder knows one street (one shadow for the whole class, so all tests share one sandbox).
 */
@Config(shadows = HomeAndLiveJobsTest.MainStreetGeocoder.class)
public class HomeAndLiveJobsTest extends AppTestCase {

    /**
     * Signs in once and walks through the tab labels, the featured carousel, tab switching, the
     * continue-watching card and the exit prompt. The order matters: the refresh in the card
     * section changes which tile is first, and the later card click relies on that.
     */
    @Test
    public void homeShowsLayoutFeaturedTabsContinueWatchingAndAsksBeforeExit() {
        MainLayoutActivity home = signIn();
        RecyclerView list = waitForHomeList(home);

        List<String> texts = visibleTexts(home);
        // containsAll ignores order and extra entries, so home may show more labels than these
        // seven. The list itself is the failure message, so a miss prints every visible text.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Home", "Movies", "Shows", "News", "YouTube", "News 24", "Jazz FM")));
        RecyclerView featured = (RecyclerView) home.findViewById(R.id.featured_recycler_view);
        assertEquals(View.VISIBLE, featured.getVisibility());
        assertNotNull(featured.getAdapter());

        // the Movies tab swaps the list for the movies
        home.findViewById(R.id.main_submenu_vods_wrapper).performClick();
        // The Movies tab hides the main content wrapper and shows the VOD wrapper. Clicking the
        // app-layout tab must bring the main wrapper back before the continue-watching steps read
        // the main list.
        assertEquals(View.GONE, home.findViewById(R.id.main_content_wrapper).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_vod_content_wrapper).getVisibility());
        home.findViewById(R.id.main_submenu_app_layout_wrapper).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_content_wrapper).getVisibility());

        // the last watched item comes from the server; a pull to refresh puts it first
        waitUntil("the last watched item", () -> SharedPreferencesHelper.getLastPlayedFeatured() != null);
        home.onRefresh();
        // The condition is checked again until the first tile's title reads The Silent Harbor.
        // tileTitle gives the continue-watching title when that card is visible and the plain tile
        // text otherwise.
        waitUntil("the refreshed list", () -> list.getAdapter() != null && tileTitle(list, 0) != null
                && "The Silent Harbor".equals(tileTitle(list, 0)));
        // After the refresh, the preference recording that the device was sent must be true.
        assertTrue(SharedPreferencesHelper.isSentDevice());
        // Clears earlier starts, such as the permission request the home screen starts on sign-in,
        // so nextStartedActivity returns the intent of the card click.
        forgetStartedScreens();
        homeTile(list, 0).last_watched_wrapper.performClick();
        Intent resumed = nextStartedActivity();
        assertEquals(VodDetailsActivity.class.getName(), resumed.getComponent().getClassName());
        // The details screen receives the resumed item as a serializable VideoOnDemand under
        // intentVod, and its id must be the last watched movie.
        assertEquals("vod-harbor-movie", ((VideoOnDemand) resumed.getSerializableExtra("intentVod")).getId());

        // Back on home does not close the screen at once. It raises a confirmation titled
        // are_you_sure_exit_title, and only its positive button finishes the activity.
        home.onBackPressed();
        AlertDialog exit = alert();
        assertEquals(home.getString(R.string.are_you_sure_exit_title), alertTitle(exit));
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void continueWatchingFollowsWhatThePlayerPlays() {
        MainLayoutActivity home = signIn();
        RecyclerView homeList = waitForHomeList(home);
        // a stale access token: the post is refused, the token refreshed and the post sent again
        Token token = SharedPreferencesHelper.getToken();
        // Only the access token is replaced by "expired". The refresh token and the expiry time
        // are copied from the signed-in token, so a refresh remains possible.
        SharedPreferencesHelper.putToken(new Token("expired", "bearer", token.getRefreshToken(), 3600, token.getExpires_at()));
        LivePlayerWithAdsActivity player = launch(openFromHome(homeList, "News 24"));
        // This condition turns true once the stored access token is anything other than "expired",
        // which shows the refresh ran. The next wait then checks that the retried post reached the
        // server's last-watched endpoint.
        waitUntil("the refreshed token", () -> !"expired".equals(SharedPreferencesHelper.getToken().getAccessToken()));
        waitUntil("the last watched channel", () -> "ch-news24".equals(
                serverGet("services/user/last-watched").getAsJsonObject().get("id").getAsString()));

        // back home, the card follows once the reply is in; a pull to refresh puts it first
        MainLayoutActivity again = openSection(player, "Home");
        RecyclerView list = waitForHomeList(again);
        // The stored last-played item must switch to the channel just played before the refresh
        // can show News 24 first.
        waitUntil("the last watched item", () -> "ch-news24".equals(SharedPreferencesHelper.getLastPlayedFeatured().getId()));
        again.onRefresh();
        waitUntil("the continue-watching card", () -> "News 24".equals(tileTitle(list, 0)));

        // after a log out in Settings, the next user, who has played nothing, gets no card of it
        ListView settings = (ListView) openSection(again, "Settings").findViewById(R.id.settings_listview);
        for (int i = 0; i < settings.getCount(); i++) {
            if ("logout".equals(((AppSetting) settings.getItemAtPosition(i)).getTag())) {
                settings.performItemClick(null, i, i);
            }
        }
        // Logging out asks for confirmation. The stored last-played item is expected to be cleared
        // only after the positive click.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(SharedPreferencesHelper.getLastPlayedFeatured());
        // A different user signs in and gets a new home list. Its first tile must not show the
        // continue-watching wrapper; assertNotEquals accepts both GONE and INVISIBLE.
        assertNotEquals(View.VISIBLE, homeTile(waitForHomeList(signIn("viewer01", "viewer123")), 0).last_watched_wrapper.getVisibility());
    }

    @Test
    public void playerShowsTheInstructionsOnItsFirstOpenUntilTheyAreClosed() {
        MainLayoutActivity home = signIn();
        LivePlayerWithAdsActivity player = openSection(home, "Live TV");
        ImageView instructions = (ImageView) player.findViewById(R.id.player_instructions_image);
        assertTrue(instructions.isShown());
        // The shadow drawable records the resource it was created from, so this checks that the
        // first portrait instruction image is shown.
        assertEquals(R.drawable.instruction_1_portrait, shadowOf(instructions.getDrawable()).getCreatedFromResId());

        // One tap hides the image and clears the preference. A second Live TV screen opened from
        // home then starts with the image hidden, so the choice carries over to new activities.
        instructions.performClick();
        assertFalse(instructions.isShown());
        assertFalse(SharedPreferencesHelper.showInstructions());
        assertFalse(openSection(home, "Live TV").findViewById(R.id.player_instructions_image).isShown());
    }

    @Test
    public void homeAsksForTheLocationAndStoresWhereTheUserIsOnceAllowed() {
        MainLayoutActivity home = signIn();
        // requestPermissions surfaces in Robolectric as a started activity with the platform's
        // request-permissions action. Nothing has been located yet, so the stored address is the
        // empty string.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        assertEquals("", SharedPreferencesHelper.getLastKnownAddress());

        // Permissions are granted in the shadow application before the result callback arrives.
        // Request code 100 with one granted result plays the user allowing access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        home.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A network fix at latitude 39.78 and longitude -89.65, stamped with the current time, is
        // pushed through the shadow location manager. MainStreetGeocoder turns it into one
        // address, so the street, city and country come from that shadow and the latitude comes
        // from the fix (39.78 within 0.001).
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.78);
        fix.setLongitude(-89.65);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The stored address starts as "", so this turns true only after the location callback and
        // the geocoding have written it.
        waitUntil("the stored location", () -> !SharedPreferencesHelper.getLastKnownAddress().isEmpty());

        assertEquals("Main Street 1", SharedPreferencesHelper.getLastKnownAddress());
        assertEquals("Springfield", SharedPreferencesHelper.getLastKnownCity());
        assertEquals("United States", SharedPreferencesHelper.getLastKnownCountry());
        assertEquals(39.78, SharedPreferencesHelper.getLastKnownLatitude(), 0.001);
    }

    @Test
    public void aClosedHomeScreenTakesNoMoreLocationUpdates() {
        signIn();
        // The home screen from signIn never receives a permission result here. A second home is
        // built through ActivityController and given the grant, so the listeners counted below are
        // its own, and the controller can take it through teardown.
        ActivityController<MainLayoutActivity> home = Robolectric.buildActivity(MainLayoutActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        home.get().onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLocationManager locations = shadowOf((LocationManager) home.get().getSystemService(Context.LOCATION_SERVICE));
        // After the grant, at least one location update listener is registered with the shadow
        // location manager.
        assertFalse(locations.getLocationUpdateListeners().isEmpty());

        // After pause, stop and destroy, no listener may remain registered.
        home.pause().stop().destroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    /** The device's geocoder, which knows one street. */
    @Implements(Geocoder.class)
    public static class MainStreetGeocoder {
        /**
         * Ignores maxResults and always answers with a one-element list. The address echoes the
         * requested coordinates, so a fix at 39.78, -89.65 comes back with that latitude and
         * longitude plus the fixed street line, locality and country.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Main Street 1");
            address.setLocality("Springfield");
            address.setCountryName("United States");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return java.util.Collections.singletonList(address);
        }
    }


    @Test
    public void eachHomeItemOpensByItsType() {
        MainLayoutActivity home = signIn();
        RecyclerView list = waitForHomeList(home);

        // Each openFromHome call clears earlier starts, taps the tile with that title and returns
        // the intent it produced. That keeps each check below independent of the tile tapped
        // before it.
        Intent channel = openFromHome(list, "News 24");
        assertEquals(LivePlayerWithAdsActivity.class.getName(), channel.getComponent().getClassName());
        // A channel tile opens the live player with from set to fromChannels and the Channel under
        // intentChannel.
        assertEquals("fromChannels", channel.getStringExtra("from"));
        assertEquals("ch-news24", ((Channel) channel.getSerializableExtra("intentChannel")).getId());

        Intent radio = openFromHome(list, "Jazz FM");
        assertEquals("fromRadio", radio.getStringExtra("from"));
        // The radio URL is checked only by prefix: the server base URL, the station's stream path,
        // then an access_token parameter whose value is not compared.
        assertTrue(radio.getStringExtra("URL"), radio.getStringExtra("URL").startsWith(server.getBaseUrl() + "stream/radio/rd-jazz/stream.mp3?access_token="));

        Intent vod = openFromHome(list, "City of Echoes");
        assertEquals(VodDetailsActivity.class.getName(), vod.getComponent().getClassName());
        assertEquals("vod-city-echoes", ((VideoOnDemand) vod.getSerializableExtra("intentVod")).getId());

        // news and shows open in the pager, the item's details over its tab's list; Back shows the list
        VodActivityPager news = launch(openFromHome(list, "Morning Briefing"));
        assertPagerShows(news, R.id.vod_details_title, "Morning Briefing");
        news.onBackPressed();
        waitUntil("the news grid", () -> visibleTexts(news).contains("Weather Outlook"));
        VodActivityPager show = launch(openFromHome(list, "Harbor Lights"));
        assertPagerShows(show, R.id.show_details_title, "Harbor Lights");
        // A show's details list its seasons, so Season 2 must be among the visible texts.
        assertTrue(visibleTexts(show).contains("Season 2"));

        // the YouTube stand-in reports the app missing, so the video opens as a web page
        Intent video = openFromHome(list, "Ten-minute pasta");
        assertEquals(WebViewActivity.class.getName(), video.getComponent().getClassName());
        // Only the end of the web URL is compared, so the page's host and path prefix may be
        // anything.
        assertTrue(video.getStringExtra("intentWebURL").endsWith("watch?v=StubVideo03"));
        Intent playlist = openFromHome(list, "Travel diaries");
        // A playlist tile opens YoutubeActivity with the playlist under playlistId. A category
        // tile passes its own id under categoryId.
        assertEquals(YoutubeActivity.class.getName(), playlist.getComponent().getClassName());
        assertEquals("PLstubTravel01", playlist.getStringExtra("playlistId"));
        Intent youtubeCategory = openFromHome(list, "Travel");
        assertEquals("cat-yt-travel", youtubeCategory.getStringExtra("categoryId"));

        assertEquals(SelfieAdCreateActivity.class.getName(), openFromHome(list, "Make a selfie ad").getComponent().getClassName());
        Intent ad = openFromHome(list, "Premium trailer");
        // The home ad goes to the player with from set to fromVast and the InsideAds item under
        // insideAd.
        assertEquals("fromVast", ad.getStringExtra("from"));
        assertEquals("ad-player", ((InsideAds) ad.getSerializableExtra("insideAd")).getId());
        Intent vimeo = openFromHome(list, "Short film on Vimeo");
        assertEquals(WebViewVimeoActivity.class.getName(), vimeo.getComponent().getClassName());
        // Only the numeric video id is passed. The URL the web view loads from it is checked in
        // webPagesAndVimeoVideosOpenInTheApp.
        assertEquals("100200300", vimeo.getStringExtra("videoId"));

        // a banner without a web action stays put
        forgetStartedScreens();
        clickHomeTile(list, "Events this month");
        waitUntil("the click to settle", () -> true);
        // With the starts cleared before the click, a null next activity shows that the banner tap
        // started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // an application that is not installed is offered from the store
        clickHomeTile(list, "Weather app");
        // For an app tile whose package is not installed, the message is the tile title followed
        // by is_not_installed. The positive button then opens a market details URI naming that
        // package.
        AlertDialog install = alert();
        assertEquals("Weather app " + home.getString(R.string.is_not_installed), alertMessage(install));
        install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.streannott.weather", nextStartedActivity().getDataString());

        // a channel category replaces the list with its channels; back brings the layout back
        clickHomeTile(list, "Sports");
        // The category view is recognised by the adapter shrinking to a single tile titled Sport
        // One.
        waitUntil("the category", () -> list.getAdapter().getItemCount() == 1 && "Sport One".equals(tileTitle(list, 0)));
        home.onBackPressed();
        // More than ten tiles means the full layout is back, since the category showed only one.
        waitUntil("the layout again", () -> list.getAdapter().getItemCount() > 10);
    }

    @Test
    public void aShowOpenedFromHomeKeepsItsDetailsWhenThePagerIsRecreatedAndBackShowsTheCategories() {
        MainLayoutActivity home = signIn();
        RecyclerView list = waitForHomeList(home);
        // The pager is built through ActivityController instead of launch, so that recreate can be
        // called on it.
        ActivityController<VodActivityPager> screen = Robolectric.buildActivity(VodActivityPager.class,
                openFromHome(list, "Harbor Lights")).setup();
        assertPagerShows(screen.get(), R.id.show_details_title, "Harbor Lights");

        // e.g. the device turns
        screen.recreate();
        // recreate makes a new activity instance, so screen.get() is read again; the old reference
        // points at the destroyed one. The details must survive the change.
        VodActivityPager show = screen.get();
        assertPagerShows(show, R.id.show_details_title, "Harbor Lights");

        // Back from the restored details must fall to the show categories, recognised by Kitchen
        // Stories, without finishing the pager.
        show.onBackPressed();
        waitUntil("the show categories", () -> visibleTexts(show).contains("Kitchen Stories"));
        assertFalse(show.isFinishing());
    }


    @Test
    public void lockedContentStaysLockedUntilAVoucherUnlocksIt() {
        // A user registered just for this test starts with locked content, as the no-access alert
        // below shows.
        registerOnServer("viewer1", "secret77");
        MainLayoutActivity home = signIn("viewer1", "secret77");
        RecyclerView list = waitForHomeList(home);
        forgetStartedScreens();

        clickHomeTile(list, "News 24");
        AlertDialog locked = alert();
        assertEquals(home.getString(R.string.no_access_title), alertTitle(locked));
        // A locked tile only shows the alert; no screen may be started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        EditText code = (EditText) locked.findViewById(R.id.alert_email_edittext);
        // The alert's text field must be visible to take the voucher code.
        assertEquals(View.VISIBLE, code.getVisibility());
        code.setText("WELCOME7");
        locked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The reply is recognised as a dialog newer than the lock alert that is showing. Comparing
        // references keeps the lock alert's own title from being read again.
        waitUntil("the voucher reply", () -> ShadowDialog.getLatestDialog() != locked && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(home.getString(R.string.voucher_accepted_title), alertTitle(ShadowDialog.getLatestDialog()));

        // Once the voucher is accepted, the same tile starts the live player instead of the alert.
        Intent player = openFromHome(list, "News 24");
        assertEquals(LivePlayerWithAdsActivity.class.getName(), player.getComponent().getClassName());
    }

    @Test
    public void wrongVoucherKeepsTheLock() {
        registerOnServer("viewer2", "secret77");
        MainLayoutActivity home = signIn("viewer2", "secret77");
        RecyclerView list = waitForHomeList(home);
        forgetStartedScreens();

        clickHomeTile(list, "City of Echoes");
        AlertDialog locked = alert();
        ((EditText) locked.findViewById(R.id.alert_email_edittext)).setText("SUMMER2020");
        locked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() != locked && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(home.getString(R.string.voucher_invalid_title), alertTitle(ShadowDialog.getLatestDialog()));
        // Dismissing the refusal leaves the next lock alert as the latest dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // A refused voucher adds no VOD to the stored user services. The tile still raises
        // no_access_title and starts nothing.
        assertTrue(SharedPreferencesHelper.getUserServicesDTO().getVods().isEmpty());
        clickHomeTile(list, "City of Echoes");
        assertEquals(home.getString(R.string.no_access_title), alertTitle(alert()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void guestWhoSkippedSignInIsOfferedAnAccountForLockedContent() {
        ((LoginConnectActivity) startApp()).skipLogin(null);
        MainLayoutActivity home = follow(MainLayoutActivity.class);
        RecyclerView list = waitForHomeList(home);
        forgetStartedScreens();

        clickHomeTile(list, "Sport One");
        AlertDialog offer = alert();
        // A guest gets the create-account message instead of the voucher prompt, and its positive
        // button returns to the login screen.
        assertEquals(home.getString(R.string.create_account_message), alertMessage(offer));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginConnectActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }


    @Test
    public void mainMenuOpensEverySection() {
        MainLayoutActivity home = signIn();
        // The LinkedHashMap maps each expected menu tag to the class its entry must start, and
        // keeps the tags in insertion order.
        Map<String, Class<?>> sections = new LinkedHashMap<>();
        sections.put("home", MainLayoutActivity.class);
        sections.put("live", LivePlayerWithAdsActivity.class);
        sections.put("radio", RadioActivity.class);
        sections.put("movies", VodActivityPager.class);
        sections.put("tvshows", VodActivityPager.class);
        sections.put("tvnews", VodActivityPager.class);
        sections.put("youtube", YoutubeActivity.class);
        sections.put("recordings", RecordingsActivity.class);
        sections.put("tvlist", DVRActivity.class);
        sections.put("reminder", ReminderActivity.class);
        sections.put("shop", ShopActivity.class);
        sections.put("events", EventsActivity.class);
        sections.put("tickets", MyTicketsActivity.class);
        sections.put("scan", ScannerActivity.class);
        sections.put("selfieAds", SelfieAdCreateActivity.class);
        sections.put("help", HelpActivity.class);
        sections.put("settings", SettingsActivity.class);

        GridView menu = openMainMenu(home);
        List<String> tags = new ArrayList<>();
        // Every entry in the menu's adapter is clicked in turn. Entries whose tag is missing from
        // the map are still clicked, but their target class is not checked.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            AppSetting entry = (AppSetting) menu.getAdapter().getItem(i);
            tags.add(entry.getTag());
            forgetStartedScreens();
            // clickListRow hands the grid a fresh row from the adapter, so the click does not
            // depend on which cells the grid has laid out.
            clickListRow(menu, i);
            Intent opened = nextStartedActivity();
            if (sections.containsKey(entry.getTag())) {
                // The tag is the assertion message, so a failure names the menu entry.
                assertEquals(entry.getTag(), sections.get(entry.getTag()).getName(), opened.getComponent().getClassName());
            }
            // Movies, TV shows and news all start VodActivityPager. The from extra must equal the
            // entry's tag, for example tvshows.
            if (opened.getComponent().getClassName().equals(VodActivityPager.class.getName())) {
                // the pager opens on the tab of the entry
                assertEquals(entry.getTag(), opened.getStringExtra("from"));
            }
        }
        // The collected tags must include all seventeen keys of the map; extra tags are allowed.
        assertTrue(tags.toString(), tags.containsAll(sections.keySet()));
        assertTrue(menuLabels(menu).containsAll(java.util.Arrays.asList("Home", "Live TV", "Radio", "Recordings", "TV archive", "Reminders")));
        // tapping the menu button again hides the menu
        shadowOf(home).clickMenuItem(R.id.action_menu);
        assertEquals(View.GONE, home.findViewById(R.id.main_main_menu_fragment).getVisibility());
    }


    @Test
    public void livePlayerSwitchesChannelsAndTheGuideSetsAReminderAndARecording() {
        MainLayoutActivity home = signIn();
        LivePlayerWithAdsActivity player = openSection(home, "Live TV");
        // assertPlaying compares the video view's URI prefix and the title. The first channel
        // shown by the Live TV entry is News 24.
        assertPlaying(player, "stream/channel/ch-news24/playlist.m3u8", "News 24");

        ListView channels = (ListView) player.findViewById(R.id.player_channels_listview);
        // The channel list holds three channels, and row 1 is Sport One.
        assertEquals(3, channels.getAdapter().getCount());
        clickListRow(channels, 1);
        assertPlaying(player, "stream/channel/ch-sport1/playlist.m3u8", "Sport One");

        // The toggle swaps the list for the logo grid. Grid position 2 is Kids Planet, and
        // position 0 goes back to News 24.
        player.findViewById(R.id.player_channels_view_toggle).performClick();
        GridView logos = (GridView) player.findViewById(R.id.player_channels_gridview);
        assertEquals(View.VISIBLE, logos.getVisibility());
        clickListRow(logos, 2);
        assertPlaying(player, "stream/channel/ch-kids/playlist.m3u8", "Kids Planet");
        clickListRow(logos, 0);
        assertPlaying(player, "stream/channel/ch-news24/playlist.m3u8", "News 24");

        player.findViewById(R.id.player_guide_button).performClick();
        ListView guide = (ListView) player.findViewById(R.id.player_guide_listview);
        // The guide arrives later, so it must be visible and non-empty before a row is searched.
        waitUntil("the guide", () -> guide.getVisibility() == View.VISIBLE && guide.getAdapter().getCount() > 0);
        // The counts are taken before the clicks, so each wait looks for exactly one more reminder
        // or recording.
        int reminders = SharedPreferencesHelper.getUser().getReminders().size();
        int recordings = SharedPreferencesHelper.getUser().getUserVideos().size();
        // guideRow accepts only a Business Hour row with an id whose end time is still ahead, and
        // opens its action wrapper.
        View row = guideRow(guide, "Business Hour");
        row.findViewById(R.id.programs_additional_reminder).performClick();
        waitUntil("the reminder", () -> SharedPreferencesHelper.getUser().getReminders().size() == reminders + 1);
        // Adding the reminder shows the reminder_added toast.
        assertEquals(player.getString(R.string.reminder_added), ShadowToast.getTextOfLatestToast());
        // The same row view is reused, so its record action is the one in the wrapper the row
        // click opened.
        row.findViewById(R.id.programs_additional_record).performClick();
        waitUntil("the recording", () -> SharedPreferencesHelper.getUser().getUserVideos().size() == recordings + 1);

        // both are listed where the user finds them
        ReminderActivity reminderList = openSection(player, "Reminders");
        // Opening Reminders from the player's menu finishes the player.
        assertTrue(player.isFinishing());
        assertTrue(visibleTexts(reminderList).contains("Business Hour"));
        // Recordings opened from the reminders screen list the new recording by its programme
        // title.
        assertTrue(visibleTexts(openSection(reminderList, "Recordings")).contains("Business Hour"));
    }


    @Test
    public void recordedProgrammesByChannelPlayFromTheArchive() {
        MainLayoutActivity home = signIn();
        DVRActivity archive = openSection(home, "TV archive");
        GridView channels = (GridView) archive.findViewById(R.id.dvr_channels_grid_gridview);
        // The grid has no adapter until the archive reply, so the wait checks both the adapter and
        // its count.
        waitUntil("the archive", () -> channels.getAdapter() != null && channels.getAdapter().getCount() > 0);
        // Kids Planet keeps no archive
        assertEquals(2, channels.getAdapter().getCount());
        assertTrue(visibleTexts(archive).containsAll(java.util.Arrays.asList("News 24", "Sport One")));

        // Tapping a channel hides the grid and shows that channel's programmes.
        clickListRow(channels, 0);
        ListView programmes = (ListView) archive.findViewById(R.id.dvr_programs_listview);
        assertEquals(View.VISIBLE, programmes.getVisibility());
        assertEquals(View.GONE, channels.getVisibility());
        // Rows whose programme has no id are skipped; the first row with an id is the one played.
        // Its end time must be past, which shows the list holds programmes already broadcast.
        int row = 0;
        while (((TvProgramDTO) programmes.getAdapter().getItem(row)).getId() == null) {
            row++;
        }
        TvProgramDTO programme = (TvProgramDTO) programmes.getAdapter().getItem(row);
        assertTrue(programme.getEndDateTime() < System.currentTimeMillis());
        forgetStartedScreens();
        clickListRow(programmes, row);
        // follow takes the player started by the row click, which was isolated by the
        // forgetStartedScreens just before it.
        LivePlayerWithAdsActivity player = follow(LivePlayerWithAdsActivity.class);
        // Archive playback uses the program stream path with the programme's id, and the
        // programme's title as the player title.
        assertPlaying(player, "stream/program/" + programme.getId() + "/playlist.m3u8", programme.getTitle());

        // Back on the programme list returns to the channel grid without finishing the archive.
        archive.onBackPressed();
        assertEquals(View.VISIBLE, channels.getVisibility());
        assertFalse(archive.isFinishing());
    }


    @Test
    public void recordingsAreListedPlayedAndDeleted() {
        MainLayoutActivity home = signIn();
        RecordingsActivity recordings = openSection(home, "Recordings");
        ListView list = (ListView) recordings.findViewById(R.id.recordings_listview);
        // The signed-in user has two recordings. Row 0 is played first and then deleted.
        assertEquals(2, list.getAdapter().getCount());
        UserVideoDTO first = (UserVideoDTO) list.getAdapter().getItem(0);
        assertTrue(visibleTexts(recordings).contains(first.getTvProgram().getTitle()));

        forgetStartedScreens();
        // The row is built fresh from the adapter, and its click wrapper is tapped rather than the
        // list row itself.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_recording_click_wrapper).performClick();
        LivePlayerWithAdsActivity player = follow(LivePlayerWithAdsActivity.class);
        // Recordings play from the recording stream path with the recording's own id, not the
        // programme's id.
        assertPlaying(player, "stream/recording/" + first.getId() + "/playlist.m3u8", first.getTvProgram().getTitle());

        list.getAdapter().getView(0, null, list).findViewById(R.id.item_recording_delete).performClick();
        AlertDialog confirm = alert();
        assertEquals(recordings.getString(R.string.are_you_sure_delete_recording_title), alertTitle(confirm));
        // After the positive click the list drops to one row and the success toast shows. The
        // stored user keeps one video, and the server's user no longer mentions the deleted id.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the delete", () -> list.getAdapter().getCount() == 1);
        assertEquals(recordings.getString(R.string.successfully_removed_recording), ShadowToast.getTextOfLatestToast());
        assertEquals(1, SharedPreferencesHelper.getUser().getUserVideos().size());
        assertFalse(serverUser().toString().contains(first.getId()));
    }

    @Test
    public void twoRecordingsDeletedOneAfterTheOtherAreBothGone() {
        MainLayoutActivity home = signIn();
        RecordingsActivity recordings = openSection(home, "Recordings");
        ListView list = (ListView) recordings.findViewById(R.id.recordings_listview);
        assertEquals(2, list.getAdapter().getCount());

        // both rows are asked about before either is confirmed
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_recording_delete).performClick();
        AlertDialog first = alert();
        // Row 1's delete is tapped while both rows still exist, so each dialog is raised for a
        // different recording.
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_recording_delete).performClick();
        AlertDialog second = alert();
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The first delete must finish before the second is confirmed. A final count of 0 and no
        // stored videos show that each dialog removed its own recording.
        waitUntil("the first delete", () -> list.getAdapter().getCount() == 1);
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitUntil("the second delete", () -> list.getAdapter().getCount() == 0);
        assertEquals(0, SharedPreferencesHelper.getUser().getUserVideos().size());
    }


    @Test
    public void aClosedRecordingsScreenTakesNoMoreTokenRefreshes() {
        forgetStartedScreens();
        openMenuEntryNamed(signIn(), "Recordings");
        // The recordings screen is built through ActivityController from the menu's intent, so it
        // can be taken through teardown.
        ActivityController<RecordingsActivity> recordings = Robolectric.buildActivity(RecordingsActivity.class, nextStartedActivity()).setup();
        // Exactly one token-refresh receiver of the adapter's class is registered while the screen
        // lives, and none after destroy.
        assertEquals(1, tokenRefreshReceivers(RecordingsAdapter.TokenRefreshBroadcastReceiver.class));

        recordings.pause().stop().destroy();
        assertEquals(0, tokenRefreshReceivers(RecordingsAdapter.TokenRefreshBroadcastReceiver.class));
    }


    @Test
    public void remindersAreListedAndDeleted() {
        MainLayoutActivity home = signIn();
        ReminderActivity reminders = openSection(home, "Reminders");
        ListView list = (ListView) reminders.findViewById(R.id.reminder_listview);
        // The signed-in user has two reminders; row 0 is deleted.
        assertEquals(2, list.getAdapter().getCount());
        ReminderDTO first = (ReminderDTO) list.getAdapter().getItem(0);
        assertTrue(visibleTexts(reminders).contains(first.getTvProgram().getTitle()));

        // A plain row tap on a reminder asks to delete it, whereas recordings use a separate
        // delete button.
        clickListRow(list, 0);
        AlertDialog confirm = alert();
        assertEquals(reminders.getString(R.string.are_you_sure_delete_reminder_title), alertTitle(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the delete", () -> list.getAdapter().getCount() == 1);
        assertEquals(reminders.getString(R.string.successfully_removed_reminder), ShadowToast.getTextOfLatestToast());
        assertEquals(1, SharedPreferencesHelper.getUser().getReminders().size());
        // The server's user must no longer contain the deleted reminder's id.
        assertFalse(serverUser().toString().contains(first.getId()));
    }


    @Test
    public void searchFindsContentAndOpensAResult() {
        MainLayoutActivity home = signIn();
        // submitSearch submits "harbor" from home's action bar and returns the search intent,
        // which launch brings up.
        SearchActivity search = launch(submitSearch(home, "harbor"));
        GridView results = (GridView) search.findViewById(R.id.search_gridview);
        waitUntil("the results", () -> results.getAdapter() != null);
        List<String> found = new ArrayList<>();
        // Each hit is recorded as type:id, so both order and type count: the movie must come
        // before the show.
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            SearchedContent hit = (SearchedContent) results.getAdapter().getItem(i);
            found.add(hit.getType() + ":" + hit.getId());
        }
        assertEquals(java.util.Arrays.asList("vod:vod-harbor-movie", "show:show-harbor"), found);

        forgetStartedScreens();
        // The first hit, the movie, opens the pager on its details.
        clickListRow(results, 0);
        assertPagerShows(follow(VodActivityPager.class), R.id.vod_details_title, "The Silent Harbor");
    }

    @Test
    public void searchWithoutHitsSaysSoAndLockedHitsStayLocked() {
        registerOnServer("viewer4", "secret77");
        MainLayoutActivity home = signIn("viewer4", "secret77");

        SearchActivity nothing = launch(submitSearch(home, "zzz-no-such-title"));
        // A query with no hits shows an alert whose message is nothing_found.
        AlertDialog none = alert();
        assertEquals(nothing.getString(R.string.nothing_found), alertMessage(none));

        SearchActivity search = launch(submitSearch(home, "sport"));
        GridView results = (GridView) search.findViewById(R.id.search_gridview);
        // For this user, "sport" finds exactly one hit, and it is locked: tapping it shows
        // no_access_title and starts nothing.
        waitUntil("the results", () -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        forgetStartedScreens();
        clickListRow(results, 0);
        assertEquals(search.getString(R.string.no_access_title), alertTitle(alert()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }


    @Test
    public void webPagesAndVimeoVideosOpenInTheApp() {
        MainLayoutActivity home = signIn();
        RecyclerView featured = (RecyclerView) home.findViewById(R.id.featured_recycler_view);
        waitForHomeList(home);

        forgetStartedScreens();
        // featuredTile scrolls the carousel to the item named Go Premium and returns its image,
        // whose click opens the web page screen.
        featuredTile(featured, "Go Premium").performClick();
        WebViewActivity page = follow(WebViewActivity.class);
        WebView web = (WebView) page.findViewById(R.id.web_view_webview);
        // The page loads the server's premium offer URL, and JavaScript must be enabled in the web
        // view's settings.
        assertEquals(server.getBaseUrl() + "offers/premium", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // The home list is looked up by id again; it was already awaited through waitForHomeList
        // above.
        RecyclerView list = (RecyclerView) home.findViewById(R.id.content_recycler_view);
        WebViewVimeoActivity vimeo = launch(openFromHome(list, "Short film on Vimeo"));
        WebView player = (WebView) vimeo.findViewById(R.id.vimeo_webview);
        // The screen loads the player URL built from the video id with autoplay=1, and Back
        // finishes it.
        assertEquals("https://player.vimeo.com/video/100200300?autoplay=1", shadowOf(player).getLastLoadedUrl());
        vimeo.onBackPressed();
        assertTrue(vimeo.isFinishing());
    }

    @Test
    public void playerPlaysAMovieItsTrailerAndAHomeAdToItsEnd() {
        MainLayoutActivity home = signIn();
        RecyclerView list = waitForHomeList(home);
        VodDetailsActivity details = launch(openFromHome(list, "The Silent Harbor"));
        // The buy button exists only once the details have loaded, so its presence is the sign to
        // continue.
        waitUntil("the details", () -> details.findViewById(R.id.vod_buy_btn) != null);

        forgetStartedScreens();
        details.findViewById(R.id.vod_buy_btn).performClick();
        LivePlayerWithAdsActivity movie = follow(LivePlayerWithAdsActivity.class);
        assertPlaying(movie, "stream/vod/vod-harbor-movie/playlist.m3u8", "The Silent Harbor");
        // A movie plays without the player tabs.
        assertEquals(View.GONE, movie.findViewById(R.id.player_tabs_wrapper).getVisibility());
        // a movie closes at its end
        shadowOf((VideoView) movie.findViewById(R.id.player_video_view)).getOnCompletionListener().onCompletion(null);
        assertTrue(movie.isFinishing());

        forgetStartedScreens();
        // The play image on the details plays the trailer. The trailer is told apart from the
        // movie by its stream path and the player_trailer subtitle.
        details.findViewById(R.id.vod_details_player_play_image).performClick();
        LivePlayerWithAdsActivity trailer = follow(LivePlayerWithAdsActivity.class);
        assertPlaying(trailer, "stream/trailer/vod-harbor-movie/playlist.m3u8", "The Silent Harbor");
        assertEquals(trailer.getString(R.string.player_trailer), ((TextView) trailer.findViewById(R.id.player_subtitle)).getText().toString());

        LivePlayerWithAdsActivity ad = launch(openFromHome(list, "Premium trailer"));
        String uri = shadowOf((VideoView) ad.findViewById(R.id.player_video_view)).getVideoURIString();
        // The ad plays from stream/ads/premium.mp4. The URI is compared exactly, so no
        // access_token may be appended.
        assertEquals(server.getBaseUrl() + "stream/ads/premium.mp4", uri);
        // Calling the prepared listener shows the learn-more link at once. The close button
        // becomes visible only later, so it is awaited before the click that finishes the ad
        // screen.
        shadowOf((VideoView) ad.findViewById(R.id.player_video_view)).getOnPreparedListener().onPrepared(null);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.player_ad_learn_more).getVisibility());
        waitUntil("the close button", () -> ad.findViewById(R.id.player_ad_close).getVisibility() == View.VISIBLE);
        ad.findViewById(R.id.player_ad_close).performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void withoutAPlanThePlayerAndTheListsSayThereIsNothingAndClose() {
        // This user has no plan, so every player and list below has nothing to show.
        registerOnServer("viewer3", "secret77");
        MainLayoutActivity home = signIn("viewer3", "secret77");

        LivePlayerWithAdsActivity player = openSection(home, "Live TV");
        // Each screen must show its own empty alert, and its positive button must close the
        // screen. The archive is checked only for the nothing_recorded title and is left open.
        assertClosesAfterAlert(player, R.string.player_nothing_to_play_title);
        assertClosesAfterAlert(openSection(home, "Radio"), R.string.radio_list_empty);
        assertClosesAfterAlert(openSection(home, "Recordings"), R.string.recording_list_empty);
        assertClosesAfterAlert(openSection(home, "Reminders"), R.string.reminder_list_empty);
        DVRActivity archive = openSection(home, "TV archive");
        AlertDialog nothing = alert();
        assertEquals(archive.getString(R.string.nothing_recorded), alertTitle(nothing));
    }


    @Test
    public void floatingPlayerFollowsTheLiveContentUntilTheFullPlayerOrTheTaskEnds() {
        // The reseller setting is posted before sign-in, so it is in force when the home screen
        // starts.
        postJson("stub/reseller", "{\"showFloatingOnStart\":true}");
        MainLayoutActivity home = signIn();
        // Signing in starts KillingAppDetectorService. Its intent is kept so the service can be
        // built from it later.
        Intent watcher = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(KillingAppDetectorService.class.getName(), watcher.getComponent().getClassName());

        View floating = floatingPlayer(home);
        assertEquals("News 24", ((TextView) floating.findViewById(R.id.part_floating_player_title)).getText().toString());
        assertFloatingStream(floating, "stream/channel/ch-news24/playlist.m3u8");
        TextView sound = (TextView) floating.findViewById(R.id.part_floating_player_sound);
        // One tap on the sound control sets its label to the floating_player_mute string.
        sound.performClick();
        assertEquals(home.getString(R.string.floating_player_mute), sound.getText().toString());

        // the full player takes over
        forgetStartedScreens();
        // Opening the full player removes the floating one: AppController no longer holds it, and
        // its view is detached from the window.
        floating.findViewById(R.id.part_floating_player_open).performClick();
        LivePlayerWithAdsActivity player = follow(LivePlayerWithAdsActivity.class);
        assertPlaying(player, "stream/channel/ch-news24/playlist.m3u8", "News 24");
        assertNull(AppController.getFloatingPLayerView());
        assertFalse(floating.isAttachedToWindow());

        // a radio played last floats on the next home screen
        recordMediaPlayerSources();
        RadioActivity radios = openSection(player, "Radio");
        forgetStartedScreens();
        // Grid position 0 is Jazz FM, whose stream then floats on the next home screen.
        clickListRow((GridView) radios.findViewById(R.id.radios_gridview), 0);
        LivePlayerWithAdsActivity radioPlayer = follow(LivePlayerWithAdsActivity.class);
        MainLayoutActivity home2 = openSection(radioPlayer, "Home");
        View floatingRadio = floatingPlayer(home2);
        assertEquals("Jazz FM", ((TextView) floatingRadio.findViewById(R.id.part_floating_player_title)).getText().toString());
        assertFloatingStream(floatingRadio, "stream/radio/rd-jazz/stream.mp3");

        // swiping the app away stops it
        KillingAppDetectorService service = Robolectric.buildService(KillingAppDetectorService.class, watcher).create().startCommand(0, 1).get();
        service.onTaskRemoved(new Intent(home2, MainLayoutActivity.class));
        // Removing the task drops the floating player, detaches its view, and resets the streaming
        // radio id to "". The service must also stop itself.
        assertNull(AppController.getFloatingPLayerView());
        assertFalse(floatingRadio.isAttachedToWindow());
        assertEquals("", SharedPreferencesHelper.getStreamingRadioId());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }


    @Test
    public void radiosAreListedAndOnePlays() {
        // The provider is set before sign-in, so any MediaPlayer opened later in the test records
        // its source.
        List<String> played = recordMediaPlayerSources();
        MainLayoutActivity home = signIn();
        RadioActivity radios = openSection(home, "Radio");
        GridView grid = (GridView) radios.findViewById(R.id.radios_gridview);
        List<String> texts = visibleTexts(radios);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Jazz FM", "Smooth jazz all day", "Pop Hits Radio", "Today's hits")));

        // Grid position 1 is Pop Hits Radio.
        clickListRow(grid, 1);
        LivePlayerWithAdsActivity player = follow(LivePlayerWithAdsActivity.class);
        // played gains an entry when the MediaPlayer asks for media info. Its first entry must be
        // the radio's playlist URL with an access_token.
        waitUntil("the radio stream", () -> !played.isEmpty());
        assertTrue(played.get(0), played.get(0).startsWith(server.getBaseUrl() + "stream/radio/rd-pop/playlist.m3u8?access_token="));
        assertEquals("Pop Hits Radio", ((TextView) player.findViewById(R.id.player_title)).getText().toString());
        assertEquals("Today's hits", ((TextView) player.findViewById(R.id.player_description)).getText().toString());
        // The station being streamed is stored by its id.
        assertEquals("rd-pop", SharedPreferencesHelper.getStreamingRadioId());
    }

    // ---------------------------------------------------------------- helpers

    /** Lets the MediaPlayer of the players accept any stream and returns the sources they open. */
    private static List<String> recordMediaPlayerSources() {
        List<String> sources = new ArrayList<>();
        // Robolectric asks this provider about each data source a shadow MediaPlayer opens. The
        // lambda records the source and answers with a 60000 ms duration and no preparation delay,
        // so every source counts as playable.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            sources.add(sourceText(dataSource));
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        // The caller gets the same list the lambda appends to, so it fills as players open
        // sources.
        return sources;
    }

    private static String sourceText(DataSource dataSource) {
        try {
            // The private field named dataSource is read by reflection and turned into text with
            // String.valueOf. A missing or inaccessible field fails the test with an
            // AssertionError.
            java.lang.reflect.Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return String.valueOf(field.get(dataSource));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The player shows the title and plays the stream at the given path of the stub server. */
    private void assertPlaying(LivePlayerWithAdsActivity player, String streamPath, String title) {
        String uri = shadowOf((VideoView) player.findViewById(R.id.player_video_view)).getVideoURIString();
        // Only the prefix is compared, so any token passes. For example, Sport One needs the URI
        // to begin with the base URL, then stream/channel/ch-sport1/playlist.m3u8, then
        // ?access_token=. The title must match exactly.
        assertTrue(uri, uri.startsWith(server.getBaseUrl() + streamPath + "?access_token="));
        assertEquals(title, ((TextView) player.findViewById(R.id.player_title)).getText().toString());
    }

    /** Taps the guide row of a programme, which opens its reminder and record actions. */
    private static View guideRow(ListView guide, String title) {
        for (int i = 0; i < guide.getAdapter().getCount(); i++) {
            TvProgramDTO program = (TvProgramDTO) guide.getAdapter().getItem(i);
            // Only rows with a programme id, the wanted title and an end time after now qualify,
            // and the first such row is used.
            if (program.getId() != null && title.equals(program.getTitle()) && program.getEndDateTime() > System.currentTimeMillis()) {
                // getView with a null convertView builds a row not attached to the list. The same
                // row goes to performItemClick and is returned, so its action wrapper can be
                // checked and its buttons clicked.
                View row = guide.getAdapter().getView(i, null, guide);
                guide.performItemClick(row, i, guide.getAdapter().getItemId(i));
                assertEquals(View.VISIBLE, row.findViewById(R.id.programs_additional_wrapper).getVisibility());
                return row;
            }
        }
        // No qualifying row fails the test with the title in the message.
        throw new AssertionError("no programme " + title + " to come in the guide");
    }

    /** Taps a row of a list or grid, as a user does. */
    private static void clickListRow(AbsListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // The click carries a fresh row from the adapter and the adapter's own item id, so the
        // item listener runs whether or not the row is on screen.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    /** The screen shows an alert with the given title whose OK closes it. */
    private static void assertClosesAfterAlert(Activity screen, int title) {
        // The title is checked first, then the positive button is pressed, then the test waits
        // until the screen is finishing.
        AlertDialog alert = alert();
        assertEquals(screen.getString(title), alertTitle(alert));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the screen to close", screen::isFinishing);
    }

    /** Types a query into the search box of a screen's action bar and submits it; returns the screen it opens. */
    private static Intent submitSearch(Activity screen, String query) {
        // Earlier starts are cleared, so the returned intent is the one the submitted query
        // starts.
        forgetStartedScreens();
        // The action bar is the appcompat Toolbar. Expanding the search item makes its action view
        // available as a SearchView.
        Toolbar actionBar = (Toolbar) screen.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuItem item = actionBar.getMenu().findItem(R.id.action_search);
        MenuItemCompat.expandActionView(item);
        SearchView box = (SearchView) MenuItemCompat.getActionView(item);
        // Passing true submits the query instead of only filling the box.
        box.setQuery(query, true);
        return nextStartedActivity();
    }

    /** Opens a section through the main menu of a screen and brings it up. */
    private static <T extends Activity> T openSection(Activity screen, String label) {
        // T is inferred from the assignment, so a wrong section type shows up as a
        // ClassCastException at the call site.
        forgetStartedScreens();
        openMenuEntryNamed(screen, label);
        return launch(nextStartedActivity());
    }

    /** Taps the home tile with the given title and returns the screen it opens. */
    private static Intent openFromHome(RecyclerView list, String title) {
        forgetStartedScreens();
        clickHomeTile(list, title);
        return nextStartedActivity();
    }

    /** Waits for the pager to show the details (title view) of the item it was sent. */
    private static void assertPagerShows(VodActivityPager pager, int titleId, String title) {
        // The title view may be missing until the details are shown, so both its presence and its
        // text are checked. Afterwards the view must be shown, not merely present.
        waitUntil(title + "'s details", () -> pager.findViewById(titleId) != null
                && title.equals(((TextView) pager.findViewById(titleId)).getText().toString()));
        assertTrue(pager.findViewById(titleId).isShown());
    }

    /** The picture of the featured carousel's item with the given name, scrolling to it. */
    private static View featuredTile(RecyclerView featured, String name) {
        // Only positions 0 to 9 are tried. Each is scrolled to and awaited before its image tag is
        // compared with the name, so an item at position 10 or later fails with an AssertionError.
        for (int i = 0; i < 10; i++) {
            final int position = i;
            featured.scrollToPosition(position);
            waitUntil("featured item " + position, () -> featured.findViewHolderForAdapterPosition(position) != null);
            View image = featured.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.featured_imageview);
            if (name.equals(image.getTag())) {
                return image;
            }
        }
        throw new AssertionError("no featured item " + name);
    }

    /** The floating player the home screen shows. */
    private static View floatingPlayer(MainLayoutActivity home) {
        // AppController holds the floating player view once it exists, and the view must then be
        // shown on screen.
        waitUntil("the floating player", () -> AppController.getFloatingPLayerView() != null);
        View floating = AppController.getFloatingPLayerView();
        assertTrue(floating.isShown());
        return floating;
    }

    private void assertFloatingStream(View floating, String streamPath) {
        // Same prefix rule as assertPlaying, applied to the floating player's own video view.
        String uri = shadowOf((VideoView) floating.findViewById(R.id.part_floating_player_video)).getVideoURIString();
        assertTrue(uri, uri.startsWith(server.getBaseUrl() + streamPath + "?access_token="));
    }

    private static void clickHomeTile(RecyclerView list, String title) {
        // Tiles are matched by their image tag, not their text, and tiles whose main wrapper is
        // not visible are skipped. Only the first match is clicked.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            MainLayoutRecAdapter.ViewHolder holder = homeTile(list, i);
            if (holder.item_main_layout_wrapper.getVisibility() == View.VISIBLE && title.equals(holder.item_main_layout_image.getTag())) {
                holder.item_main_layout_image.performClick();
                return;
            }
        }
        throw new AssertionError("no home tile " + title);
    }

    private static RecyclerView waitForHomeList(MainLayoutActivity home) {
        RecyclerView list = (RecyclerView) home.findViewById(R.id.content_recycler_view);
        // Ready means the adapter is a MainLayoutRecAdapter, it has items, and the holder at
        // position 0 is laid out. The other helpers cast holders to that adapter's ViewHolder on
        // this basis.
        waitUntil("the home list", () -> list.getAdapter() instanceof MainLayoutRecAdapter && list.getAdapter().getItemCount() > 0
                && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    /** The title of the home tile at a position (the continue-watching card's title), scrolling to it. */
    private static String tileTitle(RecyclerView list, int position) {
        MainLayoutRecAdapter.ViewHolder holder = homeTile(list, position);
        // When the continue-watching card is visible, its title is returned in place of the tile
        // text.
        if (holder.last_watched_wrapper.getVisibility() == View.VISIBLE) {
            return holder.last_watched_title.getText().toString();
        }
        return holder.item_main_layout_text.getText().toString();
    }

    private static MainLayoutRecAdapter.ViewHolder homeTile(RecyclerView list, final int position) {
        // The holder may not exist until the list lays out the scrolled position, so it is awaited
        // before the cast.
        list.scrollToPosition(position);
        waitUntil("home tile " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return (MainLayoutRecAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static String alertTitle(Dialog dialog) {
        TextView title = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        // Looks up the appcompat alert title view and returns null when the dialog has none.
        return title == null ? null : title.getText().toString();
    }

    private static String alertMessage(Dialog dialog) {
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // Reads the platform message view of the dialog and returns null when it is absent.
        return message == null ? null : message.getText().toString();
    }
}
