// Stand-in for the Facebook Android SDK's com.facebook.AccessToken (4.x API): holds the token text
// and the account it was issued to.
package com.facebook;

public final class AccessToken {

    private final String mToken;
    private final String mUserId;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }
}
