/*
 * Drives the bundled provisioning and REST SDKs through the running app under Robolectric,
 * checking both what the screens show and what the stub server then holds. Every test first calls
 * provisioning(), which starts the app and registers a listener that appends each session the SDK
 * reports to signedIn. The test then clicks through the SDK's sign-in, sign-up and recovery
 * screens, polling with waitUntil because server replies arrive on other threads. stub() reads
 * server state back as "status body" strings. The SDK keeps its listener, its dialog and its
 * sign-in pager in static fields, so forgetHost clears the listener and the dialog after each test
 * to keep one test's state out of the next.
 */
package com.garrilin.streannott;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alvalix.velvalin.api.sdk.utils.delegates.OnHttpRequestListener;
import com.alvalix.velvalin.api.sdk.utils.json.RequestData;
import com.alvalix.velvalin.api.sdk.utils.provider.Provider;
import com.alvalix.velvalin.api.sdk.utils.provider.Velvalin;
import com.garrilin.streannott.application.AppController;

import org.alvalix.velvalin.provisioning.sdk.app.VelvalinProvisioning;
import org.alvalix.velvalin.provisioning.sdk.dialogs.CustomDialog;
import org.alvalix.velvalin.provisioning.sdk.fragments.FragmentDeemLoading;
import org.alvalix.velvalin.provisioning.sdk.models.UserSessionItem;
import org.alvalix.velvalin.provisioning.sdk.screens.BaseActivity;
import org.alvalix.velvalin.provisioning.sdk.screens.ScreenRecoverPassword;
import org.alvalix.velvalin.provisioning.sdk.screens.ScreenSignIn;
import org.alvalix.velvalin.provisioning.sdk.screens.ScreenSignUp;
import org.alvalix.velvalin.provisioning.sdk.screens.ScreenSignUpMore;
import org.alvalix.velvalin.provisioning.sdk.utils.json.ResponseData;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.velvaLin.common.utils.Network;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bundled SDKs. The app reaches the provisioning SDK only through
 * AppController.getProvisioningService() (its own calls sit behind a build-time reseller switch),
 * so each job starts the app and then drives the SDK from there, with this test as the host's
 * provisioning listener.
 */
public class SdkJobsTest extends AppTestCase {

    /**
     * The e-mail the stub server keeps for the demo account: recovery with it changes the password
     * checked under username demo, and the sign-in form shows it as the remembered username.
     */
    private static final String DEMO_EMAIL = "demo@streannott.test";

    /** The sessions the SDK handed to the host's listener, in order. */
    private final List<UserSessionItem> signedIn = new ArrayList<>();

    /** The screen the app started on. */
    private Activity appScreen;

    @After
    public void forgetHost() {
        // The listener is static on the SDK, so it would outlive the test and keep appending to
        // this instance's list if it were not cleared.
        VelvalinProvisioning.setProvisionListener(null);
        // the SDK keeps its dialog in a static field; a dialog left showing would swallow the next
        CustomDialog.dismiss();
    }

    /** Starts the app, hands the SDK this test as its listener and returns the SDK. */
    private VelvalinProvisioning provisioning() {
        // The app has to be started first, because starting it is what configures the SDK (see the
        // REST test below).
        appScreen = startApp();
        VelvalinProvisioning provisioning = AppController.getInstance().getProvisioningService();
        // The listener is set after the app has handed out the service, so sessions land in this
        // test's list in the order they arrive, and signedIn.get(0) is the first.
        VelvalinProvisioning.setProvisionListener((UserSessionItem session, BaseActivity activity) -> signedIn.add(session));
        return provisioning;
    }

    /** Opens the SDK's sign-in pager the way the app does (startSignIn from a screen). */
    private ScreenSignIn openSignIn(VelvalinProvisioning provisioning) {
        // startSignIn only starts an activity through an intent; follow picks up the screen it
        // asked for so the test can drive it.
        provisioning.startSignIn(appScreen);
        return follow(ScreenSignIn.class);
    }

    /**
     * Page 0 of the pager is the greeting and page 1 holds the fields. The login button moves the
     * pager, and the wait guards against the move not having happened yet. viewPager is a static
     * field on ScreenSignIn, so it always reads the pager of the latest screen.
     */
    private ScreenSignIn openSignInFields(VelvalinProvisioning provisioning) {
        ScreenSignIn screen = openSignIn(provisioning);
        screen.findViewById(R.id.fragment_sign_in_greeting_login).performClick();
        waitUntil("the fields page", () -> ScreenSignIn.viewPager.getCurrentItem() == 1);
        return screen;
    }

    /**
     * Password inputs are compound items, so the text goes to the EditText nested under
     * view_password_item_field and not to the item itself.
     */
    private static void typePassword(Activity screen, int itemId, String text) {
        ((EditText) screen.findViewById(itemId).findViewById(R.id.view_password_item_field)).setText(text);
    }

    /**
     * The loading overlay is a FragmentDeemLoading fragment. Only an added one counts, so a
     * fragment that is still listed but already removed reads as no overlay.
     */
    private static boolean overlayShown(BaseActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentDeemLoading && fragment.isAdded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The latest dialog may already have been dismissed. Returning null unless it is still showing
     * lets callers tell "nothing open" apart from "the last dialog was closed".
     */
    private static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Precondition: a dialog is showing, which waitForDialog checks before it reads the text.
     */
    private static String dialogText(int id) {
        return ((TextView) showingDialog().findViewById(id)).getText().toString();
    }

    /**
     * The match is on the text, so an earlier dialog with different wording, or no dialog yet,
     * keeps the wait going.
     */
    private static void waitForDialog(String text) {
        waitUntil("a dialog saying " + text, () -> showingDialog() != null
                && dialogText(R.id.custom_dialog_text).equals(text));
    }

    /**
     * Precondition: a dialog is showing, normally one that waitForDialog has just found.
     */
    private static void tapDialog(int buttonId) {
        showingDialog().findViewById(buttonId).performClick();
    }

    /** A GET on the stub server; SDK paths get the API's Basic credentials. */
    private String stub(String path) {
        // The reply is flattened to "status body", for example "200 {...}" or "404 ...", so
        // callers test it with startsWith or contains.
        Reply reply = call("GET", path, "Basic c21hcnRwaG9uZTp0ZXN0", null);
        return reply.status + " " + reply.body;
    }

    /** The code the stub server "e-mailed" to the address. */
    private String mailedCode(String email) throws Exception {
        String reply = stub("stub/last-authcode?username=" + email);
        // substring(4) drops a three-digit status and its space, e.g. "200 {\"code\":...}" becomes
        // the JSON object. It relies on the stub having a code for the address.
        return new org.json.JSONObject(reply.substring(4)).getString("code");
    }

    /**
     * Only fills the fields and taps sign-in; it does not wait, so each caller waits for the
     * outcome it expects.
     */
    private void signInWithFields(ScreenSignIn screen, String username, String password) {
        type(screen, R.id.fragment_sign_in_field_username, username);
        type(screen, R.id.fragment_sign_in_field_password, password);
        screen.findViewById(R.id.fragment_sign_in_field_velvalin_signin).performClick();
    }

    // ------------------------------------------------------------------ one test per job

    @Test
    public void provisioningServiceOpensTheSignInPager() {
        // Runs startSignIn itself instead of openSignIn so it can inspect the intent before the
        // screen is launched.
        VelvalinProvisioning provisioning = provisioning();
        assertNotNull(provisioning);

        provisioning.startSignIn(appScreen);
        Intent intent = nextStartedActivity();
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so the sign-in screen starts a fresh
        // task in place of the app's screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        ScreenSignIn screen = launch(intent);

        // page 0: the greeting, without an action bar
        assertEquals(0, ScreenSignIn.viewPager.getCurrentItem());
        // The greeting page hides the action bar; it appears only once the pager reaches the
        // fields page.
        assertFalse(screen.getSupportActionBar().isShowing());
        assertTrue(visibleTexts(screen).contains("Sign in with Google"));

        // The login button on the greeting moves the pager to page 1, and the wait covers the move
        // not being immediate.
        screen.findViewById(R.id.fragment_sign_in_greeting_login).performClick();
        waitUntil("the fields page", () -> ScreenSignIn.viewPager.getCurrentItem() == 1);
        assertTrue(screen.getSupportActionBar().isShowing());
        // Page 1 shows the action bar titled with the fields page's string.
        assertEquals(screen.getString(R.string.title_screen_sign_in_fields), screen.getSupportActionBar().getTitle());

        // back goes to the greeting, then closes the screen
        screen.onBackPressed();
        // The first back press only turns the pager back to page 0 and leaves the screen open.
        assertEquals(0, ScreenSignIn.viewPager.getCurrentItem());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        // The second back press, now on the greeting, finishes the screen.
        assertTrue(screen.isFinishing());
    }

    /**
     * With valid demo credentials the SDK signs in, the host listener receives the session, and
     * the stub gains a device for the account.
     */
    @Test
    public void signInWithUsernameAndPasswordReachesTheHost() {
        ScreenSignIn screen = openSignInFields(provisioning());

        signInWithFields(screen, DEMO_USER, DEMO_PASSWORD);

        waitUntil("the host to hear of the sign-in", () -> !signedIn.isEmpty());
        // The name and token come from the stub server's answer, which the SDK passes on in the
        // session.
        assertEquals("Demo User", signedIn.get(0).getName());
        assertFalse(signedIn.get(0).getToken().isEmpty());
        // the account had no device yet: the SDK added one for this phone
        assertTrue(stub("user/device?username=demo").contains("\"alias\":\"Mobile\""));
    }

    /**
     * The device holds one Google account; picking it in the account chooser should end in a
     * session whose account the stub creates from the Google token.
     */
    @Test
    public void googleSignInWithTheDeviceAccountReachesASession() {
        // Registers an account of type com.google in the shadow AccountManager, so the chooser has
        // an account to offer.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ann@gmail.com", "com.google"));
        ScreenSignIn screen = openSignIn(provisioning());

        screen.findViewById(R.id.fragment_sign_in_greeting_google_signin).performClick();
        // The Google button starts the account chooser, and the test takes that intent to answer
        // it.
        Intent picker = nextStartedActivity();
        // Feeds the chooser's result back as if the user had picked the account, with its name
        // under KEY_ACCOUNT_NAME.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@gmail.com"));

        waitUntil("the host to hear of the sign-in", () -> !signedIn.isEmpty());
        assertFalse(signedIn.get(0).getToken().isEmpty());
        // the stub server made the account from the Google token, with a device for this phone
        assertTrue(stub("user/device?username=ann@gmail.com").contains("\"alias\":\"Mobile\""));
    }

    /**
     * No Facebook account exists on the device, so the SDK answers with a refusal toast and must
     * leave the greeting usable.
     */
    @Test
    public void facebookSignInWithoutADeviceAccountShowsTheRefusal() {
        ScreenSignIn screen = openSignIn(provisioning());

        screen.findViewById(R.id.fragment_sign_in_greeting_facebook_signin).performClick();

        // The refusal arrives as a toast, and the wait covers its delivery not being immediate.
        waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.string_unable_to_process_request), ShadowToast.getTextOfLatestToast());
        // After the refusal the overlay is gone and the button is enabled again, so the user can
        // retry.
        assertFalse(overlayShown(screen));
        assertTrue(screen.findViewById(R.id.fragment_sign_in_greeting_facebook_signin).isEnabled());
        assertTrue(signedIn.isEmpty());
    }

    /**
     * The full sign-up: form, e-mailed code, then a device alias, ending with a session for the
     * new account.
     */
    @Test
    public void signUpByEmailCodeCreatesTheAccountAndSignsIn() throws Exception {
        ScreenSignUpMore more = startSignUp(openSignIn(provisioning()), "ann@example.org");

        // the screen asks for the e-mailed code
        waitForDialog(more.getString(R.string.string_enter_code_message));
        // The positive button only dismisses the notice that a code was sent; the code field is
        // filled next.
        tapDialog(R.id.custom_dialog_positive_button);
        type(more, R.id.screen_sign_up_more_code, mailedCode("ann@example.org"));
        // no alias yet: the account is made, the device waits for one and Finish can be tapped again
        more.findViewById(R.id.screen_sign_up_more_finish).performClick();
        EditText alias = (EditText) more.findViewById(R.id.screen_sign_up_more_alias);
        // Finish with a code but no alias marks the alias field with an error instead of reporting
        // a session.
        waitUntil("the alias to be asked for", () -> alias.getError() != null);
        assertTrue("Finish is usable again", more.findViewById(R.id.screen_sign_up_more_finish).isEnabled());
        assertTrue(signedIn.isEmpty());
        type(more, R.id.screen_sign_up_more_alias, "Ann's phone");
        more.findViewById(R.id.screen_sign_up_more_finish).performClick();

        waitUntil("the host to hear of the sign-in", () -> !signedIn.isEmpty());
        // The name joins the first and last names that fillSignUp typed.
        assertEquals("Zoë Lee", signedIn.get(0).getName());
        // Signing in with the new address and password succeeds, and the reply lists the device
        // under the alias typed in the second round.
        assertTrue(stub("user/authenticate?username=ann@example.org&password=secret12&provider=3")
                .contains("\"alias\":\"Ann's phone\""));
    }

    /** Fills the first sign-up step with the given e-mail and goes on to the code step. */
    private ScreenSignUpMore startSignUp(ScreenSignIn screen, String email) {
        // Submitting the completed first step opens the code-and-alias screen.
        ScreenSignUp up = fillSignUp(screen, email);
        up.findViewById(R.id.screen_sign_up_fields_velvalin_signup).performClick();
        return follow(ScreenSignUpMore.class);
    }

    /**
     * Fills every field with valid values but does not submit, so a test can spoil one field
     * before submitting.
     */
    private ScreenSignUp fillSignUp(ScreenSignIn screen, String email) {
        // The sign-up button lives on the greeting page, so the sign-in screen is still on page 0
        // here.
        screen.findViewById(R.id.fragment_sign_in_greeting_signup_button).performClick();
        ScreenSignUp up = follow(ScreenSignUp.class);
        type(up, R.id.screen_sign_up_fields_name, "Zoë");
        type(up, R.id.screen_sign_up_fields_lname, "Lee");
        type(up, R.id.screen_sign_up_fields_email, email);
        typePassword(up, R.id.screen_sign_up_fields_password, "secret12");
        typePassword(up, R.id.screen_sign_up_fields_repassword, "secret12");
        ((CheckBox) up.findViewById(R.id.screen_sign_up_fields_terms_of_service)).setChecked(true);
        return up;
    }

    /**
     * Recovery goes through two rounds of the same button: the first sends a code to the e-mail,
     * the second sets the new password with that code.
     */
    @Test
    public void recoverPasswordWithTheEmailedCode() throws Exception {
        ScreenSignIn screen = openSignInFields(provisioning());
        // The forgot-password link is on the fields page, which is why the test opens that page
        // first.
        screen.findViewById(R.id.fragment_sign_in_field_forgot_password_link).performClick();
        ScreenRecoverPassword recover = follow(ScreenRecoverPassword.class);

        type(recover, R.id.screen_recover_password_email_layout_email, DEMO_EMAIL);
        // The first tap asks the server to mail a code; the dialog says so.
        recover.findViewById(R.id.screen_recover_password_button).performClick();
        waitForDialog(recover.getString(R.string.string_enter_code_message));
        tapDialog(R.id.custom_dialog_positive_button);

        type(recover, R.id.screen_recover_password_layout_code, mailedCode(DEMO_EMAIL));
        typePassword(recover, R.id.screen_recover_password_layout_password, "newpass77");
        typePassword(recover, R.id.screen_recover_password_layout_re_password, "newpass77");
        // The second tap, with the code and matching passwords, resets the password.
        recover.findViewById(R.id.screen_recover_password_button).performClick();

        waitForDialog(recover.getString(R.string.string_success_reset_password));
        tapDialog(R.id.custom_dialog_positive_button);
        // Confirming the success dialog closes the recovery screen.
        assertTrue(recover.isFinishing());
        // After the reset the new password signs in (200) and the old one is refused (403).
        assertTrue(stub("user/authenticate?username=demo&password=newpass77&provider=3").startsWith("200 "));
        assertTrue(stub("user/authenticate?username=demo&password=demo123&provider=3").startsWith("403 "));
    }

    /**
     * Follows the session through its queries: none before sign-in, one after, none again after
     * sign-out, with only the username remembered.
     */
    @Test
    public void sessionQueriesAndSignOut() {
        VelvalinProvisioning provisioning = provisioning();
        // Before any sign-in the service reports no session and returns null.
        assertFalse(provisioning.isActiveSession());
        assertNull(provisioning.getUserSession());
        // no other app shares a session here
        assertNull(provisioning.getSharedSession());

        ScreenSignIn screen = openSignInFields(provisioning);
        signInWithFields(screen, DEMO_USER, DEMO_PASSWORD);
        waitUntil("the sign-in", () -> !signedIn.isEmpty());
        assertTrue(provisioning.isActiveSession());
        assertEquals("Demo User", provisioning.getUserSession().getName());

        // signOut reports true here and clears both the active flag and the stored session.
        assertTrue(provisioning.signOut());
        assertFalse(provisioning.isActiveSession());
        assertNull(provisioning.getUserSession());
        // "remember my username" is on by default: the next sign-in starts with it filled in
        ScreenSignIn again = openSignInFields(provisioning);
        // The remembered username is filled in as DEMO_EMAIL even though DEMO_USER was typed, and
        // the password field starts empty.
        assertEquals(DEMO_EMAIL, ((EditText) again.findViewById(R.id.fragment_sign_in_field_username)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.fragment_sign_in_field_password)).getText().toString());
    }

    /** Collects one REST SDK call's results, which arrive on the call's own thread. */
    private static final class Call implements OnHttpRequestListener {
        /**
         * The fields are volatile because the SDK writes them from the request's thread while
         * waitUntil reads them from the test thread.
         */
        volatile boolean started;
        /**
         * Status stays null until the request finishes, which is what await waits for; 0 is a real
         * value (no server), not "pending".
         */
        volatile Integer status;
        volatile String body;

        @Override
        public void onRequestStarted(Provider.REQUEST_TYPE type, Provider.PROVIDER_TYPE provider) {
            started = true;
        }

        @Override
        public void onRequestFinished(Provider.REQUEST_TYPE type, Provider.PROVIDER_TYPE provider, int status,
                String message, Object response) {
            // The body is written before the status. With both fields volatile, a reader that sees
            // a non-null status also sees the body.
            body = (String) response;
            this.status = status;
        }

        /**
         * Returns this so a call can be awaited and read in one expression.
         */
        Call await() {
            waitUntil("the SDK call to finish", () -> status != null);
            return this;
        }
    }

    @Test
    public void restSdkCallsTheConfiguredServer() {
        // Starting the app is what points the REST SDK at the stub server; a Velvalin made before
        // that would have no server to call.
        provisioning();   // configures the REST SDK with the app's velvalin_api_domain setting
        Velvalin api = new Velvalin(RuntimeEnvironment.getApplication());

        RequestData device = new RequestData();
        device.setUsername(DEMO_USER);
        device.putString("alias", "Living room");
        Call add = new Call();
        // The request runs on its own thread, and its results reach the listener, add.
        api.addDeviceVirtual(add, device);
        // The cast unboxes the Integer that await has confirmed is non-null.
        assertEquals(200, (int) add.await().status);
        // onRequestStarted has also been called by the time the request has finished.
        assertTrue(add.started);

        RequestData query = new RequestData();
        query.setUsername(DEMO_USER);
        Call list = new Call();
        api.getDeviceInfo(list, query);
        assertEquals(200, (int) list.await().status);
        // The list call returns the device added above, so the two calls share state on the stub.
        assertTrue(list.body, list.body.contains("\"alias\":\"Living room\""));
    }

    /**
     * Network checks: the ping check runs without a ping binary, and the connection type checks
     * run against shadowed connectivity state.
     */
    @Test
    public void networkChecksOnTheJvm() throws Exception {
        startApp();   // the app hands its ping host (setting network_ping_host) to Network

        // there is no /system/bin/ping here: the check reports offline instead of failing
        assertFalse(Network.isOnline());
        // Arrays let the lambda write results that the test thread then reads. Index 0 holds
        // hasInternet and index 1 holds proxy.
        final Boolean[] reported = new Boolean[2];
        Thread[] thread = new Thread[1];
        Network.isOnlineAsync((hasInternet, proxy) -> {
            thread[0] = Thread.currentThread();
            // The proxy flag is written before the hasInternet flag, so once the wait sees index 0
            // set, index 1 is set as well.
            reported[1] = proxy;
            reported[0] = hasInternet;
        });
        waitUntil("the async check", () -> reported[0] != null);
        assertFalse(reported[0]);
        assertFalse(reported[1]);
        // The callback runs on a thread other than the test thread.
        assertNotEquals(Thread.currentThread(), thread[0]);

        Context app = RuntimeEnvironment.getApplication();
        // Wi-Fi connected and mobile disconnected: asking for WIFI or ANY succeeds, asking for
        // MOBILE fails.
        setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI", true);
        setNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE", false);
        assertTrue(Network.isNetworkAvailableByType(app, Network.CONECTION_TYPE.CONECTION_WIFI));
        assertFalse(Network.isNetworkAvailableByType(app, Network.CONECTION_TYPE.CONECTION_MOBILE));
        assertTrue(Network.isNetworkAvailableByType(app, Network.CONECTION_TYPE.CONECTION_ANY));
        // With Wi-Fi also disconnected, no type is connected, so ANY fails too.
        setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI", false);
        assertFalse(Network.isNetworkAvailableByType(app, Network.CONECTION_TYPE.CONECTION_ANY));
    }

    /** Puts a network of the type, named as on a device ("WIFI", "MOBILE"), into the connectivity state. */
    @SuppressWarnings("deprecation")
    private static void setNetwork(int type, String name, boolean connected) {
        // Both the detailed and the simple state follow connected; the 0 is the subtype and true
        // marks the network as available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // The factory above takes no type name, so the name is written into the NetworkInfo's
        // field directly.
        ReflectionHelpers.setField(info, "mTypeName", name);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Stores the info in the shadow ConnectivityManager under its type, where later queries
        // for that type find it.
        shadowOf(cm).setNetworkInfo(type, info);
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void signInRefusalsShowTheirReasonAndStoreNothing() {
        // Each refusal must leave the form usable and must not report a session or store one.
        ScreenSignIn screen = openSignInFields(provisioning());

        // empty fields: marked required, nothing is sent
        signInWithFields(screen, "", "");
        // Empty fields are caught before any request: both fields carry an error and the overlay
        // never appears.
        assertNotNull(((EditText) screen.findViewById(R.id.fragment_sign_in_field_username)).getError());
        assertNotNull(((EditText) screen.findViewById(R.id.fragment_sign_in_field_password)).getError());
        assertFalse(overlayShown(screen));

        // wrong password: the server's reason in a dialog, the form usable again
        signInWithFields(screen, DEMO_USER, "wrong");
        // The dialog shows the server's own message for a wrong password.
        waitForDialog("Wrong username or password");
        assertEquals(screen.getString(R.string.string_oops), dialogText(R.id.custom_dialog_title));
        // The overlay is removed after the reply, so the wait covers the time between the dialog
        // and its removal.
        waitUntil("the overlay to go", () -> !overlayShown(screen));
        assertTrue(screen.findViewById(R.id.fragment_sign_in_field_velvalin_signin).isEnabled());
        assertTrue(signedIn.isEmpty());
        // The service holds no session after the refusal.
        assertFalse(AppController.getInstance().getProvisioningService().isActiveSession());
    }

    @Test
    public void signUpRefusesBadFormsKnownEmailsAndWrongCodes() throws Exception {
        // Sign-up refusals come in three kinds: a form the app rejects, an address that already
        // has an account, and a wrong code on the second screen.
        ScreenSignIn screen = openSignIn(provisioning());
        ScreenSignUp up = fillSignUp(screen, "ann@example.org");

        // terms not accepted, passwords that differ: no code is requested
        ((CheckBox) up.findViewById(R.id.screen_sign_up_fields_terms_of_service)).setChecked(false);
        // A repeat password that differs from "secret12" is flagged while typing ("don't match")
        // and again on submit.
        typePassword(up, R.id.screen_sign_up_fields_repassword, "secret13");
        assertTrue(visibleTexts(up).contains("don't match"));
        up.findViewById(R.id.screen_sign_up_fields_velvalin_signup).performClick();
        // The unchecked terms box makes submit show a toast.
        assertEquals(up.getString(R.string.string_accept_terms_of_service), ShadowToast.getTextOfLatestToast());
        assertNotNull(((EditText) up.findViewById(R.id.screen_sign_up_fields_repassword)
                .findViewById(R.id.view_password_item_field)).getError());
        // A 404 for the address means no code was mailed, so no request reached the server.
        assertTrue(stub("stub/last-authcode?username=ann@example.org").startsWith("404 "));

        // an e-mail that has an account: offered to sign in instead, which opens the fields page
        ((CheckBox) up.findViewById(R.id.screen_sign_up_fields_terms_of_service)).setChecked(true);
        typePassword(up, R.id.screen_sign_up_fields_repassword, "secret12");
        type(up, R.id.screen_sign_up_fields_email, DEMO_EMAIL);
        // With the form valid again but the demo account's e-mail, the server reports the address
        // as taken.
        up.findViewById(R.id.screen_sign_up_fields_velvalin_signup).performClick();
        waitForDialog(up.getString(R.string.string_account_already_exists_signin));
        tapDialog(R.id.custom_dialog_positive_button);
        // Accepting the offer closes the sign-up screen and leaves the sign-in pager on its fields
        // page (1).
        assertTrue(up.isFinishing());
        assertEquals(1, ScreenSignIn.viewPager.getCurrentItem());

        // a wrong code: marked on the field, no account is made
        ScreenSignUpMore more = startSignUp(screen, "ann@example.org");
        waitForDialog(more.getString(R.string.string_enter_code_message));
        tapDialog(R.id.custom_dialog_positive_button);
        String code = mailedCode("ann@example.org");
        // Changes only the first digit of the real code, adding one and wrapping at 10, so
        // "482913" becomes "582913" and "9…" becomes "0…". This assumes the code starts with a
        // digit.
        type(more, R.id.screen_sign_up_more_code, (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1));
        type(more, R.id.screen_sign_up_more_alias, "Ann's phone");
        more.findViewById(R.id.screen_sign_up_more_finish).performClick();
        // The refusal is marked on the code field, not shown in a dialog.
        waitUntil("the refusal", () -> ((EditText) more.findViewById(R.id.screen_sign_up_more_code)).getError() != null);
        assertEquals(more.getString(R.string.string_invalid_confirmation_code),
                ((EditText) more.findViewById(R.id.screen_sign_up_more_code)).getError().toString());
        assertTrue(more.findViewById(R.id.screen_sign_up_more_finish).isEnabled());
        assertTrue(signedIn.isEmpty());
        // A 403 when signing in shows that no account was made with these credentials.
        assertTrue(stub("user/authenticate?username=ann@example.org&password=secret12&provider=3").startsWith("403 "));
    }

    @Test
    public void recoveryRefusesUnknownEmailsAndWrongCodes() throws Exception {
        // Recovery refusals: a malformed address, an address without an account, and a wrong code.
        ScreenSignIn screen = openSignInFields(provisioning());
        screen.findViewById(R.id.fragment_sign_in_field_forgot_password_link).performClick();
        ScreenRecoverPassword recover = follow(ScreenRecoverPassword.class);

        // not an e-mail: marked on the field
        type(recover, R.id.screen_recover_password_email_layout_email, "nobody");
        // An address without "@" is marked on the field before anything is sent.
        recover.findViewById(R.id.screen_recover_password_button).performClick();
        assertNotNull(((EditText) recover.findViewById(R.id.screen_recover_password_email_layout_email)).getError());

        // no account for the e-mail: the server's reason
        type(recover, R.id.screen_recover_password_email_layout_email, "nobody@example.org");
        recover.findViewById(R.id.screen_recover_password_button).performClick();
        // An unknown address gets the server's message.
        waitForDialog("No account with this e-mail");
        tapDialog(R.id.custom_dialog_positive_button);
        // The password fields stay hidden, so the screen is still on its e-mail step.
        assertEquals(View.GONE, recover.findViewById(R.id.screen_recover_password_password_layout).getVisibility());

        // a wrong code: refused, the old password still works
        type(recover, R.id.screen_recover_password_email_layout_email, DEMO_EMAIL);
        recover.findViewById(R.id.screen_recover_password_button).performClick();
        waitForDialog(recover.getString(R.string.string_enter_code_message));
        tapDialog(R.id.custom_dialog_positive_button);
        String code = mailedCode(DEMO_EMAIL);
        // The same first-digit change as in the sign-up test gives a code that differs from the
        // real one.
        type(recover, R.id.screen_recover_password_layout_code, (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1));
        typePassword(recover, R.id.screen_recover_password_layout_password, "newpass77");
        typePassword(recover, R.id.screen_recover_password_layout_re_password, "newpass77");
        recover.findViewById(R.id.screen_recover_password_button).performClick();
        waitForDialog("Invalid recovery code");
        // A wrong code leaves the screen open.
        assertFalse(recover.isFinishing());
        // The old password still signs in (200), so nothing was reset.
        assertTrue(stub("user/authenticate?username=demo&password=demo123&provider=3").startsWith("200 "));
    }

    @Test
    public void restSdkReportsRefusalsAndAnUnreachableServer() {
        provisioning();
        // Made after provisioning() so it calls the configured stub server.
        Velvalin api = new Velvalin(RuntimeEnvironment.getApplication());

        // a refusal keeps the server's status and its reason
        RequestData device = new RequestData();
        // A username the stub has no account for, so adding a device is refused.
        device.setUsername("nobody");
        device.putString("alias", "Kitchen");
        Call refused = new Call();
        api.addDeviceVirtual(refused, device);
        // The listener receives the server's 404 unchanged.
        assertEquals(404, (int) refused.await().status);
        // ResponseData parses the refusal body into its code and the message meant for the user.
        assertEquals(24, new ResponseData(refused.body).getCode());
        assertEquals("No such account", new ResponseData(refused.body).getUserMessage());

        // no server: status 0 and an empty body, still on the listener
        server.stop();
        Call unreachable = new Call();
        api.getDeviceInfo(unreachable, device);
        // A failed connection still reaches the listener: status 0, body the empty string, and
        // onRequestStarted was called.
        assertEquals(0, (int) unreachable.await().status);
        assertEquals("", unreachable.body);
        assertTrue(unreachable.started);
    }
}
