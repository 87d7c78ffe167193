/*
 * Holds one signed-in user's name, email, username and token, set only in the constructor and read
 * through getters.
 */
package org.alvalix.velvalin.provisioning.sdk.models;

public class UserSessionItem {
    private String mName;
    private String mEmail;
    private String mUsername;
    private String mToken;

    public UserSessionItem(String name, String email, String username,
            String token) {
        super();
        this.mName = name;
        this.mEmail = email;
        this.mUsername = username;
        this.mToken = token;
    }

    public String getName() {
        return mName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        // Prints every field after its label, token included, in constructor order; a null field
        // prints as "null".
        return "Session name: " + mName + " email: " + mEmail + " username: "
                + mUsername + " token: " + mToken;
    }
}
