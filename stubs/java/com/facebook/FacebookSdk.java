// Stand-in for the Facebook Android SDK's com.facebook.FacebookSdk (4.x API): keeps the context it
// is initialised with; there is no Facebook service behind it.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context sApplicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        sApplicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
