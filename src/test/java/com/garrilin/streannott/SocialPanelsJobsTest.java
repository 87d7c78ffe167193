/*
 * Drives the live player's social tiles under Robolectric and reads back what each one opens. A
 * test reaches the player from the main menu, taps a tile by its id, then reads the panel's rows
 * as plain texts. tiles turns the grid adapter's items into ids so tapTile can find a tile's
 * position. socialList waits until the panel's adapter holds exactly the expected number of rows
 * before anything is read, since panels fill in after a tap. Screens a tap starts are checked as
 * intents, or followed into the opened activity.
 */
package com.garrilin.streannott;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.RadioActivity;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.domain.content.ChannelDTO;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The player's social panels: the playing item's Twitter timeline and hashtags, its Instagram
 * pictures, users and tags, its Facebook page and a mail about it. Without a token, the Twitter and
 * Instagram tiles run that network's sign-in first.
 */
public class SocialPanelsJobsTest extends AppTestCase {

    @Test
    public void twitterPanelShowsTheChannelsTimelineAndAHashtagsTweets() throws IOException {
        LivePlayerWithAdsActivity player = openLiveTv(signIn());
        // A TV channel shows four tiles, and the list comparison checks their order as well as
        // their ids.
        assertEquals(Arrays.asList("facebook", "twitter", "instagram", "email"), tiles(player));

        // no Twitter token yet: the tile signs in first, then shows the panel
        tapTile(player, "twitter");
        authorizeInWebView("screen_name", "ann_tw");
        // Two rows are expected, one per tweet, once the sign-in in the web view has finished.
        ListView list = socialList(player, 2);
        assertEquals("@News24Live", text(player, R.id.player_social_title));
        // rowTexts puts the texts of every row into one flat list, so each tweet gives three
        // strings: the name, the handle and the status.
        assertEquals(Arrays.asList("News 24", "@News24Live", "Tonight at nine: the #election debate, live on News 24.",
                "News 24", "@News24Live", "Rain moves east overnight. #weather"), rowTexts(list));

        // the hashtag of the first tweet finds the tweets of every profile that carry it
        TextView status = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.twitter_status);
        ((Spanned) status.getText()).getSpans(0, status.getText().length(), ClickableSpan.class)[0].onClick(status);
        // The hashtag click replaces the panel's contents, and the title then shows the tag
        // instead of the handle.
        ListView found = socialList(player, 2);
        assertEquals("#election", text(player, R.id.player_social_title));
        // contains rather than equality, because the found tweets may come from several profiles
        // in any order. The failure message prints all the texts.
        assertTrue(rowTexts(found).toString(), rowTexts(found).contains("The players' union #election closes on Friday."));
    }

    @Test
    public void instagramPanelShowsTheChannelsPicturesFindsUsersAndTagsAndLikes() throws IOException {
        LivePlayerWithAdsActivity player = openLiveTv(signIn());

        tapTile(player, "instagram");
        authorizeInWebView("username", "ann.ig");
        // Picture rows show only their captions, so two pictures give two strings.
        assertEquals(Arrays.asList("The studio is ready for the #election night.", "Morning team. #behindthescenes"),
                rowTexts(socialList(player, 2)));

        // A plain word searches users, and a leading # searches tags. The same field and button
        // serve both searches.
        type(player, R.id.player_instagram_search, "sport");
        player.findViewById(R.id.player_instagram_search_button).performClick();
        assertEquals(Arrays.asList("@sportone"), rowTexts(socialList(player, 1)));

        type(player, R.id.player_instagram_search, "#behindthescenes");
        player.findViewById(R.id.player_instagram_search_button).performClick();
        ListView tagged = socialList(player, 2);
        assertEquals("Derby day in the studio. #behindthescenes #derby", rowTexts(tagged).get(1));
        // Taps the second tagged picture, index 1, which likes it.
        tap(tagged, 1);
        // The toast is the only sign the app gives that the like worked, so the test waits for its
        // text to match the app's own string.
        waitUntil("the like", () -> player.getString(R.string.player_instagram_liked).equals(ShadowToast.getTextOfLatestToast()));
        // Reads the like counter from the server's stub. A count of exactly 1 shows a single like
        // request reached it.
        assertEquals(1, getJson("stub/instagram/likes/8002_1", null).getAsJsonObject().get("count").getAsInt());
    }

    @Test
    public void aRadiosFacebookTileOpensItsPageAndTheMailTileAMailAboutIt() {
        MainLayoutActivity home = signIn();
        forgetStartedScreens();
        openMenuEntryNamed(home, "Radio");
        // The started-screen record is cleared before each hop, so each follow reads the screen
        // that hop opened.
        RadioActivity radios = follow(RadioActivity.class);
        forgetStartedScreens();
        // Opens the first radio in the grid, position 0.
        tap((GridView) radios.findViewById(R.id.radios_gridview), 0);
        LivePlayerWithAdsActivity player = follow(LivePlayerWithAdsActivity.class);
        assertEquals("Jazz FM", text(player, R.id.player_title));
        // A radio gets no Instagram tile, only these three, in this order.
        assertEquals(Arrays.asList("facebook", "twitter", "email"), tiles(player));

        tapTile(player, "facebook");
        Intent page = nextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The Facebook tile opens the app's own web view on a URL built from the server base. It
        // does not leave the app.
        assertEquals(server.getBaseUrl() + "web/facebook/jazzfm", page.getStringExtra("intentWebURL"));

        tapTile(player, "email");
        Intent mail = nextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // A bare mailto: with no address leaves the recipient to the user. Only the subject names
        // the radio.
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Watching Jazz FM", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aChannelWithoutProfilesShowsNoSocialTiles() {
        MainLayoutActivity home = signIn();
        LivePlayerWithAdsActivity player = openLiveTv(home);
        // News 24 has profiles, so the grid starts out visible; this gives the hidden state below
        // something to differ from.
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_social_gridview).getVisibility());

        // The third channel in the player's list, index 2, is one without social profiles.
        tap((ListView) player.findViewById(R.id.player_channels_listview), 2);
        assertEquals("Kids Planet", text(player, R.id.player_title));
        assertEquals(View.GONE, player.findViewById(R.id.player_social_gridview).getVisibility());
        // Besides being GONE, the grid's adapter holds no items, so tiles returns an empty list.
        assertTrue(tiles(player).isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    /** Opens Live TV from the main menu; it starts with News 24. */
    private static LivePlayerWithAdsActivity openLiveTv(MainLayoutActivity home) {
        forgetStartedScreens();
        openMenuEntryNamed(home, "Live TV");
        LivePlayerWithAdsActivity player = follow(LivePlayerWithAdsActivity.class);
        // Every test that uses this helper relies on News 24 being the first channel played.
        assertEquals("News 24", text(player, R.id.player_title));
        return player;
    }

    private static String text(LivePlayerWithAdsActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /** The ids of the social tiles the player shows. */
    private static List<String> tiles(LivePlayerWithAdsActivity player) {
        GridView grid = (GridView) player.findViewById(R.id.player_social_gridview);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each grid item is a ChannelDTO whose getId is the tile id that tapTile looks up.
            ids.add(((ChannelDTO) grid.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    private static void tapTile(LivePlayerWithAdsActivity player, String id) {
        forgetStartedScreens();
        // If the id is not shown, indexOf gives -1 and that position is passed to tap.
        tap((GridView) player.findViewById(R.id.player_social_gridview), tiles(player).indexOf(id));
    }

    /** Waits for the social panel to list the given number of rows and returns its list. */
    private static ListView socialList(LivePlayerWithAdsActivity player, int rows) {
        ListView list = (ListView) player.findViewById(R.id.player_social_listview);
        // The adapter can be null before the panel first loads, so that is checked before the
        // count. The count must match exactly, not at least.
        waitUntil(rows + " rows in the social panel", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        // Checked after the wait, so the panel's visibility is read only once its rows have
        // arrived.
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_social_panel).getVisibility());
        return list;
    }

    /** The texts of a list's rows, row after row. */
    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view builds a fresh row for each position, so rows are read
            // whether or not they are scrolled into view.
            texts.addAll(visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    private static void tap(AbsListView list, int position) {
        // Goes through the list's item-click path with a freshly built row view, the position and
        // that position's item id, as a tap on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }
}
