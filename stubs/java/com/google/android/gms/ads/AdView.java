// Stand-in for Google Mobile Ads com.google.android.gms.ads.AdView: a banner view that never gets an ad, so it stays hidden.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * No ad network is reached: the banner stays empty and hidden.
     */
    public void loadAd(AdRequest adRequest) {
        setVisibility(GONE);
    }
}
