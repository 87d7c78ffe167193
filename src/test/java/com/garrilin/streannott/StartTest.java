/*
 * Checks where the launcher sends the user. With no stored user it opens sign-in and has stored a
 * device and a basic reseller by then. After a sign-in, a fresh launch goes straight to home.
 */
package com.garrilin.streannott;

import android.app.Activity;

import com.garrilin.streannott.activity.LoginConnectActivity;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The launcher prepares the device and the reseller, then routes to sign-in or home. */
public class StartTest extends AppTestCase {

    @Test
    public void withoutStoredUserTheAppOpensSignIn() {
        Activity first = startApp();

        assertTrue(first.getClass().getName(), first instanceof LoginConnectActivity);
        // Only presence is checked here; the stored values themselves are not.
        assertNotNull(SharedPreferencesHelper.getDevice());
        assertNotNull(SharedPreferencesHelper.getResellerBasic());
    }

    @Test
    public void withStoredUserServicesTheAppOpensHome() {
        signIn();

        assertTrue(startApp() instanceof MainLayoutActivity);
    }
}
