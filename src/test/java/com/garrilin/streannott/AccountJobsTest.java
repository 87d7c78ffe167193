/*
 * Robolectric tests that drive the app's account and settings screens by clicks and typing,
 * against a stub server reached through the server field. Replies arrive asynchronously, so most
 * checks poll with waitUntil, while press and fromTheWebPage idle the main looper so that posted
 * work runs before the next assertion. Each test checks the screen (alerts, list rows, toasts,
 * view visibility) and also the stored state, through SharedPreferencesHelper and the stub's test
 * endpoints read by stubGet. The list helpers build each adapter row afresh, so rows can be found
 * even when they are not on screen.
 */
package com.garrilin.streannott;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.garrilin.streannott.activity.CellularDataActivity;
import com.garrilin.streannott.activity.DefaultEmptyActivity;
import com.garrilin.streannott.activity.ForgotPasswordActivity;
import com.garrilin.streannott.activity.HelpActivity;
import com.garrilin.streannott.activity.InboxActivity;
import com.garrilin.streannott.activity.InstructionActivity;
import com.garrilin.streannott.activity.LanguageActivity;
import com.garrilin.streannott.activity.LinkAccountActivity;
import com.garrilin.streannott.activity.LoginActivity;
import com.garrilin.streannott.activity.LoginCodeActivity;
import com.garrilin.streannott.activity.LoginConnectActivity;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.ProfileActivity;
import com.garrilin.streannott.activity.RegisterActivity;
import com.garrilin.streannott.activity.SearchActivity;
import com.garrilin.streannott.activity.SettingsActivity;
import com.garrilin.streannott.activity.SplashscreenActivity;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.domain.content.ChannelDTO;
import com.garrilin.streannott.oauth.Token;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app language, the sign-in chooser, sign-in, the ads of the sign-in screens,
 * registration, the forgotten password, the login code, the settings and the screens they open, help
 * and the shared screen frame. Each job runs from the app's start, through the screens the app opens.
 */
public class AccountJobsTest extends AppTestCase {

    /** A catalogue user whose username passes the profile's rules (at least 6 characters), unlike demo. */
    private static final String VIEWER = "viewer01";
    /**
     * VIEWER's password: after a refused change the stored password must still equal it, and after
     * an accepted change the stub must refuse it.
     */
    private static final String VIEWER_PASSWORD = "viewer123";

    /**
     * Confirming the language restarts through the splash screen, so the test follows that screen
     * before home, then checks the resource locale and a translated menu label.
     */
    @Test
    public void chosenLanguageRestartsTheAppInIt() {
        SettingsActivity settings = openSettings(signIn());
        clickRow(list(settings, R.id.settings_listview), "Language");
        LanguageActivity languages = follow(LanguageActivity.class);

        clickRow(list(languages, R.id.recordings_listview), "Español");
        press(alert(), DialogInterface.BUTTON_POSITIVE);

        follow(SplashscreenActivity.class);
        MainLayoutActivity home = follow(MainLayoutActivity.class);
        assertEquals("es", home.getResources().getConfiguration().locale.getLanguage());
        List<String> entries = menuLabels(openMainMenu(home));
        assertTrue(entries.toString(), entries.contains("Ajustes"));
    }

    @Test
    public void signInChooserRefusesSocialSignInWithoutADeviceAccountAndSkipReachesHome() {
        // No device account is added in this test, so each social provider below ends in its
        // refusal alert.
        LoginConnectActivity connect = (LoginConnectActivity) startApp();

        clickButton(connect, "Sign in with Facebook");
        // The Facebook refusal is asserted at once, while the Amazon and Google refusals below are
        // waited for.
        assertTrue(alertShows(connect.getString(R.string.social_login_failed_text, connect.getString(R.string.facebook))));
        alert().dismiss();

        clickButton(connect, "Sign in with Amazon");
        waitUntil("the refusal", () -> alertShows(connect.getString(R.string.social_login_failed_text, connect.getString(R.string.amazon))));
        alert().dismiss();

        clickButton(connect, "Sign in with Google");
        // The Google button starts an account picker; the test answers it with RESULT_OK and an
        // account name that no AccountManager account matches in this test.
        Intent picker = nextStartedActivity();
        shadowOf(connect).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "viewer@example.com"));
        waitUntil("the refusal", () -> alertShows(connect.getString(R.string.social_login_failed_text, connect.getString(R.string.google))));
        alert().dismiss();
        // A refused social sign-in leaves no token stored; only Skip, below, obtains one.
        assertNull(SharedPreferencesHelper.getToken());

        // Skip still obtains a token and marks the session as skipped, which is enough for the
        // home screen to load its content.
        clickButton(connect, "Skip");
        MainLayoutActivity home = follow(MainLayoutActivity.class);
        assertTrue(SharedPreferencesHelper.getLoggedWithSkip());
        assertNotNull(SharedPreferencesHelper.getToken());
        waitUntil("the home content", () -> visibleTexts(home).contains("News 24"));
    }

    @Test
    public void twitterSignInReachesHomeAndSettingsLogsOutOfTwitter() throws Exception {
        // a token kept from an earlier Twitter sign-in (the player's tile) is replaced
        SharedPreferencesHelper.putTwitterToken("7-kept");
        SharedPreferencesHelper.putTwitterSecret("kept");
        // The sign-in goes through a web authorization page where the test supplies screen_name
        // ann_tw; the server's username must then be that name.
        clickButton(startApp(), "Sign in with Twitter");
        authorizeInWebView("screen_name", "ann_tw");
        MainLayoutActivity home = follow(MainLayoutActivity.class);
        assertEquals("ann_tw", serverUser().get("username").getAsString());
        // The kept token from before must have been replaced by the token of this sign-in.
        assertNotEquals("7-kept", SharedPreferencesHelper.getTwitterToken());
        // LinkAccountActivity reads the Twitter id from the token
        assertTrue(new twitter4j.auth.AccessToken(SharedPreferencesHelper.getTwitterToken(),
                SharedPreferencesHelper.getTwitterSecret()).getUserId() > 0);

        SettingsActivity settings = openSettings(home);
        ListView entries = list(settings, R.id.settings_listview);
        // After the confirmation the token is cleared and the row leaves the same list without
        // settings being reopened.
        clickRow(entries, "Log out of Twitter");
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertNull(SharedPreferencesHelper.getTwitterToken());
        assertFalse(rows(entries).contains("Log out of Twitter"));
    }

    @Test
    public void signInWithTheKeyboardOpensHome() {
        ((LoginConnectActivity) startApp()).loginWithEmail(null);
        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.login_username, DEMO_USER);
        EditText password = type(login, R.id.login_password, DEMO_PASSWORD);

        // No button is clicked: the DONE action on the password field must submit the form on its
        // own.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);

        MainLayoutActivity home = follow(MainLayoutActivity.class);
        waitUntil("the home content", () -> visibleTexts(home).contains("Sport One"));
        assertEquals(DEMO_USER, SharedPreferencesHelper.getUser().getUsername());
    }

    @Test
    public void theSignInScreenTakesTokenRefreshesUntilItIsClosed() {
        ((LoginConnectActivity) startApp()).loginWithEmail(null);
        // The screen is built from the intent the chooser started, rather than followed, so the
        // test holds its controller and can drive the lifecycle step by step.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, nextStartedActivity()).setup();
        // e.g. another app was opened over it and the user came back
        login.pause().stop().restart().start().resume();
        // A count of 1 after the stop, restart and resume shows that the receiver was not
        // registered a second time.
        assertEquals(1, tokenRefreshReceivers(LoginActivity.TokenRefreshBroadcastReceiver.class));

        login.pause().stop().destroy();
        // Destroying the screen must leave no receiver of this class registered.
        assertEquals(0, tokenRefreshReceivers(LoginActivity.TokenRefreshBroadcastReceiver.class));
    }

    @Test
    public void registerScreenShowsTheCampaignAdThroughTheJsBridge() throws Exception {
        clickButton(startApp(), "Register");
        RegisterActivity register = follow(RegisterActivity.class);
        WebView ad = (WebView) register.findViewById(R.id.part_ads_webview);
        // The ad page loads asynchronously; the WebView stays GONE until the page's script calls
        // startAd.
        waitUntil("the ad page", () -> shadowOf(ad).getLastLoadedUrl() != null);
        assertTrue(shadowOf(ad).getLastLoadedUrl(), shadowOf(ad).getLastLoadedUrl().startsWith(server.getBaseUrl() + "inside-ad-ima?image="));
        assertEquals(View.GONE, ad.getVisibility());
        // The object registered under the name Android is the one the ad page's script calls.
        RegisterActivity.WebAppInterface page = (RegisterActivity.WebAppInterface) shadowOf(ad).getJavascriptInterface("Android");

        // startAd shows the ad, gives its wrapper weight 2 and makes the stub count exactly one
        // impression; stopAd hides it, sets the wrapper to 0 and the form to 5.
        fromTheWebPage(page::startAd);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(2f, weight(register, R.id.register_ads_wrapper), 0);
        waitUntil("the impression", () -> stubGet("stub/impressions/ad-login").getAsJsonObject().get("impressions").getAsInt() == 1);

        fromTheWebPage(page::stopAd);
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(0f, weight(register, R.id.register_ads_wrapper), 0);
        assertEquals(5f, weight(register, R.id.register_form_wrapper), 0);

        // the campaign's click URL has a query of its own, which the ad page gets whole
        String learnMore = Uri.parse(shadowOf(ad).getLastLoadedUrl()).getQueryParameter("learn_more_url");
        // getQueryParameter decodes the parameter, so equality with the full URL means plan=all
        // and from=ad stayed inside it instead of splitting into the outer query.
        assertEquals(server.getBaseUrl() + "offers/premium?plan=all&from=ad", learnMore);
        // learnMore is called from the bridge thread and must open the URL in WebViewActivity
        // through the intentWebURL extra.
        fromTheWebPage(() -> page.learnMore(learnMore));
        Intent more = nextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(learnMore, more.getStringExtra("intentWebURL"));
    }

    @Test
    public void registerCreatesAnAccountThatCanSignIn() {
        clickButton(startApp(), "Register");
        RegisterActivity register = fillRegistration("noraquinn", "nora@example.com", "WELCOME7");

        // The first register click only reveals the terms part; the account is sent when
        // terms_agree is clicked.
        register.findViewById(R.id.register_button).performClick();
        assertEquals(View.VISIBLE, register.findViewById(R.id.part_terms).getVisibility());
        register.findViewById(R.id.terms_agree).performClick();
        // Coupon WELCOME7 gives the coupon-active alert; confirming it opens the login screen with
        // the new username already filled in.
        waitUntil("the coupon reply", () -> alertShows(register.getString(R.string.coupon_active_social_text)));
        press(alert(), DialogInterface.BUTTON_POSITIVE);

        LoginActivity login = follow(LoginActivity.class);
        assertEquals("noraquinn", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
        login.findViewById(R.id.login_login_btn).performClick();
        follow(MainLayoutActivity.class);
        assertEquals("Nora", SharedPreferencesHelper.getUser().getFirstname());
        // No country was entered, so the stored user's country is the empty string.
        assertEquals("no country was chosen", "", SharedPreferencesHelper.getUser().getCountry());
        // ch-sport1 is expected only when the coupon's premium plan was applied;
        // couponRepliesStillCreateTheAccount checks that it is absent for an inactive coupon.
        assertTrue("the coupon's premium plan", channelIds().contains("ch-sport1"));
    }

    @Test
    public void forgotPasswordMailsAPasswordThatSignsIn() {
        ((LoginConnectActivity) startApp()).loginWithEmail(null);
        LoginActivity login = follow(LoginActivity.class);
        login.findViewById(R.id.login_forgot_password).performClick();
        ForgotPasswordActivity forgot = follow(ForgotPasswordActivity.class);

        type(forgot, R.id.forgot_password_email, "demo@streannott.test");
        clickButton(forgot, "Reset password");
        // The first alert asks to confirm the reset; the second, shown after the server reply,
        // confirms that the mail was sent.
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        waitUntil("the confirmation", () -> alertShows(forgot.getString(R.string.email_has_been_sent)));
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        follow(LoginActivity.class);

        // The stub lists the mails sent to the address; the first one must contain a temporary
        // password made of tmp- followed by hex digits.
        String mail = stubGet("stub/mails?to=demo@streannott.test").getAsJsonArray().get(0).getAsJsonObject().toString();
        Matcher password = Pattern.compile("password (tmp-[0-9a-f]+)").matcher(mail);
        assertTrue(mail, password.find());
        // Signing in with the mailed password shows that the reset took effect at the server.
        signIn(DEMO_USER, password.group(1));
    }

    @Test
    public void loginCodeIsShownWithItsCountdown() {
        SettingsActivity settings = openSettings(signIn());
        clickRow(list(settings, R.id.settings_listview), "Login code");
        LoginCodeActivity screen = follow(LoginCodeActivity.class);
        TextView code = (TextView) screen.findViewById(R.id.login_code_tv);
        TextView countdown = (TextView) screen.findViewById(R.id.login_code_progress_tv);

        // The first tap requests a code, which must have six digits, with a countdown just under
        // one minute, shown as 00:5x.
        countdown.performClick();
        waitUntil("the code", () -> code.getText().length() > 0);
        assertTrue(code.getText().toString(), code.getText().toString().matches("\\d{6}"));
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("00:5\\d"));

        // A second tap while the code is still active shows the code_active toast.
        countdown.performClick();
        assertEquals(screen.getString(R.string.code_active), ShadowToast.getTextOfLatestToast());

        // Advancing the main looper by 61 seconds passes the end of the countdown, after which the
        // code is cleared and the label reads get_code again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("", code.getText().toString());
        assertEquals(screen.getString(R.string.get_code), countdown.getText().toString());
    }

    @Test
    public void settingsUnlinkAndLogOutClearTheSession() {
        // signed in with the device's Amazon account
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ann@amazon.test", "com.amazon.account"));
        // With the Amazon account added to the shadow AccountManager, the Amazon button signs in
        // and reaches home.
        clickButton(startApp(), "Sign in with Amazon");
        MainLayoutActivity home = follow(MainLayoutActivity.class);
        assertEquals("ann@amazon.test", serverUser().get("username").getAsString());
        // The stored Amazon user id must have the amzn1.account. form.
        assertTrue(SharedPreferencesHelper.getAmazonUserId().startsWith("amzn1.account."));

        SettingsActivity settings = openSettings(home);
        ListView entries = list(settings, R.id.settings_listview);
        List<String> rows = rows(entries);
        // All these rows must be present for an Amazon session; the Log out of Amazon row
        // disappears once it is used.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Language", "My profile", "Inbox",
                "Linked accounts", "Use mobile data", "Log out of Amazon", "Log out")));

        clickRow(entries, "Log out of Amazon");
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("", SharedPreferencesHelper.getAmazonUserId());
        assertFalse(rows(entries).contains("Log out of Amazon"));

        // Terms of use must open the server's terms page in WebViewActivity.
        clickRow(entries, "Terms of use");
        Intent terms = nextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "terms", terms.getStringExtra("intentWebURL"));

        // Logging out returns to the chooser and clears the stored user; a fresh start then opens
        // the chooser again, so no session remains to resume.
        clickRow(entries, "Log out");
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        follow(LoginConnectActivity.class);
        assertNull(SharedPreferencesHelper.getUser());
        assertTrue(startApp() instanceof LoginConnectActivity);
    }

    @Test
    public void profileIsEditedWithItsPollsAndThePasswordChanged() {
        SettingsActivity settings = openSettings(signIn(VIEWER, VIEWER_PASSWORD));
        clickRow(list(settings, R.id.settings_listview), "My profile");
        ProfileActivity profile = follow(ProfileActivity.class);
        assertEquals("Springfield", ((EditText) profile.findViewById(R.id.register_city)).getText().toString());
        // pollSpinner waits for the polls to load; the viewer's stored answer to the first poll is
        // Friends.
        Spinner poll = pollSpinner(profile, R.id.profile_poll_wrapper);
        assertEquals("Friends", poll.getSelectedItem());

        type(profile, R.id.register_city, "Shelbyville");
        // Position 3 of the first poll is Television, which is checked below as the stored first
        // answer.
        poll.setSelection(3);
        pickBirthDate(profile, 1991, 1, 3);
        profile.findViewById(R.id.register_button).performClick();
        waitUntil("the confirmation", () -> alertShows(profile.getString(R.string.successfully_edited_text)));
        assertEquals("Shelbyville", SharedPreferencesHelper.getUser().getCity());
        assertEquals("Television", SharedPreferencesHelper.getUser().getPollAnswers().get(0).getAnswer());
        press(alert(), DialogInterface.BUTTON_POSITIVE);

        clickRow(list(settings, R.id.settings_listview), "My profile");
        ProfileActivity again = follow(ProfileActivity.class);
        // DatePicker months are zero-based, so month 1, day 3 of 1991 picked above reads
        // 1991-02-03 when the profile is reopened.
        assertEquals("1991-02-03", ((EditText) again.findViewById(R.id.register_birth_date)).getText().toString());
        // Tapping the password field opens a change-password dialog instead of editing the field
        // in place.
        again.findViewById(R.id.register_password).performClick();
        AlertDialog change = alert();
        type(change, R.id.change_password_old, VIEWER_PASSWORD);
        type(change, R.id.change_password_new, "newSecret9");
        type(change, R.id.change_password_new_again, "newSecret9");
        press(change, DialogInterface.BUTTON_POSITIVE);
        waitUntil("the confirmation", () -> alertShows(again.getString(R.string.password_successfully_changed_text)));

        // The change is checked at the server: the new password gets a token (200) and the old one
        // is refused (401).
        assertEquals(200, tokenRequest(VIEWER, "newSecret9"));
        assertEquals(401, tokenRequest(VIEWER, VIEWER_PASSWORD));
    }

    @Test
    public void socialAccountIsLinkedAndUnlinkedAtTheServer() throws Exception {
        clickButton(startApp(), "Sign in with Instagram");
        authorizeInWebView("username", "ann.ig");
        MainLayoutActivity home = follow(MainLayoutActivity.class);
        assertEquals("ann.ig", serverUser().get("username").getAsString());
        String instagramId = SharedPreferencesHelper.getInstagramUserId();
        // The stored access token must begin with the Instagram user id followed by a dot.
        assertTrue(SharedPreferencesHelper.getInstagramAccessToken().startsWith(instagramId + "."));

        SettingsActivity settings = openSettings(home);
        clickRow(list(settings, R.id.settings_listview), "Linked accounts");
        LinkAccountActivity link = follow(LinkAccountActivity.class);
        ListView accounts = list(link, R.id.link_account_listview);

        // The positive button of the account alert links the account and the negative one unlinks
        // it; the test polls the stub's stored links after each.
        clickRow(accounts, "Instagram");
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        waitUntil("the link", () -> instagramId.equals(links("ann.ig").has("instagram") ? links("ann.ig").get("instagram").getAsString() : null));
        waitUntil("the confirmation", () -> link.getString(R.string.link_account_linked, "Instagram").equals(ShadowToast.getTextOfLatestToast()));

        clickRow(accounts, "Instagram");
        press(alert(), DialogInterface.BUTTON_NEGATIVE);
        waitUntil("the unlink", () -> !links("ann.ig").has("instagram"));

        // the unlink leaves the sign-in through Instagram
        clickRow(list(settings, R.id.settings_listview), "Log out");
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        // Sign-in through Instagram must still work after the unlink and reach the same server
        // username.
        clickButton(follow(LoginConnectActivity.class), "Sign in with Instagram");
        authorizeInWebView("username", "ann.ig");
        follow(MainLayoutActivity.class);
        assertEquals("ann.ig", serverUser().get("username").getAsString());
    }

    @Test
    public void playbackOverMobileDataNeedsTheSetting() {
        MainLayoutActivity home = signIn();
        SettingsActivity settings = openSettings(home);
        clickRow(list(settings, R.id.settings_listview), "Use mobile data");
        CellularDataActivity cellular = follow(CellularDataActivity.class);
        Switch use = (Switch) cellular.findViewById(R.id.cellular_data_switch);
        // The setting starts on; one click turns it off in the stored preferences.
        assertTrue(use.isChecked());

        use.performClick();
        assertFalse(SharedPreferencesHelper.getUseCellularDataForPlayback());

        // the test device is on mobile data, as Robolectric's connectivity reports
        openMenuEntryNamed(home, "Live TV");
        // With the setting off, the player asks first; confirming leads to the cellular data
        // screen, where it can be switched back on.
        LivePlayerWithAdsActivity player = follow(LivePlayerWithAdsActivity.class);
        waitUntil("the question", () -> alertShows(player.getString(R.string.player_cellular_text)));
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        follow(CellularDataActivity.class);
    }

    @Test
    public void instructionsAreShownAndSwitchedBackOn() {
        // Instructions are switched off first so the button has something to switch back on.
        SharedPreferencesHelper.putInstructions(false);
        SettingsActivity settings = openSettings(signIn());
        clickRow(list(settings, R.id.settings_listview), "Instructions");
        InstructionActivity instructions = follow(InstructionActivity.class);
        // The first portrait instruction image is identified by the drawable resource it was
        // created from.
        assertEquals(R.drawable.instruction_1_portrait,
                shadowOf(((ImageView) instructions.findViewById(R.id.settings_instructions_imageview)).getDrawable()).getCreatedFromResId());

        clickButton(instructions, "Show instructions again");

        // The confirmation is read from the latest alert without waiting, so the switch and its
        // alert happen before the click returns.
        assertTrue(dialogTexts(alert()).contains(instructions.getString(R.string.successfully_changed_instructions_text)));
        assertTrue(SharedPreferencesHelper.showInstructions());
    }

    @Test
    public void inboxMarksANotificationReadAndLowersTheBadge() {
        SettingsActivity settings = openSettings(signIn());
        ListView entries = list(settings, R.id.settings_listview);
        // Before the inbox is opened, the settings list shows the unread count 3 as one of its row
        // texts.
        assertTrue(rows(entries).toString(), rows(entries).contains("3"));
        clickRow(entries, "Inbox");
        InboxActivity inbox = follow(InboxActivity.class);
        ListView messages = list(inbox, R.id.inbox_listview);
        // The notifications load asynchronously; the test waits until the welcome message sits at
        // position 2, which also fixes the order of the list.
        waitUntil("the notifications", () -> rowOf(messages, "Welcome to StreanOTT") == 2);

        View row = clickRow(messages, "Try Premium");
        // Idling the main looper for a second lets the click's delayed work finish before the
        // message's visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_inbox_message).getVisibility());
        waitUntil("the read mark", () -> SharedPreferencesHelper.getUnreadNotifications() == 2);
        // A view of row 0 built afresh from the adapter must use grey text, the colour of a read
        // notification.
        TextView redrawn = (TextView) messages.getAdapter().getView(0, null, messages).findViewById(R.id.item_inbox_title);
        assertEquals("a read notification is drawn greyed", Color.GRAY, redrawn.getCurrentTextColor());

        // Reopening settings from the inbox must show the unread count lowered from 3 to 2.
        ListView updated = list(openSettings(inbox), R.id.settings_listview);
        assertTrue(rows(updated).toString(), rows(updated).contains("2"));
    }

    @Test
    public void helpListOpensAnAnswer() {
        openMenuEntryNamed(signIn(), "Help");
        HelpActivity help = follow(HelpActivity.class);
        ListView questions = list(help, R.id.help_listview);
        // The screen's visible texts are just the three questions, so every answer starts hidden.
        assertEquals(Arrays.asList("How do I watch live TV?", "How do I record a programme?", "How do I use a voucher?"),
                visibleTexts(help));

        View row = clickRow(questions, "How do I use a voucher?");
        // Idling for a second lets the row's delayed work finish before the answer's visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        TextView answer = (TextView) row.findViewById(R.id.help_answer);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals("When content is locked, tap Access code and enter your voucher.", answer.getText().toString());
    }

    @Test
    public void sharedFrameShowsMenuSearchLogoBannerAndBadge() {
        signIn();
        // After signIn, a bare screen is launched to check the frame by itself: reseller logo,
        // banner, options menu, search and main menu.
        DefaultEmptyActivity screen = launch(new Intent(RuntimeEnvironment.getApplication(), DefaultEmptyActivity.class));

        waitUntil("the reseller logo", () -> resellerLogoShown(screen));
        // The banner container must hold exactly one child view.
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.ads_banner)).getChildCount());

        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        assertEquals(R.drawable.ic_action_dehaze_3, shadowOf(menu.findItem(R.id.action_menu).getIcon()).getCreatedFromResId());
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("harbor", true);
        // Submitting the query in the search action view must start SearchActivity with the query
        // in the searchQuery extra.
        Intent search = nextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("harbor", search.getStringExtra("searchQuery"));

        List<String> entries = menuLabels(openMainMenu(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_menu_fragment).getVisibility());
        assertTrue(entries.toString(), entries.containsAll(Arrays.asList("Home", "Help", "Settings")));
        openMenuEntryNamed(screen, "Help");
        follow(HelpActivity.class);
        // Selecting the action_menu item again must leave the menu fragment GONE.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu));
        assertEquals(View.GONE, screen.findViewById(R.id.main_menu_fragment).getVisibility());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void signInAndRegistrationFormsRefuseBadInput() {
        ((LoginConnectActivity) startApp()).loginWithEmail(null);
        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.login_username, DEMO_USER);
        type(login, R.id.login_password, "");
        login.findViewById(R.id.login_login_btn).performClick();
        // An empty password is caught in the form: the field gets an error and no dialog opens.
        assertNotNull(((EditText) login.findViewById(R.id.login_password)).getError());
        assertNull(ShadowDialog.getLatestDialog());

        login.findViewById(R.id.login_register_btn).performClick();
        // demo2 has 5 characters, under the 6 that VIEWER's comment gives as the rule, so it is
        // refused before the terms step with the invalid-username alert.
        RegisterActivity register = fillRegistration("demo2", "nora@example.com", "");
        register.findViewById(R.id.register_button).performClick();
        assertTrue(alertShows(register.getString(R.string.invalid_value_for_username)));
        alert().dismiss();

        // This username passes the length rule, so the request reaches the server, which refuses
        // it with username_exist_text; the email typed is the demo user's.
        type(register, R.id.register_username, DEMO_USER + "-two");
        type(register, R.id.register_email, "demo@streannott.test");
        type(register, R.id.register_email_retype, "demo@streannott.test");
        register.findViewById(R.id.register_button).performClick();
        register.findViewById(R.id.terms_agree).performClick();
        waitUntil("the refusal", () -> alertShows(register.getString(R.string.username_exist_text)));
        // After the refusal, terms_agree is enabled again for a retry, and no username is stored.
        assertTrue(register.findViewById(R.id.terms_agree).isEnabled());
        assertEquals("nothing is stored for a refused registration", "", SharedPreferencesHelper.getUsername());
    }

    @Test
    public void birthDatePickedOnAnEarlierVisitIsNotKept() {
        clickButton(startApp(), "Register");
        RegisterActivity first = follow(RegisterActivity.class);
        pickBirthDate(first, 1990, 4, 17);
        // Leaving with back and registering again must start with an empty birth date, so the form
        // asks for one.
        first.onBackPressed();

        clickButton(follow(LoginConnectActivity.class), "Register");
        RegisterActivity register = follow(RegisterActivity.class);
        fillAllButTheBirthDate(register, "noraquinn", "nora@example.com", "");
        register.findViewById(R.id.register_button).performClick();
        assertTrue("the birth date is asked for", alertShows(register.getString(R.string.invalid_value_for_birthdate)));
    }

    @Test
    public void couponRepliesStillCreateTheAccount() {
        clickButton(startApp(), "Register");
        // SUMMER2020 gives the coupon-not-active alert, yet the account is still created and signs
        // in, without the premium plan's channel.
        RegisterActivity register = fillRegistration("oldcoupon", "old@example.com", "SUMMER2020");
        register.findViewById(R.id.register_button).performClick();
        register.findViewById(R.id.terms_agree).performClick();
        waitUntil("the reply", () -> alertShows(register.getString(R.string.coupon_is_not_active_text)));
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        follow(LoginActivity.class).findViewById(R.id.login_login_btn).performClick();
        follow(MainLayoutActivity.class);
        assertFalse("no plan without a coupon", channelIds().contains("ch-sport1"));
    }

    @Test
    public void registrationWithTheServerUnreachableCanBeRetried() {
        clickButton(startApp(), "Register");
        RegisterActivity register = fillRegistration("noraquinn", "nora@example.com", "");
        register.findViewById(R.id.register_button).performClick();
        // The server is stopped after the terms part opens but before the agree click, so the
        // creation request fails.
        server.stop();
        register.findViewById(R.id.terms_agree).performClick();

        waitUntil("the failure", () -> alertShows(register.getString(R.string.server_error_try_again)));
        assertTrue(register.findViewById(R.id.terms_agree).isEnabled());

        // server is reassigned to a newly started stub; the retry is the same agree click, and the
        // account then accepts secret77, the password fillAllButTheBirthDate types.
        server = StubServer.start();
        alert().dismiss();
        register.findViewById(R.id.terms_agree).performClick();
        follow(LoginActivity.class);
        assertEquals(200, tokenRequest("noraquinn", "secret77"));
    }

    @Test
    public void profileSaveRefusedByTheServerCanBeCorrected() {
        SettingsActivity settings = openSettings(signIn(VIEWER, VIEWER_PASSWORD));
        clickRow(list(settings, R.id.settings_listview), "My profile");
        ProfileActivity profile = follow(ProfileActivity.class);
        // The polls must be loaded before saving; the returned spinner is not needed.
        pollSpinner(profile, R.id.profile_poll_wrapper);

        // Saving with the demo user's email is refused with server_error_try_again; the save
        // button stays enabled, and a different address then saves.
        type(profile, R.id.register_email, "demo@streannott.test");
        profile.findViewById(R.id.register_button).performClick();
        waitUntil("the refusal", () -> alertShows(profile.getString(R.string.server_error_try_again)));
        alert().dismiss();
        assertTrue(profile.findViewById(R.id.register_button).isEnabled());

        type(profile, R.id.register_email, "vera@example.com");
        profile.findViewById(R.id.register_button).performClick();
        waitUntil("the confirmation", () -> alertShows(profile.getString(R.string.successfully_edited_text)));
        assertEquals("vera@example.com", SharedPreferencesHelper.getUser().getEmails().get(0));
    }

    @Test
    public void refusedTokenOnProfileSaveIsRefreshedAndTheSaveRepeated() {
        SettingsActivity settings = openSettings(signIn(VIEWER, VIEWER_PASSWORD));
        clickRow(list(settings, R.id.settings_listview), "My profile");
        ProfileActivity profile = follow(ProfileActivity.class);
        pollSpinner(profile, R.id.profile_poll_wrapper);
        Token token = SharedPreferencesHelper.getToken();
        // The access value is replaced by expired while the refresh token and expiry are kept, so
        // the save is refused and must succeed after a token refresh.
        SharedPreferencesHelper.putToken(new Token("expired", "bearer", token.getRefreshToken(), 3600, token.getExpires_at()));

        type(profile, R.id.register_city, "Capital City");
        profile.findViewById(R.id.register_button).performClick();

        waitUntil("the confirmation", () -> alertShows(profile.getString(R.string.successfully_edited_text)));
        assertEquals("Capital City", SharedPreferencesHelper.getUser().getCity());
    }

    @Test
    public void passwordChangeRefusesMismatchAndWrongOldPassword() {
        SettingsActivity settings = openSettings(signIn(VIEWER, VIEWER_PASSWORD));
        clickRow(list(settings, R.id.settings_listview), "My profile");
        ProfileActivity profile = follow(ProfileActivity.class);
        profile.findViewById(R.id.register_password).performClick();
        AlertDialog change = alert();
        type(change, R.id.change_password_old, "not-mine");
        type(change, R.id.change_password_new, "newSecret9");
        type(change, R.id.change_password_new_again, "newSecret8");
        // Mismatched new passwords are caught inside the dialog, where the new-password field gets
        // an error.
        press(change, DialogInterface.BUTTON_POSITIVE);
        assertNotNull(((EditText) change.findViewById(R.id.change_password_new)).getError());

        type(change, R.id.change_password_new_again, "newSecret9");
        press(change, DialogInterface.BUTTON_POSITIVE);
        // With matching new passwords, the wrong old password reaches the server and is refused;
        // the stored password stays VIEWER_PASSWORD.
        waitUntil("the refusal", () -> alertShows(profile.getString(R.string.invalid_old_password_text)));
        assertEquals(VIEWER_PASSWORD, SharedPreferencesHelper.getPassword());
    }

    @Test
    public void linkingNeedsAnEarlierSignInAndUnlinkingAnUnlinkedAccountIsRefused() {
        SettingsActivity settings = openSettings(signIn());
        clickRow(list(settings, R.id.settings_listview), "Linked accounts");
        LinkAccountActivity link = follow(LinkAccountActivity.class);
        ListView accounts = list(link, R.id.link_account_listview);

        clickRow(accounts, "Twitter");
        // Without a Twitter sign-in earlier in the session, linking Twitter shows the
        // not-signed-in alert at once.
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(alertShows(link.getString(R.string.link_account_not_signed_in, "Twitter")));
        alert().dismiss();

        clickRow(accounts, "Amazon");
        // Unlinking Amazon, which was never linked for the demo user, is refused by the server,
        // and the stub holds no links for that user.
        press(alert(), DialogInterface.BUTTON_NEGATIVE);
        waitUntil("the refusal", () -> alertShows(link.getString(R.string.server_error_try_again)));
        assertEquals(0, links(DEMO_USER).size());
    }

    @Test
    public void forgotPasswordLeftBeforeTheReplyShowsNothingMore() {
        ((LoginConnectActivity) startApp()).loginWithEmail(null);
        follow(LoginActivity.class).findViewById(R.id.login_forgot_password).performClick();
        ForgotPasswordActivity forgot = follow(ForgotPasswordActivity.class);
        type(forgot, R.id.forgot_password_email, "demo@streannott.test");
        clickButton(forgot, "Reset password");
        AlertDialog confirm = alert();
        // The confirm button is clicked without idling the main looper, and back then leaves the
        // screen before the reply is handled.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        forgot.onBackPressed();
        assertTrue(forgot.isFinishing());

        // The arriving mail shows that the request was sent; the test then waits another second of
        // wall-clock time so the reply can be handled.
        waitUntil("the mail", () -> stubGet("stub/mails?to=demo@streannott.test").getAsJsonArray().size() == 1);
        long answered = System.currentTimeMillis() + 1000;
        waitUntil("the reply", () -> System.currentTimeMillis() > answered);
        // The latest dialog is still the confirmation, so the finished screen showed no alert for
        // the reply.
        assertSame(confirm, ShadowDialog.getLatestDialog());
    }

    @Test
    public void forgotPasswordForAnUnknownEmailIsRefused() {
        ((LoginConnectActivity) startApp()).loginWithEmail(null);
        follow(LoginActivity.class).findViewById(R.id.login_forgot_password).performClick();
        ForgotPasswordActivity forgot = follow(ForgotPasswordActivity.class);
        type(forgot, R.id.forgot_password_email, "nobody@example.com");
        clickButton(forgot, "Reset password");
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        waitUntil("the refusal", () -> alertShows(forgot.getString(R.string.invalid_email_address_text)));
        assertEquals(0, stubGet("stub/mails?to=nobody@example.com").getAsJsonArray().size());
    }

    // ------------------------------------------------------------------ helpers

    /** Fills the registration form of the register screen the app opened, with a birth date and the polls. */
    private RegisterActivity fillRegistration(String username, String email, String coupon) {
        // follow is called here, so the caller must have just opened the register screen.
        RegisterActivity register = follow(RegisterActivity.class);
        fillAllButTheBirthDate(register, username, email, coupon);
        pickBirthDate(register, 1990, 4, 17);
        return register;
    }

    /**
     * Fills every field with fixed values (Nora Quinn, password secret77), answers the first poll
     * with position 2 and types the coupon.
     */
    private static void fillAllButTheBirthDate(RegisterActivity register, String username, String email, String coupon) {
        type(register, R.id.register_firstname, "Nora");
        type(register, R.id.register_lastname, "Quinn");
        type(register, R.id.register_username, username);
        type(register, R.id.register_password, "secret77");
        type(register, R.id.register_email, email);
        type(register, R.id.register_email_retype, email);
        pollSpinner(register, R.id.register_poll_wrapper).setSelection(2);
        // The coupon field has no id of its own; it is the first EditText inside the poll wrapper.
        findAll(register.findViewById(R.id.register_poll_wrapper), EditText.class).get(0).setText(coupon);
    }

    /** Opens the date dialog through the birth-date field and picks the date. */
    private static void pickBirthDate(Activity screen, int year, int month, int day) {
        screen.findViewById(R.id.register_birth_date).performClick();
        AlertDialog dialog = alert();
        ((DatePicker) dialog.findViewById(R.id.register_birth_date_picker)).updateDate(year, month, day);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static Spinner pollSpinner(Activity screen, int wrapper) {
        // Polls are added to the wrapper asynchronously, so the first spinner is taken only after
        // at least one has appeared.
        waitUntil("the polls", () -> !findAll(screen.findViewById(wrapper), Spinner.class).isEmpty());
        return findAll(screen.findViewById(wrapper), Spinner.class).get(0);
    }

    /**
     * Ids of the channels in the stored user services, used to check whether a coupon's plan was
     * applied.
     */
    private static List<String> channelIds() {
        List<String> ids = new ArrayList<>();
        for (ChannelDTO channel : SharedPreferencesHelper.getUserServicesDTO().getChannels()) {
            ids.add(channel.getId());
        }
        return ids;
    }

    private JsonObject links(String username) {
        // The stub's record of the social accounts linked to the user, as a JSON object keyed by
        // service name such as instagram.
        return stubGet("stub/links/" + username).getAsJsonObject();
    }

    /** GET on the stub server's own test endpoints (what the server stored or "sent"). */
    private JsonElement stubGet(String path) {
        return getJson(path, null);
    }

    /** The HTTP status of the server's answer to a sign-in (OAuth password grant) with these credentials. */
    private int tokenRequest(String username, String password) {
        // Only the status is returned and the body is dropped; the tests expect 200 when the
        // credentials are accepted and 401 when they are refused.
        return call("POST", "oauth/token", null, "grant_type=password&username=" + username + "&password=" + password).status;
    }

    /** Calls the JS bridge the way the WebView does: from its own thread; then lets the main looper run. */
    private static void fromTheWebPage(Runnable call) throws InterruptedException {
        // Joining the thread before idling makes sure anything the call posted to the main thread
        // is queued before the looper runs it.
        Thread bridge = new Thread(call, "JavaBridge");
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static float weight(Activity screen, int id) {
        // Casts to LinearLayout.LayoutParams, so the view must be a child of a LinearLayout.
        return ((LinearLayout.LayoutParams) screen.findViewById(id).getLayoutParams()).weight;
    }

    private static SettingsActivity openSettings(Activity screen) {
        // Settings is reached through the main menu entry of any screen, then followed.
        openMenuEntryNamed(screen, "Settings");
        return follow(SettingsActivity.class);
    }

    private static ListView list(Activity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    /** Taps the list row that shows the given text; returns the row's view. */
    private static View clickRow(ListView list, String text) {
        // Waits until a row shows the text, then clicks it at its real position and id.
        waitUntil("the row " + text, () -> rowOf(list, text) >= 0);
        int position = rowOf(list, text);
        // getChildAt takes an index among the children on screen, so the first visible position is
        // subtracted; row 5 with first visible 3 is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            // A row off screen has no child view, so one built from the adapter is clicked instead
            // and returned to the caller.
            row = list.getAdapter().getView(position, null, list);
        }
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return row;
    }

    /**
     * Gives the first position whose freshly built view shows the text, or -1 when no adapter is
     * set or no row matches, so it always reflects the adapter's current data.
     */
    private static int rowOf(ListView list, String text) {
        if (list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (visibleTexts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Collects the texts of every adapter row, not just the ones on screen; the list must already
     * have an adapter.
     */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /**
     * Sets the text directly, so no key events or editor actions are sent.
     */
    private static EditText type(Dialog dialog, int id, String text) {
        EditText field = (EditText) dialog.findViewById(id);
        field.setText(text);
        return field;
    }

    private static boolean alertShows(String text) {
        // Only the latest dialog is checked, and it must be a showing AlertDialog; a later dialog
        // of another kind hides an earlier alert from this check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() && dialogTexts(dialog).contains(text);
    }

    /** Taps a button of the alert and lets the app handle it. */
    private static void press(AlertDialog dialog, int which) {
        // Idling after the click runs the work the button's handler posted to the main thread
        // before the test goes on.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The action bar shows the reseller's logo, which the screen has Picasso load at 100 px high. */
    private static boolean resellerLogoShown(Activity screen) {
        // Scans every ImageView in the action bar; an image of any other height, or one that is
        // not a bitmap, does not count as the logo.
        for (ImageView image : findAll(screen.findViewById(android.support.v7.appcompat.R.id.action_bar), ImageView.class)) {
            if (image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == 100) {
                return true;
            }
        }
        return false;
    }
}
