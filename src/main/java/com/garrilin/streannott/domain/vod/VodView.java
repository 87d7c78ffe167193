package com.garrilin.streannott.domain.vod;

import com.garrilin.streannott.adapter.recycler.VodsAdapter;

/**
 * One titled row of the VOD screen with the adapter for its horizontal list of videos.
 */
public class VodView {
    private String title;
    private VodsAdapter adapter;

    public VodView(String title, VodsAdapter adapter) {
        this.title = title;
        this.adapter = adapter;
    }

    public String getTitle() {
        return title;
    }

    public VodsAdapter getAdapter() {
        return adapter;
    }
}
