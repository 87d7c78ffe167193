// Stand-in for the Stripe Android SDK's com.stripe.android.model.Token (1.x API).
package com.stripe.android.model;

/**
 * A card token; only its id is sent on to the app's server.
 */
public class Token {

    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Token{id='" + id + "'}";
    }
}
