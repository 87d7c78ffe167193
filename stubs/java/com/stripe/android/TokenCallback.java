// Stand-in for the Stripe Android SDK's com.stripe.android.TokenCallback (1.x API).
package com.stripe.android;

import com.stripe.android.model.Token;

/**
 * Told the outcome of Stripe.createToken: a token for the card, or why there is none.
 */
public abstract class TokenCallback {

    public abstract void onSuccess(Token token);

    public abstract void onError(Exception error);
}
