// Stand-in for the Stripe Android SDK's com.stripe.android.Stripe (1.x API): no payment service
// is reachable from this build, so every card is answered as unpaid through the callback.
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;

public class Stripe {

    private final String publishableKey;

    public Stripe(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    /**
     * Reports "payments unavailable" to the callback's onError, on the main thread and after the
     * caller has returned, as the real SDK answers.
     */
    public void createToken(final Card card, final TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new Exception("Payments are unavailable: no card was charged."));
            }
        });
    }
}
