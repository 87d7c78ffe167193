// Stand-in for the Facebook Android SDK's com.facebook.AccessToken (4.x API): holds the token text.
package com.facebook;

public final class AccessToken {

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
