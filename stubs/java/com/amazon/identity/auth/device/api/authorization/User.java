// Stand-in for Login with Amazon's User: the account's id and e-mail.
package com.amazon.identity.auth.device.api.authorization;

public final class User {

    private final String mUserId;
    private final String mUserEmail;

    User(String userId, String userEmail) {
        mUserId = userId;
        mUserEmail = userEmail;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserEmail() {
        return mUserEmail;
    }
}
