package com.garrilin.streannott;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garrilin.streannott.activity.LoginActivity;
import com.garrilin.streannott.activity.LoginConnectActivity;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.SplashscreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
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

    /** Waits for the next screen the app opens and returns the intent it used. */
    public static Intent nextStartedActivity() {
        final Intent[] started = new Intent[1];
        waitUntil("a screen to open", () -> {
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null;
        });
        return started[0];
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
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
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
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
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
}
