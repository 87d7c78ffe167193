// Stand-in for Google Mobile Ads (play-services-ads before 20.0) com.google.android.gms.ads.MobileAds: keeps the app id; no ad network is contacted.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static String applicationId;

    public static void initialize(Context context, String appId) {
        applicationId = appId;
    }
}
