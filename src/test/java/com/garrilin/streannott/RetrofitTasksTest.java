/*
 * Runs the shared API calls of RetrofitTasks end to end under Robolectric. Most tests sign in,
 * make one RetrofitTasks call and then poll with waitUntil, because the calls finish
 * asynchronously. They poll for a sign that the call is done: a stored preference, a dialog, a log
 * line, a callback or a broadcast. Then they check what SharedPreferencesHelper holds. The token
 * tests share broadcastTags, which a receiver on the application fills from token broadcasts. The
 * unreachable-server test stops the stub server and assigns a newly started one to server.
 */
package com.garrilin.streannott;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.garrilin.streannott.activity.LoginActivity;
import com.garrilin.streannott.activity.LoginConnectActivity;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.database.EpgDatabaseHelper;
import com.garrilin.streannott.domain.content.TvProgramDTO;
import com.garrilin.streannott.oauth.Token;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared API calls of RetrofitTasks, through AppController's real clients against the stub server. */
public class RetrofitTasksTest extends AppTestCase {

    /**
     * JUnit creates a new test object for each test method, so tags never carry over from one test
     * to the next.
     */
    private final List<String> broadcastTags = new ArrayList<>();

    /**
     * Call this before the RetrofitTasks call, or a broadcast sent early would be missed.
     */
    private void listenForTokenBroadcasts() {
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra holds the tag the caller passed, such as "getSubscriptions", which
                // tells the test which call caused the refresh.
                broadcastTags.add(intent.getStringExtra("tokenBroadcastInfo"));
            }
        }, new IntentFilter("tokenBroadcastReceiverIntent"));
    }

    @Test
    public void signInStoresTokenUserServicesResellerAndLayout() {
        signIn();

        assertNotNull(SharedPreferencesHelper.getToken());
        assertEquals(DEMO_USER, SharedPreferencesHelper.getUser().getUsername());
        assertFalse(SharedPreferencesHelper.getUserServicesDTO().getChannels().isEmpty());
        assertNotNull(SharedPreferencesHelper.getFullReseller());
        assertNotNull(SharedPreferencesHelper.getApplicationLayout());
        // This exact value has to match the X-Auth token that the stub server returns at sign-in.
        assertEquals("hz-demo-7f3a9c", SharedPreferencesHelper.getXAuthToken());
    }

    @Test
    public void wrongPasswordShowsAnAlertAndStoresNothing() {
        ((LoginConnectActivity) startApp()).loginWithEmail(null);
        LoginActivity login = follow(LoginActivity.class);
        ((android.widget.EditText) login.findViewById(R.id.login_username)).setText(DEMO_USER);
        ((android.widget.EditText) login.findViewById(R.id.login_password)).setText("wrong");
        login.findViewById(R.id.login_login_btn).performClick();

        // The test waits for both the dialog and the re-enabled button, so the null checks run
        // only after the failed login has fully returned.
        waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && login.findViewById(R.id.login_login_btn).isEnabled());
        assertNull(SharedPreferencesHelper.getToken());
        assertNull(SharedPreferencesHelper.getUser());
        assertNull(SharedPreferencesHelper.getUserServicesDTO());
    }

    @Test
    public void refreshStoresANewTokenAndSendsTheCallersTag() {
        signIn();
        listenForTokenBroadcasts();
        // The token is kept so its access token can be compared after the refresh.
        Token before = SharedPreferencesHelper.getToken();

        RetrofitTasks.refreshTokenIfExist(RuntimeEnvironment.getApplication(), "getSubscriptions");

        waitUntil("the broadcast", () -> broadcastTags.contains("getSubscriptions"));
        assertNotEquals(before.getAccessToken(), SharedPreferencesHelper.getToken().getAccessToken());
    }

    @Test
    public void refusedTokenIsRefreshedAndTheCallRepeatedThroughItsTag() {
        signIn();
        listenForTokenBroadcasts();
        Token token = SharedPreferencesHelper.getToken();
        // Only the access token is replaced. The refresh token and the expiry are kept, so the
        // refused call can still be refreshed with a valid refresh token.
        SharedPreferencesHelper.putToken(new Token("expired", "bearer", token.getRefreshToken(), 3600, token.getExpires_at()));
        // Services are cleared first, so any services found afterwards could only have come from
        // this call.
        SharedPreferencesHelper.removeUserServices();

        RetrofitTasks.getOnlyUserServices(RuntimeEnvironment.getApplication());

        // getOnlyUserServices hands this tag to the refresh, which broadcasts it once a new token
        // is stored.
        waitUntil("the broadcast", () -> broadcastTags.contains("getUserServices"));
        assertNull("a refused call stores nothing", SharedPreferencesHelper.getUserServicesDTO());
        assertNotEquals("expired", SharedPreferencesHelper.getToken().getAccessToken());
    }

    @Test
    public void unreachableServerStoresNothing() {
        signIn();
        // The user is removed first, so a null user afterwards proves the failed call stored
        // nothing.
        SharedPreferencesHelper.removeUser();
        server.stop();

        RetrofitTasks.getUserAndUserServicesAndResellerAndAppLayout(RuntimeEnvironment.getApplication());

        // A failed call leaves nothing stored to wait for, so the test polls the Robolectric log
        // for the error line instead.
        waitUntil("the call to fail", () -> org.robolectric.shadows.ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg.startsWith("getUser error")));
        assertNull(SharedPreferencesHelper.getUser());
        server = stubserver.StubServer.start();
    }

    @Test
    public void notificationsStoreTheUnreadCount() {
        signIn();
        final List<Integer> listed = new ArrayList<>();

        // The callback receives the fetched list, and only its size is recorded.
        RetrofitTasks.getUserNotifications(RuntimeEnvironment.getApplication(), list -> listed.add(list.size()));

        waitUntil("the notifications", () -> !listed.isEmpty());
        assertTrue(listed.get(0) > 0);
        assertTrue(SharedPreferencesHelper.getUnreadNotifications() > 0);
    }

    @Test
    public void reminderAndRecordingOfAGuideProgrammeAreStoredWithTheUser() {
        signIn();
        startApp(); // the start imports the reseller's EPG database now that the full reseller is stored
        waitUntil("the EPG import", () -> SharedPreferencesHelper.getEpgVersion() > 0);
        List<TvProgramDTO> guide = new EpgDatabaseHelper(RuntimeEnvironment.getApplication())
                .getProgramsForRightEPGByChannel(SharedPreferencesHelper.getFirstChannel());
        // This takes the last entry in the first channel's guide.
        TvProgramDTO later = guide.get(guide.size() - 1);
        // Both counts are read before the calls, so each wait can check for exactly one new entry.
        int reminders = SharedPreferencesHelper.getUser().getReminders().size();
        int recordings = SharedPreferencesHelper.getUser().getUserVideos().size();

        RetrofitTasks.addProgramToReminder(RuntimeEnvironment.getApplication(), later);
        // Waiting here before scheduling keeps the two calls from updating the stored user at the
        // same time.
        waitUntil("the reminder", () -> SharedPreferencesHelper.getUser().getReminders().size() == reminders + 1);
        RetrofitTasks.scheduleProgramForRecording(RuntimeEnvironment.getApplication(), later);
        waitUntil("the recording", () -> SharedPreferencesHelper.getUser().getUserVideos().size() == recordings + 1);
    }

    @Test
    public void voucherAndFreePlanStoreTheNewServices() {
        MainLayoutActivity home = signIn();
        SharedPreferencesHelper.removeUserServices();

        RetrofitTasks.useCouponCodeVoucher(home, "SUMMER2020");
        waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNull(SharedPreferencesHelper.getUserServicesDTO());
        // The dialog is dismissed so that a later isShowing check refers to a dialog shown by a
        // later call.
        ShadowDialog.getLatestDialog().dismiss();

        // This code is expected to succeed, in contrast to the refused "SUMMER2020".
        RetrofitTasks.useCouponCodeVoucher(home, "WELCOME7");
        waitUntil("the services", () -> SharedPreferencesHelper.getUserServicesDTO() != null);
        ShadowDialog.getLatestDialog().dismiss();

        // Services are cleared again, so the plan's wait cannot pass on the services the voucher
        // stored.
        SharedPreferencesHelper.removeUserServices();
        RetrofitTasks.buyFreePlan(home, "plan-free", "package_plan");
        waitUntil("the plan", () -> SharedPreferencesHelper.getUserServicesDTO() != null
                && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deviceIsSentOnce() {
        signIn();
        // The flag starts false, so it turning true shows that this call sent the device.
        SharedPreferencesHelper.setSendDevice(false);

        RetrofitTasks.sendUserDevice(RuntimeEnvironment.getApplication());

        waitUntil("the device", SharedPreferencesHelper::isSentDevice);
    }

    @Test
    public void revertUserClearsThePendingRevert() {
        signIn();
        // The pending flag is set first, so it being cleared proves that revertUser ran.
        SharedPreferencesHelper.putToRevertUser(true);

        RetrofitTasks.revertUser();

        waitUntil("the revert", () -> !SharedPreferencesHelper.getToRevertUser());
    }

    @Test
    public void campaignAdOfTheLoginScreenIsLoaded() {
        ((LoginConnectActivity) startApp()).loginWithEmail(null);
        LoginActivity login = follow(LoginActivity.class);
        WebView ads = (WebView) login.findViewById(R.id.part_ads_webview);

        // The WebView loads the ad URL asynchronously after the login screen opens.
        waitUntil("the ad page", () -> shadowOf(ads).getLastLoadedUrl() != null);
        // The failure message is the actual URL, so a mismatch shows what was loaded instead.
        assertTrue(shadowOf(ads).getLastLoadedUrl(), shadowOf(ads).getLastLoadedUrl().startsWith(server.getBaseUrl() + "inside-ad-ima"));
    }
}
