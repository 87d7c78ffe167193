/*
 * Holds process-wide settings in static fields reached through a lazily created instance: a
 * Context, a debug flag and a provisioning listener. Because the fields are static, every instance
 * shares them, so a setter called through one instance changes what all getters return.
 */
package org.alvalix.velvalin.provisioning.sdk.utils;

import android.content.Context;

import org.alvalix.velvalin.provisioning.sdk.utils.delegate.OnProvisionListener;

public class GlobalConfiguration {

    /**
     * Null until setContext is called; getContext returns whatever was last set.
     */
    protected static Context sGlobalContext = null;
    /**
     * Debug mode is on unless setDebugable(false) is called.
     */
    protected static boolean sGlobalDebugable = true;
    private static OnProvisionListener sProvisionListener;

    private static GlobalConfiguration sInstance;


    public static GlobalConfiguration getInstance() {
        if (sInstance == null)
            sInstance = new GlobalConfiguration();

        return sInstance;
    }


    public void setDebugable(boolean debugable) {
        sGlobalDebugable = debugable;
    }

    public void setContext(Context context) {
        sGlobalContext = context;
    }

    public void setOnProvisionListener(OnProvisionListener listener) {
        sProvisionListener = listener;
    }

    public boolean getDebugable() {
        return sGlobalDebugable;
    }

    public Context getContext() {
        return sGlobalContext;
    }

    public OnProvisionListener getProvisionListener() {
        return sProvisionListener;
    }
}
