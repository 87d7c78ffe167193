/*
 * Robolectric tests that sign in, open a screen from the home menu and act on it as a user would:
 * shop plans, saved payment cards, subscriptions, event tickets, my tickets with the wallet
 * download, door control and the code scanner. Each test checks what the screen shows, then checks
 * what the test server recorded through its JSON endpoints (serverGet, usually via the private
 * counting helpers at the end). The tests rely on shared Robolectric state: the latest dialog, the
 * latest toast and the queue of started activities. So the order of clicks, waits and reads
 * matters. The scan helper plays the part of the zxing scanner app. followLink resolves an app
 * link to the screen that handles it.
 */
package com.garrilin.streannott;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.garrilin.streannott.activity.EventDetailsActivity;
import com.garrilin.streannott.activity.EventsActivity;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.MyTicketDetailsActivity;
import com.garrilin.streannott.activity.MyTicketsActivity;
import com.garrilin.streannott.activity.PaymentInformationActivity;
import com.garrilin.streannott.activity.ProfileActivity;
import com.garrilin.streannott.activity.ProfileServicesActivity;
import com.garrilin.streannott.activity.ScanTicketsActivity;
import com.garrilin.streannott.activity.ScannerActivity;
import com.garrilin.streannott.activity.SettingsActivity;
import com.garrilin.streannott.activity.ShopActivity;
import com.garrilin.streannott.activity.TicketDetailsActivity;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.domain.reseller.AppSetting;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shop, payment cards, subscriptions, events and ticket purchase, my tickets, door control
 * and the code scanner, each reached from the home screen's menu as a user does.
 */
public class ShopAndEventsJobsTest extends AppTestCase {

    /**
     * Intent action the screens use to launch the scanner. scan() skips started-for-result intents
     * with other actions until it reaches one with this action, and builds its reply intent with
     * the same action.
     */
    private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";

    /** The user has allowed location before, so the home screen asks nothing. */
    @Before
    public void allowLocation() {
        // Granted on the application's shadow before every test, so every activity the test starts
        // afterwards sees the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * The first row is the free plan and the second is Premium; the demo user already holds one
     * Premium subscription, which subscriptionsListAndCancel also lists.
     */
    @Test
    public void shopActivatesAFreePlanAndSendsAPaidPlanToTheUnpaidWebPayment() {
        MainLayoutActivity home = signIn();
        openMenuEntryTagged(home, "shop");
        ShopActivity shop = follow(ShopActivity.class);
        List<String> texts = visibleTexts(shop);
        // The buy label joins the currency and the price, so a wrong currency or amount on the
        // plan fails this line.
        assertTrue(texts.toString(), texts.contains("Free") && texts.contains("Premium") && texts.contains("Buy for USD 9.99"));
        ListView plans = (ListView) shop.findViewById(R.id.plan_listview);

        // Clicks the row's own button rather than the list item, which is the path a user's tap on
        // "buy" takes.
        plans.getChildAt(0).findViewById(R.id.item_shop_button).performClick();
        Dialog activated = waitForDialog(shop.getString(R.string.free_plan_activated_title));
        assertTrue(dialogTexts(activated).contains(shop.getString(R.string.free_plan_activated_text)));
        // Counts server-side subscriptions whose packagePlan id matches, so a duplicate activation
        // would show as 2.
        assertEquals(1, subscriptionsOfPlan("plan-free"));

        plans.getChildAt(1).findViewById(R.id.item_shop_button).performClick();
        WebViewActivity payment = follow(WebViewActivity.class);
        // The shadow WebView records the last URL the app loaded; the payment parameters are read
        // back from its query string.
        Uri page = Uri.parse(shadowOf((WebView) payment.findViewById(R.id.web_view_webview)).getLastLoadedUrl());
        assertEquals("plan-premium", page.getQueryParameter("dataId"));
        assertEquals("package_plan", page.getQueryParameter("datatype"));
        assertEquals("9.99", page.getQueryParameter("amount"));
        assertEquals("USD", page.getQueryParameter("currency"));
        // Fetches the same payment page directly with no Authorization header to confirm it
        // reports the order as unpaid.
        assertTrue(new String(httpGet(page.toString(), null), StandardCharsets.UTF_8).contains("Status: unpaid"));
        payment.finish();
        // Still 1, the subscription the demo user already had: leaving the unpaid page creates no
        // new Premium subscription.
        assertEquals("nothing is bought on the unpaid page", 1, subscriptionsOfPlan("plan-premium"));
    }

    /**
     * Uses a freshly registered user whose profile lacks the address details and who holds no
     * plans, so both refusals can be seen from a clean start.
     */
    @Test
    public void shopRefusesAPlanTheUserAlreadyHasAndAsksForDetailsBeforeAPaidPlan() {
        registerOnServer("fresh.viewer", "secret12");
        MainLayoutActivity home = signIn("fresh.viewer", "secret12");
        openMenuEntryTagged(home, "shop");
        ShopActivity shop = follow(ShopActivity.class);
        ListView plans = (ListView) shop.findViewById(R.id.plan_listview);

        // a paid plan needs country, city, address, zip and phone in the profile
        plans.performItemClick(plans.getChildAt(1), 1, 1);
        Dialog needMore = waitForDialog(shop.getString(R.string.need_more_info_title));
        ((android.support.v7.app.AlertDialog) needMore).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(ProfileActivity.class);
        // No Premium subscription was created, because the check stopped the purchase before the
        // server was asked.
        assertEquals(0, subscriptionsOfPlan("plan-premium"));

        plans.performItemClick(plans.getChildAt(0), 0, 0);
        waitForDialog(shop.getString(R.string.free_plan_activated_title)).dismiss();
        // The activation also has to reach the locally stored services, where it shows as one
        // channel, before the repeat attempt is meaningful.
        waitUntil("the free plan in the stored services", () -> SharedPreferencesHelper.getUserServicesDTO().getChannels().size() == 1);

        // the same free plan a second time is refused by the server
        plans.performItemClick(plans.getChildAt(0), 0, 0);
        // The second free activation is refused by the server, and the app shows its generic
        // server error dialog.
        waitForDialog(shop.getString(R.string.server_error));
        // The refused repeat leaves exactly one free subscription on the server.
        assertEquals(1, subscriptionsOfPlan("plan-free"));
    }

    /**
     * The demo user starts with one saved Visa card, then adds a Mastercard as default and
     * switches the default back.
     */
    @Test
    public void paymentCardsListAddAndMakeDefault() {
        PaymentInformationActivity cards = openPaymentCards();
        ListView list = (ListView) cards.findViewById(R.id.payment_info_card_list);
        // Exactly one saved card at the start; a later step waits for the count to reach 2.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(visibleTexts(cards).contains("Visa **** 4242"));

        EditText number = (EditText) cards.findViewById(R.id.payment_info_card_number);
        number.setText("5555555555554444");
        // The number field regroups the digits in fours with hyphens as they are typed: 16 digits
        // become four groups of 4.
        assertEquals("5555-5555-5555-4444", number.getText().toString());
        ((EditText) cards.findViewById(R.id.payment_info_card_exp_month)).setText("12");
        ((EditText) cards.findViewById(R.id.payment_info_card_exp_year)).setText("39");
        ((EditText) cards.findViewById(R.id.payment_info_card_cvc)).setText("123");
        ((Switch) cards.findViewById(R.id.payment_info_card_default)).setChecked(true);
        // Called directly with the save button view, as the button's click would do.
        cards.savePaymentCard(cards.findViewById(R.id.payment_info_save));
        waitUntil("the new card in the list", () -> list.getAdapter().getCount() == 2);
        // The checked default switch makes the new card the default on the server, read back by
        // defaultCardName.
        assertEquals("Mastercard **** 4444", defaultCardName());

        // the old card's "make default" button
        View visaRow = rowShowing(list, "Visa **** 4242");
        // The make-default button is present only on rows whose card is not the default, so it
        // must be visible on the Visa row now.
        Button makeDefault = (Button) visaRow.findViewById(R.id.item_credit_card_set_default);
        assertEquals(View.VISIBLE, makeDefault.getVisibility());
        makeDefault.performClick();
        waitUntil("the Visa card to become the default", () -> "Visa **** 4242".equals(defaultCardName()));
        // The list refreshes separately from the server state, hence a second wait until the Visa
        // row shows its default marker.
        waitUntil("the list to show it", () -> rowShowing(list, "Visa **** 4242")
                .findViewById(R.id.item_credit_card_is_default).getVisibility() == View.VISIBLE);
    }

    /**
     * Two entries are rejected locally, with an immediate toast, and one is rejected by the
     * server, with an asynchronous toast; the saved card count must stay at 1.
     */
    @Test
    public void cardFormRejectsBadExpiryShortNumbersAndCardsTheServerRefuses() {
        PaymentInformationActivity cards = openPaymentCards();
        EditText number = (EditText) cards.findViewById(R.id.payment_info_card_number);
        EditText month = (EditText) cards.findViewById(R.id.payment_info_card_exp_month);
        EditText year = (EditText) cards.findViewById(R.id.payment_info_card_exp_year);
        ((EditText) cards.findViewById(R.id.payment_info_card_cvc)).setText("123");

        number.setText("4000056655665556");
        month.setText("13");
        year.setText("39");
        // Passed null for the view, since the checks do not depend on which view was clicked;
        // month 13 fails the expiry check before anything is sent.
        cards.savePaymentCard(null);
        assertEquals(cards.getString(R.string.expiry_format), ShadowToast.getTextOfLatestToast());

        month.setText("12");
        number.setText("424242424242");
        // With the expiry fixed, the 12-digit number fails the app's length check, and the toast
        // is checked at once without waiting.
        cards.savePaymentCard(null);
        assertEquals(cards.getString(R.string.card_number_not_valid), ShadowToast.getTextOfLatestToast());

        // long enough for the app, but its check digit is wrong: the server refuses it
        number.setText("4242424242424241");
        cards.savePaymentCard(null);
        // The server's refusal arrives asynchronously, so the test polls for the toast instead of
        // asserting at once.
        waitUntil("the refusal", () -> cards.getString(R.string.invalid_credit_card).equals(ShadowToast.getTextOfLatestToast()));
        // The refused card was not stored; the demo user still has only the original card.
        assertEquals(1, serverGet("services/user/payment-accounts").getAsJsonArray().size());
    }

    @Test
    public void subscriptionsListAndCancel() {
        // Reached through Settings, then the "services" entry, as a user would navigate there.
        MainLayoutActivity home = signIn();
        openMenuEntryTagged(home, "settings");
        SettingsActivity settings = follow(SettingsActivity.class);
        clickSetting((ListView) settings.findViewById(R.id.settings_listview), "services");
        ProfileServicesActivity services = follow(ProfileServicesActivity.class);
        ListView list = (ListView) services.findViewById(R.id.subscription_listview);
        // Waits for the adapter and for exactly one drawn row, the demo user's Premium
        // subscription.
        waitUntil("the subscriptions", () -> list.getAdapter() != null && list.getChildCount() == 1);
        assertTrue(visibleTexts(services).contains("Premium"));
        Button cancel = (Button) list.getChildAt(0).findViewById(R.id.item_services_button);
        // The cancel button is shown only for an active, not-yet-cancelled subscription.
        assertEquals(View.VISIBLE, cancel.getVisibility());

        cancel.performClick();
        // The cancel click opens a confirmation dialog, and its positive button confirms.
        Dialog sure = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) sure).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once cancelled, the row hides its cancel button, so GONE is the signal that the server
        // answered and the list was redrawn.
        waitUntil("the cancelled subscription", () -> list.getChildAt(0).findViewById(R.id.item_services_button).getVisibility() == View.GONE);
        View row = list.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.item_services_active_to)).getText().toString()
                .startsWith(services.getString(R.string.service_will_be_canceled)));
        assertEquals(services.getString(R.string.canceled_by_user),
                ((TextView) row.findViewById(R.id.item_services_cancel_reason)).getText().toString());
        JsonObject premium = serverGet("services/user/services-all").getAsJsonArray().get(0).getAsJsonObject();
        // The server marks the subscription to end at the end of its period instead of removing
        // it, which matches the "will be canceled" text.
        assertTrue(premium.get("cancelingAtPeriodEnd").getAsBoolean());
    }

    @Test
    public void eventsListAndEventDetailsWithTicketTypes() {
        TicketDetailsActivity ticket = openTicketType(signIn(), "Jazz Night Live", "Standard");
        List<String> texts = visibleTexts(ticket);
        assertTrue(texts.toString(), texts.contains("Standard") && texts.contains("Standing area") && texts.contains("$25.0"));
        // The availability line joins two counts with the localized words: 200 in total minus the
        // 2 already reserved gives "198 <from> 200 <more>".
        assertTrue(texts.toString(), texts.contains("198 " + ticket.getString(R.string.from) + " 200 " + ticket.getString(R.string.more)));
    }

    /**
     * Continuing reserves the tickets before the card dialog appears; a refused payment must leave
     * the dialog open for another try and buy nothing.
     */
    @Test
    public void reservedTicketsAreNotBoughtWhenTheCardPaymentIsRefused() {
        TicketDetailsActivity ticket = openTicketType(signIn(), "Jazz Night Live", "Standard");
        ((EditText) ticket.findViewById(R.id.ticket_details_number_of_tickets)).setText("2");
        ticket.continueToBuy(ticket.findViewById(R.id.continue_to_buy));
        waitUntil("the card dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.card_card_number) != null);
        Dialog card = ShadowDialog.getLatestDialog();
        // Reserved count goes from the demo user's 2 to 4 as soon as the card dialog appears,
        // before any payment.
        assertEquals(4, reservedTickets("ev-jazz-night", "tt-jazz-standard"));
        // The total shown is 2 tickets at $25.0, which is $50.0.
        assertTrue(((TextView) card.findViewById(R.id.card_total_cost)).getText().toString().endsWith(" $50.0"));

        ((EditText) card.findViewById(R.id.card_card_cardholder)).setText("Demo User");
        ((EditText) card.findViewById(R.id.card_card_number)).setText("4242424242424242");
        ((EditText) card.findViewById(R.id.card_card_date)).setText("1239");
        ((EditText) card.findViewById(R.id.card_card_cvc)).setText("123");
        // Kept in a variable so its enabled state can be checked after the refusal.
        Button buy = ((android.support.v7.app.AlertDialog) card).getButton(DialogInterface.BUTTON_POSITIVE);
        buy.performClick();
        waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null);

        // Compared with a literal text, not a string resource, so the wording comes from the
        // refusal message itself.
        assertEquals("Payments are unavailable: no card was charged.", ShadowToast.getTextOfLatestToast());
        assertTrue("the card dialog stays for another try", card.isShowing() && buy.isEnabled());
        // Still only the demo user's two earlier tickets; the refused payment bought nothing.
        assertEquals(2, serverGet("services/user/bought-tickets").getAsJsonArray().size());
        // No screen such as a receipt was started after the refusal.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void ticketCountMustBePositiveWithinTheEventLimitAndTheUsersRemainingTickets() {
        TicketDetailsActivity ticket = openTicketType(signIn(), "Jazz Night Live", "Standard");
        EditText count = (EditText) ticket.findViewById(R.id.ticket_details_number_of_tickets);

        // Zero tickets is rejected locally with a dialog, before anything is sent to the server.
        count.setText("0");
        ticket.continueToBuy(null);
        assertTrue(dialogTexts(ShadowDialog.getLatestDialog()).contains(ticket.getString(R.string.number_of_tickets_are_required)));

        // the event allows 4 tickets per user
        count.setText("5");
        ticket.continueToBuy(null);
        assertTrue(dialogTexts(ShadowDialog.getLatestDialog()).contains(ticket.getString(R.string.you_want_too_much_tickets)));

        // the demo user already holds 2 of them, so the server refuses 3 more
        count.setText("3");
        // 3 passes the local limit, but 2 held plus 3 makes 5, over 4, so the server refuses it.
        ticket.continueToBuy(null);
        waitForDialog(ticket.getString(R.string.no_more_tickets_available_for_user));
        // The refused request reserves nothing; the count stays at the 2 the user already holds.
        assertEquals(2, reservedTickets("ev-jazz-night", "tt-jazz-standard"));
        // After the refusal the continue button is enabled again for another try.
        assertTrue(ticket.findViewById(R.id.continue_to_buy).isEnabled());
    }

    @Test
    public void myTicketsLeftBeforeAnEmptyListArrivesShowsNoAlert() {
        registerOnServer("viewer5", "secret77");
        openMenuEntryTagged(signIn("viewer5", "secret77"), "tickets");
        // the screen is up, but not yet drawn, when the user goes back
        MyTicketsActivity tickets = Robolectric.buildActivity(MyTicketsActivity.class, nextStartedActivity())
                .create().start().postCreate(null).resume().get();
        tickets.onBackPressed();
        assertTrue(tickets.isFinishing());

        // Waits one second of wall time so the pending tickets request can return after the screen
        // has finished.
        long answered = System.currentTimeMillis() + 1000;
        waitUntil("the answer", () -> System.currentTimeMillis() > answered);
        // The late empty answer must not raise the "no bought tickets" alert on a finishing
        // screen.
        assertFalse(dialogTexts(ShadowDialog.getLatestDialog()).contains(tickets.getString(R.string.no_bought_tickets_title)));
    }

    @Test
    public void myTicketsDetailsAndWalletFile() throws IOException {
        MainLayoutActivity home = signIn();
        openMenuEntryTagged(home, "tickets");
        MyTicketsActivity tickets = follow(MyTicketsActivity.class);
        GridView grid = (GridView) tickets.findViewById(R.id.my_tickets_gridview);
        waitUntil("my tickets", () -> grid.getAdapter() != null);
        // The demo user holds two bought tickets, the same two the ticket tests count on the
        // server.
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        MyTicketDetailsActivity details = follow(MyTicketDetailsActivity.class);
        List<String> texts = visibleTexts(details);
        // The labels join title and value with different separators, "\r\n" for the event and a
        // blank line for the seat, so each must match exactly.
        assertTrue(texts.toString(), texts.contains(details.getString(R.string.event) + "\r\nJazz Night Live"));
        assertTrue(texts.toString(), texts.contains(details.getString(R.string.seat_number) + "\n\nA-12"));

        // The app hands the download to the system's download manager and shows a toast at once.
        details.openTicketInWalletApp(findButton(details, details.getString(R.string.open_in_wallet)));
        assertEquals(details.getString(R.string.your_ticket_will_be_downloaded), ShadowToast.getTextOfLatestToast());

        // the system's download manager fetches the wallet file and reports it done
        ShadowDownloadManager downloads = shadowOf((DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request was queued, which also guarantees that the id search below stops.
        assertEquals(1, downloads.getRequestCount());
        // The request id is not returned to the test, so ids are tried from 0 upward until one has
        // a request.
        long id = 0;
        while (downloads.getRequest(id) == null) {
            id++;
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        assertEquals("application/vnd.apple.pkpass", request.getMimeType().toString());
        assertEquals(server.getBaseUrl() + "services/user/tickets/rs-demo-1", request.getUri().toString());
        String authorization = null;
        // The app adds its Authorization header to the download; the test reuses it so its own
        // fetch authenticates the same way.
        for (Pair<String, String> header : request.getRequestHeaders()) {
            if (header.first.equals("Authorization")) {
                authorization = header.second;
            }
        }
        byte[] pass = httpGet(request.getUri().toString(), authorization);
        // A pkpass file is a zip; its pass.json serial number must be the reservation id from the
        // URL.
        assertEquals("rs-demo-1", passJson(pass).get("serialNumber").getAsString());
        // The test plays the download manager's part: it writes the fetched bytes to the request's
        // destination, marks the request successful and broadcasts completion.
        File file = new File(request.getDestination().getPath());
        // Creates the destination directory, which may not exist in the test file system.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(pass);
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast carries the id found above, so the app's receiver can match it to its own
        // request.
        details.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        Intent open = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // After the download completes, the app opens the saved file itself through an ACTION_VIEW
        // intent.
        assertEquals(file.getPath(), open.getData().getPath());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(details.getString(R.string.ticket_downloaded_in)));
    }

    @Test
    public void doorControlMarksAScannedTicketUsedAndUndoesIt() {
        MainLayoutActivity home = signIn();
        openMenuEntryTagged(home, "scanTickets");
        ScanTicketsActivity door = follow(ScanTicketsActivity.class);
        // A ticket code is the server base URL followed by tickets/ and the reservation id.
        String code = server.getBaseUrl() + "tickets/rs-demo-1";

        scan(door, code);
        // usedDate is 0 for an unused ticket and positive once the ticket is marked used.
        waitUntil("the ticket to be marked used", () -> usedDate("rs-demo-1") > 0);
        waitUntil("the green screen", () -> backgroundColor(door) == Color.GREEN);

        // Revalidate asks for confirmation; the next scan then makes the ticket valid again
        // instead of marking it.
        door.revalidateTicketButtonClick(door.findViewById(R.id.revalidate_ticket_button));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        scan(door, code);
        waitUntil("the ticket to be valid again", () -> usedDate("rs-demo-1") == 0);
        // Undoing also ends on a green screen, and usedDate drops back to 0.
        waitUntil("the green screen", () -> backgroundColor(door) == Color.GREEN);
    }

    /**
     * The first scan marks the ticket and turns green; scanning the same code again turns red and
     * names who marked it.
     */
    @Test
    public void doorControlShowsRedWithWhoMarkedAUsedTicketAndForAnUnknownOne() {
        MainLayoutActivity home = signIn();
        openMenuEntryTagged(home, "scanTickets");
        ScanTicketsActivity door = follow(ScanTicketsActivity.class);
        String code = server.getBaseUrl() + "tickets/rs-demo-2";
        scan(door, code);
        waitUntil("the green screen", () -> backgroundColor(door) == Color.GREEN);

        door.scanAgain(door.findViewById(R.id.scan_again_button));
        scan(door, code);
        waitUntil("the red screen", () -> backgroundColor(door) == Color.RED);
        List<String> texts = visibleTexts(door);
        // The red screen shows the marking user's login after the "marked by" label, and that
        // user's full name.
        assertTrue(texts.toString(), texts.contains(door.getString(R.string.marked_by) + " demo") && texts.contains("Demo User"));

        door.scanAgain(door.findViewById(R.id.scan_again_button));
        // Scan again clears the colour, so the wrapper has no colour background and
        // backgroundColor reports transparent.
        assertEquals(Color.TRANSPARENT, backgroundColor(door));
        // An id the server does not know also gives a red screen.
        scan(door, server.getBaseUrl() + "tickets/rs-forged-1");
        waitUntil("the red screen", () -> backgroundColor(door) == Color.RED);
    }

    @Test
    public void scannerFollowsAnEventLink() {
        MainLayoutActivity home = signIn();
        JsonObject sharing = serverGet("services/user/events/ev-cup-final/sharing-info").getAsJsonObject();
        String link = sharing.get("sharingUrl").getAsString();
        // Sharing links use the app's own URL scheme, so they open inside the app rather than in a
        // browser.
        assertTrue(link, link.startsWith(home.getString(R.string.app_url_scheme) + "://"));
        openMenuEntryTagged(home, "scan");
        ScannerActivity scanner = follow(ScannerActivity.class);

        scan(scanner, link);
        // The scanner starts a VIEW intent for the link; followLink resolves it to the event
        // screen.
        EventDetailsActivity event = followLink();
        // The scanner finishes after handing the link on.
        assertTrue(scanner.isFinishing());
        waitUntil("the event's tickets", () -> visibleTexts(event).contains("Free entry"));
        assertTrue(visibleTexts(event).contains("Cup Final Screening"));
        // The link's referrer is stored for that event, and later purchases for it can read it
        // back.
        assertEquals(Uri.parse(link).getQueryParameter("referrer"), SharedPreferencesHelper.getReferrerForEvent("ev-cup-final"));
    }

    @Test
    public void scannerRejectsOtherCodesAndAnEventLinkToNoEvent() {
        MainLayoutActivity home = signIn();
        openMenuEntryTagged(home, "scan");
        ScannerActivity scanner = follow(ScannerActivity.class);

        // A link outside the app's scheme is rejected with the invalid code dialog, and its
        // positive button closes the scanner.
        scan(scanner, "https://example.org/not-ours");
        Dialog invalid = waitForDialog(scanner.getString(R.string.invalid_code));
        ((android.support.v7.app.AlertDialog) invalid).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(scanner.isFinishing());

        openMenuEntryTagged(home, "scan");
        scanner = follow(ScannerActivity.class);
        // A link in the app's scheme reaches the event screen even for an unknown event; that
        // screen then reports the event is not found.
        scan(scanner, home.getString(R.string.app_url_scheme) + "://events/ev-gone");
        EventDetailsActivity event = followLink();
        waitForDialog(event.getString(R.string.event_not_found_title));
    }

    @Test
    public void anEventIsSharedByItsQrCodeItsLinkWithTheUsersReferrerAndEmail() {
        MainLayoutActivity home = signIn();
        openMenuEntryTagged(home, "events");
        EventsActivity events = follow(EventsActivity.class);
        GridView grid = (GridView) events.findViewById(R.id.events_gridview);
        waitUntil("the events", () -> grid.getAdapter() != null && grid.getChildCount() == 2);
        tapRowShowing(grid, "Jazz Night Live");
        EventDetailsActivity event = follow(EventDetailsActivity.class);
        waitUntil("the event", () -> visibleTexts(event).contains("Jazz Night Live"));

        clickButton(event, event.getString(R.string.share));
        android.support.v7.app.AlertDialog share = (android.support.v7.app.AlertDialog) waitForDialog(event.getString(R.string.share_event_title));
        // The share dialog shows its QR image, which is the view checked here.
        assertTrue(share.findViewById(R.id.alert_email_image).isShown());

        // the link goes to other apps; it carries this user's referrer
        forgetStartedScreens();
        share.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The share goes through a chooser, which carries the actual send intent in EXTRA_INTENT.
        Intent sent = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String link = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The shared link is exactly the sharingUrl the server gives this user for the event.
        assertEquals(serverGet("services/user/events/ev-jazz-night/sharing-info").getAsJsonObject().get("sharingUrl").getAsString(), link);
        assertTrue(link, link.startsWith(event.getString(R.string.app_url_scheme) + "://events/ev-jazz-night?referrer="));

        ((EditText) share.findViewById(R.id.alert_email_edittext)).setText("anna@example.org, ben@example.org");
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDialog(event.getString(R.string.share_event_sent_title));
        // Reads the stub mail box of the second address, so the mail must reach more than just the
        // first address.
        String mail = getJson("stub/mails?to=ben@example.org", null).getAsJsonArray().get(0).toString();
        // The mailed link carries the same referrer as the shared link.
        assertTrue(mail, mail.contains("referrer=" + Uri.parse(link).getQueryParameter("referrer")));
    }

    // ------------------------------------------------------------------ helpers

    private static void clickSetting(ListView list, String tag) {
        // The settings list fills asynchronously, so the test waits before searching it. Items are
        // AppSetting objects matched by tag, and the click passes a null view.
        waitUntil("the settings", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (tag.equals(((AppSetting) list.getAdapter().getItem(i)).getTag())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no setting " + tag);
    }

    /**
     * Signs in and opens Settings, then the credit card entry, returning once the saved cards are
     * drawn.
     */
    private static PaymentInformationActivity openPaymentCards() {
        MainLayoutActivity home = signIn();
        openMenuEntryTagged(home, "settings");
        SettingsActivity settings = follow(SettingsActivity.class);
        clickSetting((ListView) settings.findViewById(R.id.settings_listview), "updateCreditCard");
        PaymentInformationActivity cards = follow(PaymentInformationActivity.class);
        ListView list = (ListView) cards.findViewById(R.id.payment_info_card_list);
        waitUntil("the saved cards", () -> list.getAdapter() != null && list.getChildCount() > 0);
        return cards;
    }

    /** Home -> Events -> the event -> the ticket type, as a user taps through them. */
    private static TicketDetailsActivity openTicketType(MainLayoutActivity home, String eventName, String ticketName) {
        openMenuEntryTagged(home, "events");
        EventsActivity events = follow(EventsActivity.class);
        GridView grid = (GridView) events.findViewById(R.id.events_gridview);
        waitUntil("the events", () -> grid.getAdapter() != null && grid.getChildCount() == 2);
        tapRowShowing(grid, eventName);
        EventDetailsActivity event = follow(EventDetailsActivity.class);
        waitUntil("the ticket types", () -> visibleTexts(event).contains(ticketName));
        List<String> texts = visibleTexts(event);
        // The event screen must show the event name and a line starting with the localized
        // "Location: " label before a ticket type is tapped.
        assertTrue(texts.toString(), texts.contains(eventName) && texts.stream().anyMatch(t -> t.startsWith(event.getString(R.string.location) + ": ")));
        tapRowShowing((ListView) event.findViewById(R.id.event_tickets_listview), ticketName);
        return follow(TicketDetailsActivity.class);
    }

    /**
     * Taps the first drawn row whose texts include the given text, using that row's adapter
     * position and item id, as a real item click would.
     */
    private static void tapRowShowing(AdapterView<?> list, String text) {
        View row = rowShowing(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * Searches only drawn child rows, so a row scrolled out of view counts as missing and fails
     * the assertion.
     */
    private static View rowShowing(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Waits for a shown dialog with the given title (or text) and returns it. */
    private static Dialog waitForDialog(String title) {
        // dialogTexts covers both title and message, so the text may appear in either; the dialog
        // must also still be showing.
        waitUntil("a dialog \"" + title + "\"", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && dialogTexts(ShadowDialog.getLatestDialog()).contains(title));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the first Button among the views of the window whose text matches; a match in a
     * non-button view is skipped.
     */
    private static Button findButton(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : views) {
            if (v instanceof Button) {
                return (Button) v;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Answers the zxing scanner the screen opened with the scanned text, as the scanner app does. */
    private static void scan(Activity screen, String contents) {
        // Earlier started-for-result intents that are not scanner requests are skipped; a missing
        // scanner request fails at once.
        ShadowActivity.IntentForResult scanner;
        do {
            scanner = shadowOf(screen).getNextStartedActivityForResult();
            assertNotNull("the scanner was not opened", scanner);
        } while (!SCAN_ACTION.equals(scanner.intent.getAction()));
        Intent result = new Intent(SCAN_ACTION);
        result.putExtra("SCAN_RESULT", contents);
        result.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        // Delivers the reply to the screen's onActivityResult as RESULT_OK, with the scanned text
        // and a QR_CODE format.
        shadowOf(screen).receiveResult(scanner.intent, Activity.RESULT_OK, result);
    }

    /** Follows an app link the app opened, to the screen of this app that handles it. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T followLink() {
        // The next started intent must be an ACTION_VIEW link.
        Intent link = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The package manager matches the link against the app's intent filters, as the system
        // would.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertNotNull("no screen handles " + link.getData(), handler);
        // Makes the intent explicit for the handler that was found, so it can be launched
        // directly.
        link.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        return (T) launch(link);
    }

    /**
     * A colour background gives its colour; any other background, or none, counts as transparent.
     */
    private static int backgroundColor(ScanTicketsActivity door) {
        Drawable background = door.findViewById(R.id.scan_tickets_wrapper).getBackground();
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : Color.TRANSPARENT;
    }

    /**
     * Name of the server's default payment account, or null when no account is marked default.
     */
    private String defaultCardName() {
        for (JsonElement e : serverGet("services/user/payment-accounts").getAsJsonArray()) {
            if (e.getAsJsonObject().get("defaultAccount").getAsBoolean()) {
                return e.getAsJsonObject().get("name").getAsString();
            }
        }
        return null;
    }

    /**
     * Counts the user's server-side subscriptions, cancelled ones included, whose packagePlan id
     * equals planId.
     */
    private int subscriptionsOfPlan(String planId) {
        int n = 0;
        for (JsonElement e : serverGet("services/user/services-all").getAsJsonArray()) {
            if (planId.equals(e.getAsJsonObject().getAsJsonObject("packagePlan").get("id").getAsString())) {
                n++;
            }
        }
        return n;
    }

    /**
     * Reads reservedTickets of one ticket type from the server's event; an unknown type fails the
     * test.
     */
    private long reservedTickets(String eventId, String ticketTypeId) {
        for (JsonElement e : serverGet("services/user/events/" + eventId).getAsJsonObject().getAsJsonArray("ticketTypes")) {
            if (ticketTypeId.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject().get("reservedTickets").getAsLong();
            }
        }
        throw new AssertionError("no ticket type " + ticketTypeId);
    }

    /**
     * usedDate of one bought ticket, 0 while unused; an unknown reservation id fails the test.
     */
    private long usedDate(String reservationId) {
        for (JsonElement e : serverGet("services/user/bought-tickets").getAsJsonArray()) {
            if (reservationId.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject().get("usedDate").getAsLong();
            }
        }
        throw new AssertionError("no ticket " + reservationId);
    }

    /**
     * Unzips the wallet file in memory and parses its pass.json entry as JSON.
     */
    private static JsonObject passJson(byte[] pkpass) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(pkpass))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.getName().equals("pass.json")) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    // Reads until the stream returns no more bytes, 4096 bytes at a time.
                    for (int n; (n = zip.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    return new JsonParser().parse(out.toString("UTF-8")).getAsJsonObject();
                }
            }
        }
        // Reached when no entry in the zip is named pass.json.
        throw new AssertionError("no pass.json in the wallet file");
    }
}
