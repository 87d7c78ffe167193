/*
 * Drives the video screens from the home menu under Robolectric and checks both what they show and
 * what the test server then allows. Screens are reached through menu entries and followed from the
 * intent they start, then read as lists of visible texts. pageTexts finds a pager section's
 * fragment by the ViewPager switcher tag. settle runs the main looper's queued work after an
 * action, so fragment changes and layout are applied before reading. Where a stream or payment URL
 * comes out, the test calls the server with it: 200 where access is granted, 403 where the video
 * stays locked.
 */
package com.garrilin.streannott;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.VodActivityPager;
import com.garrilin.streannott.activity.VodDetailsActivity;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.activity.YoutubeActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video pager with its movies, shows and news sections, video details, buying a video
 * on the web payment page and YouTube, each reached from the home screen's main menu.
 */
public class VideoJobsTest extends AppTestCase {

    /**
     * One password for every account registerUser creates, so signIn can use it with the
     * registered name.
     */
    private static final String PASSWORD = "secret123";

    @Test
    public void pagerOpensOnTheSectionTheMenuChoseAndTabsSwitchSections() {
        MainLayoutActivity home = signIn();
        openMenuEntryTagged(home, "tvnews");
        VodActivityPager pager = follow(VodActivityPager.class);
        ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);

        // only the sections the reseller's menu enables get a tab
        assertEquals(3, pager.getSupportActionBar().getTabCount());
        // The "tvnews" entry opens on the third section, index 2, and the pager's page and the
        // selected tab must agree.
        assertEquals(2, pages.getCurrentItem());
        assertEquals(2, pager.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(Arrays.asList("Morning Briefing", "Weather Outlook"), pageTexts(pager, 2));

        // tap finds the tab by its label text, which shows in upper case.
        tap(pager, "SHOWS");
        assertEquals(1, pages.getCurrentItem());
        assertEquals(Arrays.asList("Harbor Lights", "Kitchen Stories"), pageTexts(pager, 1));

        // a swipe moves the tab selection along
        pages.setCurrentItem(0);
        // The page change is applied and its effects run only once the looper is drained, so the
        // tab is read after settle.
        settle();
        assertEquals(0, pager.getSupportActionBar().getSelectedNavigationIndex());
        // Movies are listed in category rows, and "Drama" is one of the row labels.
        assertTrue(pageTexts(pager, 0).contains("Drama"));
    }

    @Test
    public void moviesComeInCategoryRowsAndPullToRefreshLoadsWhatTheServerNowGrants() throws IOException {
        // A null plan only creates the account, so this user starts with nothing but the shop.
        registerUser("mara", null);
        MainLayoutActivity home = signIn("mara", PASSWORD);
        openMenuEntryTagged(home, "movies");
        VodActivityPager pager = follow(VodActivityPager.class);
        assertEquals(Arrays.asList("Shop"), pageTexts(pager, 0));

        // the voucher is redeemed elsewhere (e.g. on the web); the list learns of it on refresh
        assertEquals(200, call("POST", "services/user/payment-accounts/WELCOME7/default",
                "Bearer " + SharedPreferencesHelper.getAccessToken(), null).status);
        // onRefresh is called directly on the fragment in the frame, the callback a pull-down
        // would trigger, with no gesture.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) pager.findViewById(R.id.swipe_refresh_vod_layout);
        ((SwipeRefreshLayout.OnRefreshListener) fragmentIn(pager, R.id.vod_root_frame)).onRefresh();
        // Waits for more than the lone "Shop" text, which shows the refresh has brought new rows.
        waitUntil("the refreshed rows", () -> pageTexts(pager, 0).size() > 1);

        // rows by category in their order; a category name with a dash keeps its whole name
        assertEquals(Arrays.asList(Arrays.asList("Drama", "The Silent Harbor", "City of Echoes"),
                Arrays.asList("Action", "Mountain Run", "City of Echoes"), Arrays.asList("Sci-Fi", "Mountain Run")),
                rows((ListView) pager.findViewById(R.id.vod_lv_wrapper)));
        // After the rows load, the refresh spinner must have stopped.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aFreeNewsItemPlaysAndTheServerStreamsIt() {
        MainLayoutActivity home = signIn();
        openMenuEntryTagged(home, "tvnews");
        VodActivityPager pager = follow(VodActivityPager.class);

        // A news item in the third section that needs no purchase.
        tap(pager, "Weather Outlook");

        Intent player = startedBy(pager, LivePlayerWithAdsActivity.class);
        // The "from" extra marks the player as started from the video pager.
        assertEquals("fromVod", player.getStringExtra("from"));
        String url = player.getStringExtra("URL");
        assertTrue(url, url.startsWith(server.getBaseUrl() + "stream/vod/news-weather/"));
        // The stream is fetched with no Authorization header and the server must still answer 200.
        assertEquals(200, call("GET", url, null, null).status);
    }

    @Test
    public void aShowOpensWithItsSeasonsAndAnEpisodeOfTheChosenSeasonPlays() {
        MainLayoutActivity home = signIn();
        openMenuEntryTagged(home, "tvshows");
        VodActivityPager pager = follow(VodActivityPager.class);

        tap(pager, "Harbor Lights");
        settle();
        List<String> show = pageTexts(pager, 1);
        // The show's page begins with its title, followed by its details, seasons and the first
        // season's episodes.
        assertEquals("Harbor Lights", show.get(0));
        // the description and rating come with the show in the user's services
        assertTrue(show.toString(), show.containsAll(Arrays.asList("A drama about a harbor town.", "8.1")));
        assertTrue(show.toString(), show.containsAll(Arrays.asList("TV-14", "Play", "Season 1", "Season 2",
                "Harbor Lights S1 E1: Arrival", "Harbor Lights S1 E2: The Storm")));
        // Only the first season's episodes are listed until another season is chosen.
        assertFalse(show.contains("Harbor Lights S2 E1: Return"));

        tap(pager, "Season 2");
        settle();
        show = pageTexts(pager, 1);
        // Choosing season 2 swaps the episode list; it does not add to it.
        assertTrue(show.contains("Harbor Lights S2 E1: Return"));
        assertFalse(show.contains("Harbor Lights S1 E1: Arrival"));

        // the arrow opens the episode's description and its watch button
        pager.findViewById(R.id.episode_arrow_image).performClick();
        // settle before reading, so the description opened by the arrow has been laid out.
        settle();
        assertTrue(pageTexts(pager, 1).contains("A year later, Mia comes back."));
        tap(pager, "Watch");

        Intent player = startedBy(pager, LivePlayerWithAdsActivity.class);
        String url = player.getStringExtra("URL");
        // The stream URL carries both the show's id and the episode's id.
        assertTrue(url, url.startsWith(server.getBaseUrl() + "stream/show/show-harbor/episode/ep-harbor-s2e1/"));
        assertEquals(200, call("GET", url, null, null).status);

        pager.onBackPressed();
        settle();
        // Back on the show closes it within the pager and returns to the section's list, without
        // leaving the activity.
        assertEquals(Arrays.asList("Harbor Lights", "Kitchen Stories"), pageTexts(pager, 1));
    }

    @Test
    public void videoDetailsPlayTheVideoOrTrailerOpenASimilarVideoAndShare() {
        MainLayoutActivity home = signIn();
        // Videos can also be reached from a home submenu, without the pager.
        home.findViewById(R.id.main_submenu_vods_wrapper).performClick();
        settle();
        tap(home, "The Silent Harbor");
        VodDetailsActivity details = follow(VodDetailsActivity.class);
        List<String> texts = visibleTexts(details);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("The Silent Harbor", "7.2", "PG-13", "Play",
                "A lighthouse keeper finds a message that changes a small town.", "Similar videos", "City of Echoes")));

        tap(details, "Play");
        Intent player = startedBy(details, LivePlayerWithAdsActivity.class);
        assertTrue(player.getStringExtra("URL").startsWith(server.getBaseUrl() + "stream/vod/vod-harbor-movie/"));
        // Fetching the Play URL proves the movie streams for this user.
        assertEquals(200, call("GET", player.getStringExtra("URL"), null, null).status);

        details.findViewById(R.id.vod_details_player_play_image).performClick();
        Intent trailer = startedBy(details, LivePlayerWithAdsActivity.class);
        // The play image over the player area starts the trailer, which the player gets flagged by
        // this extra.
        assertTrue(trailer.getBooleanExtra("intentIsVodTrailer", false));

        details.findViewById(R.id.vod_share_button).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, and that is where the text
        // sits.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Watch The Silent Harbor", share.getStringExtra(Intent.EXTRA_TEXT));

        tap(details, "City of Echoes");
        settle();
        // A similar video opens in the same details activity and replaces its title. No new screen
        // is started.
        assertEquals("City of Echoes", ((TextView) details.findViewById(R.id.vod_details_title)).getText().toString());
    }

    @Test
    public void buyingAPaidVideoOnThePaymentPageLeavesItLockedWhileUnpaid() {
        MainLayoutActivity home = signIn();
        openMenuEntryTagged(home, "movies");
        // Kept as a controller so the pager can later be paused and resumed like a screen the user
        // comes back to.
        ActivityController<VodActivityPager> pagerScreen = followWithController(VodActivityPager.class);
        VodActivityPager pager = pagerScreen.get();

        tap(pager, "City of Echoes");
        settle();
        AlertDialog noAccess = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(noAccess.isShowing());
        // A locked video shows a "No access" dialog instead of playing, and its positive button
        // closes it.
        assertTrue(dialogTexts(noAccess).contains("No access"));
        noAccess.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(noAccess.isShowing());

        // The buy button's label carries the currency and price.
        tap(pager, "Buy for USD 2.99");
        ActivityController<WebViewActivity> paymentScreen = followWithController(WebViewActivity.class);
        WebView web = (WebView) paymentScreen.get().findViewById(R.id.web_view_webview);
        String page = shadowOf(web).getLastLoadedUrl();
        // The page URL carries the video's id, type, currency, amount and name, with the name's
        // spaces encoded as %20.
        assertEquals(server.getBaseUrl() + "payment?dataId=vod-city-echoes&datatype=vod&currency=USD&amount=2.99"
                + "&name=City%20of%20Echoes", page);
        // The token goes to the page as a request header, not in the URL.
        String authorization = shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization");
        assertEquals("Bearer " + SharedPreferencesHelper.getAccessToken(), authorization);
        // Nothing is paid during the test, so the payment page reports the video as unpaid.
        assertTrue(call("GET", page, authorization, null).body.contains("Status: unpaid"));

        // leaving the payment page reloads what the user owns
        SharedPreferencesHelper.removeUserServices();
        // The stored services were removed just before this, so the wait below can only pass once
        // the app has fetched them again after the payment page is left.
        paymentScreen.get().onBackPressed();
        // The controller steps the payment screen through pause, stop and destroy, as the system
        // would after back.
        paymentScreen.pause().stop().destroy();
        waitUntil("the services reloaded", () -> SharedPreferencesHelper.getUserServicesDTO() != null);
        // Pausing and resuming the pager stands in for the user returning to it.
        pagerScreen.pause().resume();
        settle();

        assertTrue(visibleTexts(pager).contains("Buy for USD 2.99"));
        tap(pager, "Buy for USD 2.99");
        // Still unpaid, so the buy button stays and tapping it opens the payment page again.
        startedBy(pager, WebViewActivity.class);
        String stream = server.getBaseUrl() + "stream/vod/vod-city-echoes/playlist.m3u8?access_token="
                + SharedPreferencesHelper.getAccessToken();
        // The stream is refused with 403 even with a valid token in the query.
        assertEquals(403, call("GET", stream, null, null).status);
    }

    @Test
    public void youtubeCategoryPlaylistVideoOpensTheWatchPageWithoutTheYoutubeApp() {
        MainLayoutActivity home = signIn();
        openMenuEntryTagged(home, "youtube");
        YoutubeActivity youtube = follow(YoutubeActivity.class);
        settle();
        // The YouTube screen first lists categories only.
        assertEquals(Arrays.asList("Travel", "Cooking"), visibleTexts(youtube));

        tap(youtube, "Travel");
        waitUntil("the playlist's videos", () -> visibleTexts(youtube).contains("Lisbon in a day"));
        // Once loaded, the playlist's videos replace the categories and show in this exact order.
        assertEquals(Arrays.asList("Lisbon in a day", "Night train to Vienna"), visibleTexts(youtube));

        tap(youtube, "Night train to Vienna");
        WebViewActivity watch = follow(WebViewActivity.class);
        // The watch page loads in the app's web view rather than handing off to another app.
        assertEquals("https://www.youtube.com/watch?v=StubVideo02",
                shadowOf((WebView) watch.findViewById(R.id.web_view_webview)).getLastLoadedUrl());

        youtube.onBackPressed();
        settle();
        // Back from a playlist returns to the categories within the same screen.
        assertEquals(Arrays.asList("Travel", "Cooking"), visibleTexts(youtube));
    }

    @Test
    public void backFromASimilarVideoReturnsToTheVideoItWasOpenedFrom() {
        MainLayoutActivity home = signIn();
        openMenuEntryTagged(home, "movies");
        VodActivityPager pager = follow(VodActivityPager.class);

        tap(pager, "Mountain Run");
        settle();
        tap(pager, "City of Echoes");
        settle();
        // City of Echoes is locked for this user, so its "No access" dialog is dismissed before
        // the details are read.
        ShadowDialog.getLatestDialog().dismiss();
        // The similar video's details now lead the movies section.
        assertEquals("City of Echoes", pageTexts(pager, 0).get(0));

        pager.onBackPressed();
        settle();
        assertEquals("Mountain Run", pageTexts(pager, 0).get(0));
        // Back restores the video it was opened from, including that video's Play button.
        assertTrue(pageTexts(pager, 0).contains("Play"));
    }

    @Test
    public void withTheFreePlanOnlyItsVideosOpenAndTheRestIsRefused() throws IOException {
        // The plan is bought on the server before the first sign-in, so the app sees the plan's
        // services from the start.
        registerUser("nilo", "plan-free");
        MainLayoutActivity home = signIn("nilo", PASSWORD);
        openMenuEntryTagged(home, "movies");
        VodActivityPager pager = follow(VodActivityPager.class);
        assertEquals(Arrays.asList("Shop"), pageTexts(pager, 0));
        // The shows section exists but is empty under the free plan.
        assertEquals(new ArrayList<String>(), pageTexts(pager, 1));
        tap(pager, "NEWS");
        assertEquals(Arrays.asList("Morning Briefing", "Weather Outlook"), pageTexts(pager, 2));

        // The menu can be opened from the pager too, not only from home.
        openMenuEntryTagged(pager, "youtube");
        YoutubeActivity youtube = follow(YoutubeActivity.class);
        settle();

        // the travel playlist is not in the free plan: refused before anything is fetched
        tap(youtube, "Travel");
        // The refusal dialog is shown and the category list stays, with no playlist opened.
        settle();
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing());
        assertTrue(dialogTexts(refusal).contains("No access"));
        refusal.dismiss();
        assertEquals(Arrays.asList("Travel", "Cooking"), visibleTexts(youtube));

        tap(youtube, "Cooking");
        waitUntil("the video", () -> visibleTexts(youtube).contains("Ten-minute pasta"));
        tap(youtube, "Ten-minute pasta");
        // Only the started intent is read here, so the URL comes from its extra rather than from a
        // loaded web view.
        assertEquals("https://www.youtube.com/watch?v=StubVideo03",
                startedBy(youtube, WebViewActivity.class).getStringExtra("intentWebURL"));
    }

    // ------------------------------------------------------------------ helpers

    /** Lets the main thread run what the last action queued (fragment transactions, layout). */
    private static void settle() {
        // Runs the tasks queued on the main looper that are due now. Work posted for later is not
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app to open the given screen and brings it up, keeping its lifecycle at hand. */
    private static <T extends Activity> ActivityController<T> followWithController(Class<T> expected) {
        Intent intent = nextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup takes the new activity through create, start and resume and makes it visible, and
        // the controller keeps its later lifecycle in the test's hands.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** The screen the last action started from the given one, which must be of the given kind. */
    private static Intent startedBy(Activity screen, Class<? extends Activity> expected) {
        // Reads what this screen started; it is null if nothing was started, which the assertion
        // reports.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertNotNull("nothing was opened", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The fragment shown in a container of the pager. */
    private static Fragment fragmentIn(VodActivityPager pager, int containerId) {
        return pager.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** The texts of one pager section (0 movies, 1 shows, 2 news), top to bottom. */
    private static List<String> pageTexts(VodActivityPager pager, int position) {
        // settle first, so a section changed by the last action has been built.
        settle();
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>.
        // A section the pager has not created yet has no fragment under this tag.
        Fragment page = pager.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return visibleTexts(page.getView());
    }

    /** The texts of each row of a list, scrolling down through it. */
    private static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Selecting row i scrolls it into the laid-out children. A ListView keeps only the
            // visible rows as children, so the child index is i minus the first visible position;
            // for example, row 5 with row 3 first visible is child 2.
            list.setSelection(i);
            settle();
            rows.add(visibleTexts(list.getChildAt(i - list.getFirstVisiblePosition())));
        }
        return rows;
    }

    /** Taps the row, tile, tab or button that shows the given text, the way a finger would. */
    private static void tap(Activity screen, String text) {
        // Searches the whole window from its decor view. findText returns the first visible
        // TextView with exactly this text.
        View label = findText(screen.getWindow().getDecorView(), text);
        if (label == null) {
            fail("nothing shows " + text + " on " + visibleTexts(screen));
        }
        // Walks up from the label, with child holding the view just below the current one. When an
        // AdapterView is reached, child is the row whose position is needed. Example: a title in
        // row 2 of a list goes label, then row, then list, and getPositionForView on the row gives
        // 2. The first ancestor that is either an AdapterView or has a click listener gets the
        // click, and this can be the label itself.
        View child = label;
        for (View v = label; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                settle();
                return;
            }
            child = v;
        }
        // The root was reached with neither a list nor a click listener on the way.
        fail(text + " can't be tapped");
    }

    private static View findText(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, so hidden texts are never matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is exact after trimming surrounding spaces.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first in child order, so of two views showing the same text the earlier
                // one in the tree wins.
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Creates an account on the server, with the plan (if any) taken before the app sees it. */
    private void registerUser(String username, String planId) throws IOException {
        registerOnServer(username, PASSWORD);
        if (planId != null) {
            // Gets a token with a password grant, the password URL-encoded, and uses it to buy the
            // plan. The buy must answer 200.
            String token = new JsonParser().parse(call("POST", "oauth/token", null, "grant_type=password&username="
                    + username + "&password=" + URLEncoder.encode(PASSWORD, "UTF-8")).body)
                    .getAsJsonObject().get("access_token").getAsString();
            assertEquals(200, call("POST", "services/user/buy-plan", "Bearer " + token, "planId=" + planId).status);
        }
    }
}
