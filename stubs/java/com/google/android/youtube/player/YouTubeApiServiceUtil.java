// Stand-in for the YouTube Android Player API's YouTubeApiServiceUtil (1.2.x): the YouTube
// player service is not part of this build, so it is always reported missing and callers open
// the video's web page instead.
package com.google.android.youtube.player;

import android.content.Context;

public final class YouTubeApiServiceUtil {

    private YouTubeApiServiceUtil() {
    }

    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        return YouTubeInitializationResult.SERVICE_MISSING;
    }
}
