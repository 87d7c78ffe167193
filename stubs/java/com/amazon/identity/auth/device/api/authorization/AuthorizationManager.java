// Stand-in for Login with Amazon's AuthorizationManager: its sign-in library is not served, so the
// Amazon account this device's AccountManager holds (type "com.amazon.account") signs in; with none,
// authorize fails.
package com.amazon.identity.auth.device.api.authorization;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.AuthError;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class AuthorizationManager {

    public static final String ACCOUNT_TYPE = "com.amazon.account";

    private AuthorizationManager() {
    }

    /**
     * Answers on the main thread with the device's first Amazon account: its id (the same for the
     * same account name) and a fresh access token.
     */
    public static void authorize(Context context, final AuthorizeListener listener) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        final User user = accounts.length == 0 ? null : new User("amzn1.account."
                + UUID.nameUUIDFromBytes(accounts[0].name.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").toUpperCase(),
                accounts[0].name);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    listener.onError(new AuthError("There is no Amazon account on this device"));
                } else {
                    listener.onSuccess(new AuthorizeResult("Atza|" + UUID.randomUUID().toString().replace("-", ""), user));
                }
            }
        });
    }
}
