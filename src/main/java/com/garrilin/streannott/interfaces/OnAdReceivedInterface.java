package com.garrilin.streannott.interfaces;

import com.garrilin.streannott.domain.content.InsideAds;

/**
 * Receives the active campaign's ad that RetrofitTasks.getActiveCampaign found for a screen.
 */
public interface OnAdReceivedInterface {
    void onAdReceivedInterface(InsideAds ad);
}
