// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil: there are no Play
// services in this build, so no OAuth token can be issued and getToken fails with
// GoogleAuthException "service unavailable".
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || accountName.length() == 0) {
            throw new IllegalArgumentException("Account name must not be empty");
        }
        throw new GoogleAuthException("service unavailable");
    }
}
