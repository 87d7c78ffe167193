/*
 * Drives the app's selfie-ad feature through its screens under Robolectric and checks each result
 * on the screen, in stored preferences and on the stub server. The terms dialog, recording a take,
 * playing it back, deleting it, uploading it, the ad library, cash-out, the cash-out history and
 * the PayPal e-mail each have a test. Most tests sign in, open the feature from the home menu with
 * permissions granted, and act there. RecordingMediaRecorderShadow stands in for the recorder, so
 * every take holds its TAKE bytes and uploads can be compared byte for byte. Uploads do not run by
 * themselves: runUploadService builds the service from the intent the app started, and the test
 * destroys it in a finally block. restartServer replaces the stub server so the session is no
 * longer known and the refusal paths can be reached.
 */
package com.garrilin.streannott;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.SelfieAdCreateActivity;
import com.garrilin.streannott.activity.SelfieAdsAllActivity;
import com.garrilin.streannott.activity.SelfieAdsCashOutActivity;
import com.garrilin.streannott.activity.SelfieAdsSettingsActivity;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.domain.user.SelfieAdDTO;
import com.garrilin.streannott.elements.CameraPreview;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.gotev.uploadservice.UploadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * E: selfie ads. The terms, a take recorded with the camera (the recorder writes the take as the
 * device's does), its review, upload through the upload service, the ad library, cash-out, its
 * history and the PayPal e-mail, each checked on screen and on the stub server.
 */
@Config(shadows = RecordingMediaRecorderShadow.class)
public class SelfieAdsJobsTest extends AppTestCase {

    /**
     * A separate account that the terms tests register, so they do not start as the account that
     * signIn() uses.
     */
    private static final String NEW_USER = "selfie.starter";
    private static final String NEW_PASSWORD = "starter123";

    /**
     * Accepting the terms is stored for the user and on the server, and a later visit does not ask
     * again.
     */
    @Test
    public void acceptingTheTermsIsStoredForTheUserAndOnTheServer() {
        registerOnServer(NEW_USER, NEW_PASSWORD);
        // For this freshly registered account, entering the feature shows the terms dialog at
        // once.
        SelfieAdCreateActivity create = openSelfieAds(signIn(NEW_USER, NEW_PASSWORD));

        AlertDialog terms = latestAlert();
        assertTrue(terms.isShowing());
        assertTrue(dialogTexts(terms).toString(), dialogTexts(terms).contains("Terms and conditions"));
        // the link shows the reseller's terms
        forgetStartedScreens();
        // The link is a ClickableSpan inside the dialog text that starts with this phrase; calling
        // its onClick stands in for tapping it.
        TextView text = findFirst(terms.getWindow().getDecorView(), TextView.class, "To record selfie ads");
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        Intent web = nextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web screen gets the reseller's terms URL as its "intentWebURL" extra.
        assertEquals(SharedPreferencesHelper.getFullReseller().getTermsOfUseURL(), web.getStringExtra("intentWebURL"));
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The acceptance is stored after the server replies, hence the wait on the local user.
        waitUntil("the acceptance to be stored", () -> SharedPreferencesHelper.getUser().isAcceptedSelfieAdsTerms());
        assertTrue(serverUser().get("acceptedSelfieAdsTerms").getAsBoolean());
        // Accepting keeps the create screen open.
        assertFalse(create.isFinishing());
        // the next visit asks no more
        create.finish();
        // Drops the recorded dialogs so termsAsked sees only those of the new visit.
        ShadowDialog.reset();
        openSelfieAds(startAppAtHome());
        assertFalse(termsAsked());
    }

    /**
     * Recording with a brand, a name and a place chosen writes a take file and shows its review.
     */
    @Test
    public void recordingATakeForABrandOpensItsReview() {
        SelfieAdCreateActivity create = openSelfieAds(signIn());
        // A CameraPreview sits as the first child of the preview container.
        assertTrue(((ViewGroup) create.findViewById(R.id.camera_preview)).getChildAt(0) instanceof CameraPreview);
        chooseBrandNameAndPlace(create, "Ann", "Lakeside");

        File take = recordTake(create);

        // Takes are written to a selfieAds folder, named "AD_", eight digits, "_", six digits and
        // ".mp4".
        assertEquals("selfieAds", take.getParentFile().getName());
        assertTrue(take.getName(), take.getName().matches("AD_\\d{8}_\\d{6}\\.mp4"));
        // The file holds exactly the bytes the recorder shadow writes.
        assertEquals(RecordingMediaRecorderShadow.TAKE.length, take.length());
        List<String> texts = visibleTexts(create);
        assertTrue(texts.toString(), texts.containsAll(listOf("Ann", "Lakeside", "Play", "Upload", "Delete")));
        // During review, the cash-out text and the duration label "10''" are not on screen.
        assertFalse(texts.toString(), texts.contains("Cash out") || texts.contains("10''"));
    }

    @Test
    public void theTakeCanBeReplayedAndDeleted() {
        SelfieAdCreateActivity create = openSelfieAds(signIn());
        chooseBrandNameAndPlace(create, "Ann", "Lakeside");
        File take = recordTake(create);
        View reviewButtons = create.findViewById(R.id.selfie_watch_video_complete_wrapper_buttons);
        // The shadow records what the VideoView was asked to play and in what state.
        ShadowVideoView player = shadowOf((VideoView) create.findViewById(R.id.selfie_watch_video_player));

        clickButton(create, "Play");
        // Play starts the player and hides the review buttons while the take plays.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(View.GONE, reviewButtons.getVisibility());
        // Calling the completion listener stands in for the end of playback and brings the review
        // buttons back.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(take.getPath(), player.getVideoPath());
        assertEquals(View.VISIBLE, reviewButtons.getVisibility());

        clickButton(create, "Delete");
        // Delete asks for confirmation first; the positive button confirms it.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertFalse(take.exists());
        // After the delete, the review is hidden and the record button and brand list are back.
        assertEquals(View.GONE, create.findViewById(R.id.selfie_watch_video_wrappper).getVisibility());
        assertTrue(create.findViewById(R.id.selfie_record_button).isShown());
        assertTrue(create.findViewById(R.id.selfie_brands_recycler_view).isShown());
    }

    @Test
    public void aTakeDeletedAfterTheScreenWasPausedAndResumedGivesTheCameraBack() {
        SelfieAdCreateActivity create = openSelfieAds(signIn());
        chooseBrandNameAndPlace(create, "Ann", "Lakeside");
        File take = recordTake(create);

        // the user leaves the review for a moment (a call, another app) and comes back
        getInstrumentation().callActivityOnPause(create);
        // The pause and resume happen while the take is under review, before Delete.
        getInstrumentation().callActivityOnResume(create);
        clickButton(create, "Delete");
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Even after the pause and resume, the take is removed and recording can start again.
        assertFalse(take.exists());
        assertTrue(create.findViewById(R.id.selfie_record_button).isShown());
        assertTrue(create.findViewById(R.id.selfie_brands_recycler_view).isShown());
    }

    @Test
    public void anUploadedTakeIsListedInMyAds() {
        SelfieAdCreateActivity create = openSelfieAds(signIn());
        chooseBrandNameAndPlace(create, "Ann", "Lakeside");
        File take = recordTake(create);
        // Clears earlier started screens, so follow finds the library that the upload opens.
        forgetStartedScreens();

        clickButton(create, "Upload");
        // Upload asks for confirmation first; the upload service is then only started, not yet
        // run.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServiceController<UploadService> upload = runUploadService();
        try {
            // Once the upload completes, the app opens the ad library and shows a toast.
            SelfieAdsAllActivity all = follow(SelfieAdsAllActivity.class);
            assertEquals("Your selfie ad was uploaded.", ShadowToast.getTextOfLatestToast());

            GridView grid = (GridView) all.findViewById(R.id.selfie_ads_gridview);
            // Three ads: the two the stub server holds for the demo account plus the new one.
            waitUntil("my ads", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
            // The new ad comes first in the adapter, with the name, place and brand chosen before
            // recording.
            SelfieAdDTO newest = (SelfieAdDTO) grid.getAdapter().getItem(0);
            assertEquals("Ann", newest.getName());
            assertEquals("Lakeside", newest.getLocation());
            assertEquals("brand-sunny", newest.getBrand().getId());
            assertTrue(visibleTexts(all).containsAll(listOf("Ann", "Lakeside")));
            JsonObject onServer = serverGet("services/user/selfie-ads").getAsJsonArray().get(0).getAsJsonObject();
            assertEquals("Ann", onServer.get("name").getAsString());
            // The stub's list also puts the new ad first, and the file at its URL is byte-for-byte
            // the recorded take.
            assertArrayEquals(RecordingMediaRecorderShadow.TAKE, httpGet(onServer.get("url").getAsString(), null));
            // the service removes the sent take and the screen is ready for the next one
            assertFalse(take.exists());
            assertTrue(create.findViewById(R.id.selfie_record_button).isShown());
        } finally {
            // Destroyed in finally so the service does not outlive a failing test.
            upload.destroy();
        }
    }

    /**
     * A cash-out of part of the balance is sent and the server lowers the balance by that amount.
     */
    @Test
    public void cashingOutLowersTheBalanceOnTheServer() {
        SelfieAdCreateActivity create = openSelfieAds(signIn());
        // The demo account starts with a balance of 25.5 on the stub server.
        assertTrue(visibleTexts(create).contains("Balance ($25.5)"));

        AlertDialog cashOut = openCashOut(create);
        assertTrue(dialogTexts(cashOut).toString(), dialogTexts(cashOut).contains("Your current balance is $25.5 . Enter the amount you want to cash out."));
        // The amount field starts filled with the whole balance.
        assertEquals("25.5", cashOutAmount(cashOut).getText().toString());
        cashOutAmount(cashOut).setText("10");
        cashOut.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil("the request", () -> "Request sent.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cashOut.isShowing());
        // 25.5 minus 10 leaves 15.5 on the server.
        assertEquals(15.5, serverUser().get("balance").getAsDouble(), 1e-9);
        // The stored user catches up after the reply, hence the wait.
        waitUntil("the stored balance", () -> SharedPreferencesHelper.getUser().getBalance() == 15.5);
    }

    @Test
    public void myAdsAreListedAndADeletedOneIsGone() {
        SelfieAdCreateActivity create = openSelfieAds(signIn());
        forgetStartedScreens();
        // The library button opens the list of the user's own ads.
        create.findViewById(R.id.selfie_library_button).performClick();
        SelfieAdsAllActivity all = follow(SelfieAdsAllActivity.class);
        GridView grid = (GridView) all.findViewById(R.id.selfie_ads_gridview);
        // The grid shows the two ads the stub server starts with.
        waitUntil("my ads", () -> grid.getAdapter() != null && grid.getChildCount() == 2);
        assertTrue(visibleTexts(all).containsAll(listOf("Morning juice", "Springfield", "Park ride", "City Park")));

        // Calls the long-click listener directly, which stands in for a long press on the first
        // ad.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        AlertDialog sure = latestAlert();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The wait covers both the adapter shrinking to one ad and the confirmation dialog
        // closing.
        waitUntil("the ad to go", () -> grid.getAdapter().getCount() == 1 && !sure.isShowing());
        assertFalse(visibleTexts(all).contains("Morning juice"));
        assertTrue(visibleTexts(all).contains("Park ride"));
        JsonArray onServer = serverGet("services/user/selfie-ads").getAsJsonArray();
        assertEquals(1, onServer.size());
        // Only the second stub ad remains on the server.
        assertEquals("sa-demo-2", onServer.get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void theCashOutHistoryListsTheNewRequestFirst() {
        SelfieAdCreateActivity create = openSelfieAds(signIn());
        AlertDialog cashOut = openCashOut(create);
        cashOutAmount(cashOut).setText("12.5");
        cashOut.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close makes sure the request was handled before the history is
        // read.
        waitUntil("the request", () -> !cashOut.isShowing());

        SelfieAdsSettingsActivity settings = openAccount(create);
        ListView options = (ListView) settings.findViewById(R.id.selfie_settings_options);
        // The first settings option opens the cash-out history.
        options.performItemClick(options.getChildAt(0), 0, 0);
        SelfieAdsCashOutActivity history = follow(SelfieAdsCashOutActivity.class);
        ListView list = (ListView) history.findViewById(R.id.cash_out_history_list_view);
        // Three rows: the request just made and the two the stub server already had.
        waitUntil("the history", () -> list.getChildCount() == 3);

        List<String> amounts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            amounts.add(((TextView) list.getChildAt(i).findViewById(R.id.selfie_ads_cash_out_amount)).getText().toString());
        }
        // Newest first, each amount with a dollar sign and two decimals, so 12.5 shows as
        // "$12.50".
        assertEquals(listOf("$12.50", "$5.00", "$10.00"), amounts);
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        TextView newestDate = (TextView) list.getChildAt(0).findViewById(R.id.selfie_ads_cash_out_date);
        // The new request's date starts with today's date as year-month-day.
        assertTrue(newestDate.getText().toString(), newestDate.getText().toString().startsWith(today));

        clickButton(history, "Back");
        // The Back button closes the history screen.
        assertTrue(history.isFinishing());
    }

    @Test
    public void thePayPalEmailIsStoredOnTheServer() {
        SelfieAdCreateActivity create = openSelfieAds(signIn());
        SelfieAdsSettingsActivity settings = openAccount(create);
        EditText email = (EditText) settings.findViewById(R.id.selfie_settings_email);
        // The settings field starts with the PayPal address the stub server holds for the demo
        // account.
        assertEquals("demo.payouts@streannott.test", email.getText().toString());

        email.setText("ann.payouts@example.com");
        clickButton(settings, "Save");

        waitUntil("the answer", () -> "Saved successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ann.payouts@example.com", serverUser().get("paypalEmail").getAsString());
        // the next visit shows the new address
        waitUntil("the stored user", () -> "ann.payouts@example.com".equals(SharedPreferencesHelper.getUser().getPaypalEmail()));
        // Closing and reopening the settings shows that the field is filled from the stored user,
        // not from the closed screen.
        settings.finish();
        SelfieAdsSettingsActivity again = openAccount(create);
        assertEquals("ann.payouts@example.com", ((EditText) again.findViewById(R.id.selfie_settings_email)).getText().toString());
    }

    @Test
    public void refusingTheTermsLeavesTheScreenAndAsksAgainNextTime() {
        registerOnServer(NEW_USER, NEW_PASSWORD);
        SelfieAdCreateActivity create = openSelfieAds(signIn(NEW_USER, NEW_PASSWORD));

        // The negative button refuses the terms.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        waitUntil("the screen to close", create::isFinishing);
        assertFalse(SharedPreferencesHelper.getUser().isAcceptedSelfieAdsTerms());
        // Neither the stored user nor the server records an acceptance.
        assertFalse(serverUser().get("acceptedSelfieAdsTerms").getAsBoolean());
        ShadowDialog.reset();
        openSelfieAds(startAppAtHome());
        assertTrue(termsAsked());
    }

    @Test
    public void recordingNeedsABrandANameAndAPlace() {
        SelfieAdCreateActivity create = openSelfieAds(signIn());
        // The countdown shows only when recording really starts, so GONE means nothing was
        // recorded.
        View countdown = create.findViewById(R.id.selfie_start_recording_countdown);

        // With no brand, name or place, pressing record opens questions instead of counting down.
        create.findViewById(R.id.selfie_record_button).performClick();
        List<String> asked = new ArrayList<>();
        // Several questions can be open at once, so the texts of every alert dialog still showing
        // are collected.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog) {
                asked.addAll(dialogTexts(d));
            }
        }
        assertTrue(asked.toString(), asked.containsAll(listOf("Choose a brand", "Your name", "Your location")));
        assertEquals(View.GONE, countdown.getVisibility());

        // a blank name is refused and the question stays
        create.findViewById(R.id.selfie_name_textview).performClick();
        AlertDialog name = latestAlert();
        ((EditText) name.findViewById(R.id.alert_email_edittext)).setText("  ");
        // A name of spaces only is refused with a toast and the question stays open.
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(name.isShowing());
        assertEquals("This field is required", ShadowToast.getTextOfLatestToast());
        // Dismissed by hand, so the next question opened by chooseBrandNameAndPlace is the latest
        // dialog.
        name.dismiss();

        // tapping the chosen brand's logo clears the choice
        chooseBrandNameAndPlace(create, "Ann", "Lakeside");
        // The chosen brand's logo clears the choice when tapped.
        create.findViewById(R.id.selfie_choosen_brand).performClick();
        // Drops the recorded dialogs so latestAlert finds only the question asked next.
        ShadowDialog.reset();
        create.findViewById(R.id.selfie_record_button).performClick();
        // With the brand cleared, pressing record asks for a brand again and the brand list is
        // shown.
        assertTrue(dialogTexts(latestAlert()).contains("Choose a brand"));
        assertEquals(View.GONE, countdown.getVisibility());
        assertTrue(create.findViewById(R.id.selfie_brands_recycler_view).isShown());
    }

    /**
     * Cash-out amounts the app refuses, one it accepts, and the check against the balance that
     * remains.
     */
    @Test
    public void cashOutAmountsAreCheckedByTheAppAndTheServer() {
        SelfieAdCreateActivity create = openSelfieAds(signIn());

        // 30 is more than the balance of 25.5; the app answers "Invalid amount.".
        assertEquals("Invalid amount.", cashOut(create, "30"));
        assertEquals("Invalid amount.", cashOut(create, "ten"));
        assertEquals("Enter an amount.", cashOut(create, ""));
        // Still the two requests the stub started with, so none of these refusals was sent.
        assertEquals(2, serverGet("services/user/cashout-requests").getAsJsonArray().size());
        // nothing to pay out: the app refuses
        assertEquals("Invalid amount.", cashOut(create, "0.0"));
        // The 0.0 refusal leaves the balance at 25.5.
        assertEquals(25.5, serverUser().get("balance").getAsDouble(), 1e-9);

        // a one-digit amount is an amount
        assertEquals("Request sent.", cashOut(create, "5"));
        // 25.5 minus 5 leaves 20.5.
        assertEquals(20.5, serverUser().get("balance").getAsDouble(), 1e-9);
        // the next request is checked against the balance that is left
        waitUntil("the stored balance", () -> SharedPreferencesHelper.getUser().getBalance() == 20.5);
        // The dialog now offers the new balance as its default amount.
        assertEquals("20.5", cashOutAmount(openCashOut(create)).getText().toString());
        // The old balance of 25.5 is now more than the 20.5 left.
        assertEquals("Invalid amount.", cashOut(create, "25.5"));
        // Three requests: the two from the stub plus the 5, since the refused amounts never
        // reached the server.
        assertEquals(3, serverGet("services/user/cashout-requests").getAsJsonArray().size());
    }

    /**
     * A malformed PayPal address is refused by the app, and a server refusal is reported as an
     * error instead of being stored.
     */
    @Test
    public void payPalEmailIsCheckedAndARefusalIsNotReportedAsSaved() {
        SelfieAdCreateActivity create = openSelfieAds(signIn());
        SelfieAdsSettingsActivity settings = openAccount(create);
        EditText email = (EditText) settings.findViewById(R.id.selfie_settings_email);

        // An address without "@" is refused with a toast naming it, and the server keeps the old
        // address.
        email.setText("ann.example.com");
        clickButton(settings, "Save");
        assertEquals("ann.example.com is not a valid e-mail address", ShadowToast.getTextOfLatestToast());
        assertEquals("demo.payouts@streannott.test", serverUser().get("paypalEmail").getAsString());

        // the server no longer knows this session
        restartServer();
        // Resets the toasts so the wait below sees only the answer to this save.
        ShadowToast.reset();
        email.setText("ann.payouts@example.com");
        clickButton(settings, "Save");
        waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Server error", ShadowToast.getTextOfLatestToast());
        // After the server error the stored user keeps the old address.
        assertEquals("demo.payouts@streannott.test", SharedPreferencesHelper.getUser().getPaypalEmail());
    }

    /**
     * An upload the server refuses gives the screen back and keeps the take for another try.
     */
    @Test
    public void aRefusedUploadFreesTheScreenAndKeepsTheTake() {
        SelfieAdCreateActivity create = openSelfieAds(signIn());
        chooseBrandNameAndPlace(create, "Ann", "Lakeside");
        File take = recordTake(create);
        View uploading = create.findViewById(R.id.selfie_uploading_text_wrapper);

        // the server no longer knows this session
        restartServer();
        clickButton(create, "Upload");
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The uploading notice shows as soon as the upload is confirmed, before the service runs.
        assertTrue(uploading.isShown());
        ServiceController<UploadService> upload = runUploadService();
        try {
            waitUntil("the refusal", () -> !uploading.isShown());
            assertEquals("Server error", ShadowToast.getTextOfLatestToast());
            // The take file is kept and the review buttons return.
            assertTrue(take.exists());
            assertTrue(create.findViewById(R.id.selfie_watch_video_complete_wrapper_buttons).isShown());
        } finally {
            upload.destroy();
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the selfie-ad screen from the home screen's main menu, with the camera allowed. */
    private static SelfieAdCreateActivity openSelfieAds(MainLayoutActivity home) {
        // The camera, audio and storage permissions are granted up front so the screen can show
        // the camera without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clears earlier started screens so follow finds the selfie-ad screen.
        forgetStartedScreens();
        openMenuEntryTagged(home, "selfieAds");
        return follow(SelfieAdCreateActivity.class);
    }

    private static MainLayoutActivity startAppAtHome() {
        // For callers that expect the app to open at its home screen; the cast fails if it starts
        // elsewhere.
        return (MainLayoutActivity) startApp();
    }

    /** The Account button opens the selfie-ads settings. */
    private static SelfieAdsSettingsActivity openAccount(SelfieAdCreateActivity create) {
        // Clears earlier started screens so follow finds the settings screen.
        forgetStartedScreens();
        clickButton(create, "Account");
        return follow(SelfieAdsSettingsActivity.class);
    }

    private static AlertDialog openCashOut(SelfieAdCreateActivity create) {
        // The cash-out button opens the amount dialog, which becomes the latest dialog.
        create.findViewById(R.id.selfie_ads_cash_out_button).performClick();
        return latestAlert();
    }

    /** Asks to cash out the amount and returns what the app answers. */
    private static String cashOut(SelfieAdCreateActivity create, String amount) {
        // Clears the toasts so the answer read below belongs to this amount.
        ShadowToast.reset();
        AlertDialog dialog = openCashOut(create);
        cashOutAmount(dialog).setText(amount);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Every answer, whether a refusal or "Request sent.", arrives as a toast, so waiting for
        // any toast covers them all.
        waitUntil("the answer to " + amount, () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static EditText cashOutAmount(AlertDialog cashOut) {
        // The amount is the first EditText found under the dialog's window.
        return findFirst(cashOut.getWindow().getDecorView(), EditText.class);
    }

    /** Picks the first brand (Sunny Juice: 10, 15 or 30 seconds) and types the name and the place. */
    private static void chooseBrandNameAndPlace(SelfieAdCreateActivity create, String name, String place) {
        RecyclerView brands = (RecyclerView) create.findViewById(R.id.selfie_brands_recycler_view);
        // The stub server offers two brands; the wait covers them not being loaded yet.
        waitUntil("the brands", () -> brands.getChildCount() == 2);
        // Tapping the first brand's image chooses that brand.
        brands.getChildAt(0).findViewById(R.id.item_brand_imageview).performClick();
        enterText(create.findViewById(R.id.selfie_name_textview), name);
        enterText(create.findViewById(R.id.selfie_location_textview), place);
    }

    /**
     * Taps the field to open its question dialog, types into it and confirms with the positive
     * button.
     */
    private static void enterText(View field, String text) {
        field.performClick();
        AlertDialog ask = latestAlert();
        ((EditText) ask.findViewById(R.id.alert_email_edittext)).setText(text);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Presses record: after the 3-2-1 countdown the take runs for the brand's first duration (10
     * seconds, preselected) and stops by itself. Returns the recorded file the review plays.
     */
    private static File recordTake(SelfieAdCreateActivity create) {
        create.findViewById(R.id.selfie_record_button).performClick();
        View review = create.findViewById(R.id.selfie_watch_video_complete_wrapper_buttons);
        // Waits through the countdown and the timed take until the review buttons show.
        waitUntil("the take and its review", review::isShown);
        // The take's path is read from what the review player was asked to play.
        String path = shadowOf((VideoView) create.findViewById(R.id.selfie_watch_video_player)).getVideoPath();
        File take = new File(path);
        assertTrue(path, take.isFile());
        return take;
    }

    /** Runs the upload service the app started, as the system would. */
    private static ServiceController<UploadService> runUploadService() {
        Intent started;
        do {
            // The app may have started other services first, so the queue is read until the upload
            // service turns up; an empty queue fails the assertion.
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("the upload service was not started", started);
        } while (!UploadService.class.getName().equals(started.getComponent().getClassName()));
        // Builds the service from the app's own intent and runs create and then startCommand
        // (flags 0, start id 1), the order in which the system would.
        return Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
    }

    private void restartServer() {
        // A new stub server does not know the signed-in session, so the app's next calls are
        // refused, which the refusal tests rely on.
        server.stop();
        server = StubServer.start();
    }

    private static boolean termsAsked() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, so terms asked and then answered earlier do not
            // match.
            if (dialog.isShowing() && dialogTexts(dialog).contains("Terms and conditions")) {
                return true;
            }
        }
        return false;
    }

    private static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails with the dialog's own description if the latest dialog is missing or is not an
        // AlertDialog.
        assertTrue(String.valueOf(dialog), dialog instanceof AlertDialog);
        return (AlertDialog) dialog;
    }

    private static <T extends View> T findFirst(View root, Class<T> type) {
        // Fails with the type's name when the tree under root holds no view of that type.
        List<T> found = findAll(root, type);
        assertFalse("no " + type.getSimpleName(), found.isEmpty());
        return found.get(0);
    }

    private static <T extends TextView> T findFirst(View root, Class<T> type, String textStart) {
        for (T view : findAll(root, type)) {
            // The match is on the start of the text, so long texts can be found by their first
            // words.
            if (view.getText().toString().startsWith(textStart)) {
                return view;
            }
        }
        throw new AssertionError("no text " + textStart);
    }

    @SafeVarargs
    private static <T> List<T> listOf(T... items) {
        // Arrays.asList gives a fixed-size list, enough for the equals and containsAll checks
        // here.
        return java.util.Arrays.asList(items);
    }
}
