package org.alvalix.velvalin.provisioning.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceHelper {

    /**
     * Returns the local telephone number
     * @param context The app context
     * @return The local telephone number
     */
    public static String getLocalTN(Context context) {
        // The lookup goes through the application context, whatever context the caller passes in.
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The result may be null or empty when the SIM does not report a line number.
        return telephonyManager.getLine1Number();
    }

}
