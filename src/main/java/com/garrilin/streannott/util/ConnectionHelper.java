package com.garrilin.streannott.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.domain.content.TicketReservation;
import com.garrilin.streannott.domain.user.Device;

/**
 * Network state checks and the addresses of the app's streams and files, all built on the
 * api_base_url setting.
 *
 * The players open stream addresses without request headers, so a stream address carries the
 * access token and the device id as query parameters. The stream file follows the publishing
 * point's externalStreamType: "hls" (the default for video) gives playlist.m3u8, any other type
 * (e.g. "mp3", the default for radio) gives stream.&lt;type&gt;.
 */
public class ConnectionHelper {

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void showNetworkProblemDialog(Context context) {
        Helper.showAlert(context, context.getString(R.string.network_problem_title),
                context.getString(R.string.network_problem_text), context.getString(R.string.ok));
    }

    /**
     * A live channel: {base}stream/channel/{channelId}/playlist.m3u8?...
     */
    public static String getChannelURL(String channelId, String externalStreamType) {
        return streamURL("channel/" + Uri.encode(channelId), externalStreamType, "hls");
    }

    /**
     * A radio station: {base}stream/radio/{radioId}/stream.mp3?...
     */
    public static String getRadioURL(String radioId, String externalStreamType) {
        return streamURL("radio/" + Uri.encode(radioId), externalStreamType, "mp3");
    }

    /**
     * A movie or news video: {base}stream/vod/{vodId}/playlist.m3u8?...
     */
    public static String getVodURL(String vodId) {
        return streamURL("vod/" + Uri.encode(vodId), null, "hls");
    }

    /**
     * The trailer of a movie: {base}stream/trailer/{vodId}/playlist.m3u8?...
     */
    public static String getVodTrailerURL(String vodId) {
        return streamURL("trailer/" + Uri.encode(vodId), null, "hls");
    }

    /**
     * An episode of a show: {base}stream/show/{showId}/episode/{episodeId}/playlist.m3u8?...
     */
    public static String getEpisodeURL(String showId, String episodeId) {
        return streamURL("show/" + Uri.encode(showId) + "/episode/" + Uri.encode(episodeId), null, "hls");
    }

    /**
     * A TV programme kept in the channel's archive (recorded TV programmes):
     * {base}stream/program/{tvProgramId}/playlist.m3u8?...
     */
    public static String getProgramURL(String tvProgramId) {
        return streamURL("program/" + Uri.encode(tvProgramId), null, "hls");
    }

    /**
     * One of the user's own recordings: {base}stream/recording/{userVideoId}/playlist.m3u8?...
     */
    public static String getRecordingURL(String userVideoId) {
        return streamURL("recording/" + Uri.encode(userVideoId), null, "hls");
    }

    /**
     * The multipart upload of a selfie ad (the caller adds the Authorization and hz-id headers).
     */
    public static String getUploadSelfieAdURL() {
        return getBaseURL() + "services/user/selfie-ads/upload";
    }

    /**
     * The wallet (pkpass) file of a bought ticket (downloaded with the Authorization header).
     */
    public static String getTicketURL(TicketReservation reservation) {
        return getBaseURL() + "services/user/tickets/" + Uri.encode(reservation.getId());
    }

    private static String getBaseURL() {
        return AppController.getInstance().getString(R.string.api_base_url);
    }

    private static String streamURL(String path, String externalStreamType, String defaultStreamType) {
        String streamType = externalStreamType != null && externalStreamType.trim().length() > 0
                ? externalStreamType.trim().toLowerCase() : defaultStreamType;
        String file = streamType.equals("hls") ? "playlist.m3u8" : "stream." + Uri.encode(streamType);

        Uri.Builder builder = Uri.parse(getBaseURL() + "stream/" + path + "/" + file).buildUpon();
        builder.appendQueryParameter("access_token", SharedPreferencesHelper.getAccessToken());
        Device device = SharedPreferencesHelper.getDevice();
        if (device != null && device.getMacAddress() != null) {
            builder.appendQueryParameter("device-id", device.getMacAddress());
        }
        return builder.build().toString();
    }
}
