package com.garrilin.streannott;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.garrilin.streannott.activity.LoginActivity;
import com.garrilin.streannott.activity.LoginConnectActivity;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.SplashscreenActivity;
import com.garrilin.streannott.domain.reseller.AppSetting;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the stub server of stubs/, which starts fresh for each test.
 * The helpers follow the app the way a user does: from the launcher, through each screen the app
 * itself opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String DEMO_USER = "demo";
    protected static final String DEMO_PASSWORD = "demo123";

    private static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";

    protected StubServer server;

    @Before
    public void startStubServer() {
        server = StubServer.start();
    }

    @After
    public void stopStubServer() {
        server.stop();
    }

    /** Runs the main looper (and lets the network threads work) until the condition holds. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 1500; i++) {
                if (condition.call()) {
                    return;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError("failed while waiting for " + what, e);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Waits for the next screen the app opens and returns the intent it used. The system's permission
     * requests (home asks for the location) are no screen of the app and are passed over.
     */
    public static Intent nextStartedActivity() {
        final Intent[] started = new Intent[1];
        waitUntil("a screen to open", () -> {
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null
                    && !(started[0].getComponent() == null && PERMISSION_REQUEST.equals(started[0].getAction()));
        });
        return started[0];
    }

    /** Drops the screens opened so far (e.g. the home screen's location permission request). */
    public static void forgetStartedScreens() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** How many receivers of the given type the app has registered for the token-refresh broadcast. */
    public static long tokenRefreshReceivers(Class<? extends BroadcastReceiver> type) {
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("tokenBroadcastReceiverIntent"))
                .stream().filter(type::isInstance).count();
    }

    /** Brings up the screen an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the app to open the given screen and brings it up. */
    public static <T extends Activity> T follow(Class<T> expected) {
        Intent intent = nextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    /** Starts the app from its launcher and brings up the screen the splash routes to. */
    public static Activity startApp() {
        // screens opened before (e.g. a permission request of the last screen) are not the splash's
        forgetStartedScreens();
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        return launch(nextStartedActivity());
    }

    /** Starts the app and signs in as the given user through the sign-in screens; returns the home screen. */
    public static MainLayoutActivity signIn(String username, String password) {
        Activity screen = startApp();
        if (screen instanceof LoginConnectActivity) {
            ((LoginConnectActivity) screen).loginWithEmail(null);
            screen = follow(LoginActivity.class);
        }
        LoginActivity login = (LoginActivity) screen;
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_login_btn).performClick();
        return follow(MainLayoutActivity.class);
    }

    public static MainLayoutActivity signIn() {
        return signIn(DEMO_USER, DEMO_PASSWORD);
    }

    /** The texts a user sees on the screen, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts a view and the views in it show, top to bottom (the view need not be on screen). */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** The texts a dialog shows, top to bottom. */
    public static List<String> dialogTexts(Dialog dialog) {
        return visibleTexts(dialog.getWindow().getDecorView());
    }

    /** The views of the given kind in a view tree, the root included. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Taps the shown button with this label (in any case). */
    public static void clickButton(Activity screen, String label) {
        for (Button button : findAll(screen.getWindow().getDecorView(), Button.class)) {
            if (button.isShown() && label.equalsIgnoreCase(button.getText().toString())) {
                button.performClick();
                return;
            }
        }
        fail("no button " + label + " in " + visibleTexts(screen));
    }

    /** Types the text into the screen's field with this id. */
    public static EditText type(Activity screen, int id, String text) {
        EditText field = (EditText) screen.findViewById(id);
        field.setText(text);
        return field;
    }

    /** Waits for an alert (not a progress dialog) to show and returns it. */
    public static AlertDialog alert() {
        waitUntil("an alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // ------------------------------------------------------------------ the main menu

    /** Slides the main menu in through the action bar's menu button, unless it is shown; returns its grid. */
    public static GridView openMainMenu(Activity screen) {
        GridView grid = (GridView) screen.findViewById(R.id.main_menu_gridview);
        // the menu stays open on a screen the test does not leave (no pause hides it)
        if (!grid.isShown()) {
            shadowOf(screen).clickMenuItem(R.id.action_menu);
        }
        assertTrue("the main menu is not shown", grid.isShown());
        waitUntil("the main menu", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return grid;
    }

    /** The names of the main menu's entries, in order. */
    public static List<String> menuLabels(GridView grid) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            labels.add(((TextView) item.findViewById(R.id.item_menu_name)).getText().toString());
        }
        return labels;
    }

    /** Slides the main menu in and taps the entry that shows the given name. */
    public static void openMenuEntryNamed(Activity screen, String name) {
        GridView grid = openMainMenu(screen);
        int position = menuLabels(grid).indexOf(name);
        assertTrue("no menu entry " + name + " in " + menuLabels(grid), position >= 0);
        tapMenuEntry(grid, position);
    }

    /** Slides the main menu in and taps the entry with the given tag (the section the reseller set up). */
    public static void openMenuEntryTagged(Activity screen, String tag) {
        GridView grid = openMainMenu(screen);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (tag.equals(((AppSetting) grid.getAdapter().getItem(i)).getTag())) {
                tapMenuEntry(grid, i);
                return;
            }
        }
        fail("no menu entry " + tag);
    }

    private static void tapMenuEntry(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, grid.getItemIdAtPosition(position));
    }

    // ------------------------------------------------------------------ the stub server's side

    /** A server's answer: its status and its body. */
    protected static final class Reply {
        final int status;
        final byte[] bytes;
        final String body;

        Reply(int status, byte[] bytes) {
            this.status = status;
            this.bytes = bytes;
            this.body = new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /**
     * A request to the stub server (a path) or to a URL, as another client (a browser, the player) makes
     * it. A body that starts with { goes as JSON, any other as a form.
     */
    protected Reply call(String method, String pathOrUrl, String authorization, String body) {
        try {
            URL url = new URL(pathOrUrl.startsWith("http") ? pathOrUrl : server.getBaseUrl() + pathOrUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json"
                        : "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            connection.disconnect();
            return new Reply(status, bytes.toByteArray());
        } catch (IOException e) {
            throw new AssertionError(method + " " + pathOrUrl, e);
        }
    }

    /** The body of a GET (a path of the stub server or a URL) that must answer 200. */
    protected byte[] httpGet(String pathOrUrl, String authorization) {
        Reply reply = call("GET", pathOrUrl, authorization, null);
        assertEquals(pathOrUrl, 200, reply.status);
        return reply.bytes;
    }

    /** The stub server's JSON answer to a GET that must answer 200. */
    protected JsonElement getJson(String path, String authorization) {
        return new JsonParser().parse(new String(httpGet(path, authorization), StandardCharsets.UTF_8));
    }

    /** The stub server's answer to a user call, made with the token the app holds. */
    protected JsonElement serverGet(String path) {
        return getJson(path, SharedPreferencesHelper.getFullAccessToken());
    }

    /** The signed-in user as the stub server keeps it. */
    protected JsonObject serverUser() {
        return serverGet("services/user").getAsJsonObject();
    }

    /** Posts JSON to the stub server, which must take it. */
    protected void postJson(String path, String json) {
        assertEquals(path, 200, call("POST", path, null, json).status);
    }

    /**
     * Answers the authorize page the app shows in its web view dialog (Twitter, Instagram) the way
     * a browser would: loads the page, sends its form with the typed value, and hands the address
     * the server redirects to (the app's callback) to the web view's client.
     */
    protected void authorizeInWebView(String field, String typed) throws IOException {
        waitUntil("the authorize page", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class).isEmpty());
        WebView page = findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class).get(0);
        URL pageUrl = new URL(shadowOf(page).getLastLoadedUrl());
        String html = new String(httpGet(pageUrl.toString(), null), StandardCharsets.UTF_8);
        Matcher action = Pattern.compile("<form [^>]*action=\"([^\"]+)\"").matcher(html);
        assertTrue(html, action.find());
        StringBuilder form = new StringBuilder(field + "=" + URLEncoder.encode(typed, "UTF-8"));
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\">").matcher(html);
        while (hidden.find()) {
            form.append('&').append(hidden.group(1)).append('=')
                    .append(URLEncoder.encode(hidden.group(2).replace("&quot;", "\"").replace("&amp;", "&"), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(pageUrl, action.group(1)).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, connection.getResponseCode());
        String callback = connection.getHeaderField("Location");
        connection.disconnect();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);
    }

    /** Creates an account without any plan on the stub server, as the register screen does. */
    protected void registerOnServer(String username, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        JsonArray emails = new JsonArray();
        emails.add(username + "@streannott.test");
        body.add("emails", emails);
        postJson("services/public/register", body.toString());
    }
}
