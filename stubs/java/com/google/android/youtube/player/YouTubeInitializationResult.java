// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (1.2.x).
package com.google.android.youtube.player;

/**
 * Whether the YouTube player service can be used on this device.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
