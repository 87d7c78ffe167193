// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil: there are no Play
// services in this build, so the token is one for a Google account (type "com.google") that this
// device's AccountManager holds: made on the first request for the account and scope, then kept by
// the AccountManager. An account the device does not hold is refused with GoogleAuthException.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || accountName.length() == 0) {
            throw new IllegalArgumentException("Account name must not be empty");
        }
        AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                String token = accountManager.peekAuthToken(account, scope);
                if (token == null) {
                    token = "ya29." + UUID.randomUUID().toString().replace("-", "");
                    accountManager.setAuthToken(account, scope, token);
                }
                return token;
            }
        }
        throw new GoogleAuthException("no Google account " + accountName + " on this device");
    }
}
