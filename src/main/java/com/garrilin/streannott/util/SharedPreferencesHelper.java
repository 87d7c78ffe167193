/*
 * Keeps the app's persisted state in the single content SharedPreferences store supplied by the
 * AppController singleton, through static put/get pairs keyed by string literals. Objects are
 * serialized to JSON with Gson on write and parsed again on every read, while flags, counters and
 * timestamps are stored as primitives. Each write opens its own editor and commits synchronously.
 * Some writes derive extra keys: putResellerFull turns app settings into feature flags, and
 * putUserServices also stores a sorted channel-category list. The id lookups re-read the stored
 * user services and scan them, and logOut clears the user-bound keys by calling the remove methods
 * in turn.
 */
package com.garrilin.streannott.util;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.domain.ServerTime;
import com.garrilin.streannott.domain.content.BannerDTO;
import com.garrilin.streannott.domain.content.CategoryDTO;
import com.garrilin.streannott.domain.content.Channel;
import com.garrilin.streannott.domain.content.ChannelDTO;
import com.garrilin.streannott.domain.content.RadioDTO;
import com.garrilin.streannott.domain.content.Show;
import com.garrilin.streannott.domain.content.ShowDTO;
import com.garrilin.streannott.domain.content.TicketReservation;
import com.garrilin.streannott.domain.content.VideoOnDemand;
import com.garrilin.streannott.domain.content.VideoOnDemandDTO;
import com.garrilin.streannott.domain.reseller.AppSettingDTO;
import com.garrilin.streannott.domain.reseller.ApplicationLayoutDTO;
import com.garrilin.streannott.domain.reseller.BasicResellerDTO;
import com.garrilin.streannott.domain.reseller.EventDTO;
import com.garrilin.streannott.domain.reseller.FeaturedContentDTO;
import com.garrilin.streannott.domain.reseller.PollDTO;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.domain.reseller.YoutubeVideos;
import com.garrilin.streannott.domain.user.Device;
import com.garrilin.streannott.domain.user.IPFilterRule;
import com.garrilin.streannott.domain.user.NotificationDTO;
import com.garrilin.streannott.domain.user.PurchasedVodDTO;
import com.garrilin.streannott.domain.user.UserDTO;
import com.garrilin.streannott.domain.user.UserServicesDTO;
import com.garrilin.streannott.oauth.Token;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SharedPreferencesHelper {

    /**
     * Every accessor below goes through this method, so all keys share one preferences file and
     * one namespace; a key literal reused by two methods would overwrite the other's value.
     */
    private static SharedPreferences getContentSP() {
        return AppController.getInstance().getContentSharedPreferences();
    }

    /**
     * The whole reseller object is kept as one JSON string under its key; getResellerBasic parses
     * it back with the same Gson setup.
     */
    public static void putResellerBasic(BasicResellerDTO response) {
        getContentSP().edit().putString("responseResellerBasic", new Gson().toJson(response)).commit();
    }

    /**
     * Stores the full reseller JSON, then rebuilds the section flags from its app settings, so the
     * flags match the latest response rather than piling up across calls.
     */
    public static void putResellerFull(ResellerDTO response) {

        Logger.log("putResellerFull called");

        getContentSP().edit().putString("responseResellerFull", new Gson().toJson(response)).commit();

        // All flags are reset to false before the loop so a section dropped from the settings
        // stops being offered; when getAppSettings is null this block is skipped and the flags
        // from the previous call stay as they were.
        if (response.getAppSettings() != null) {
            putHaveMyRecordingsSettings(false);
            putHaveTvNewsSettings(false);
            putHaveTvShowsSettings(false);
            putHaveMoviesSettings(false);
            putHaveSocialSettings(false);
            putHaveVodSettings(false);
            putHaveShopSettings(false);

            // Each setting's tag is compared case-sensitively against fixed literals and sets at
            // most one flag; unknown tags are ignored. Example: settings tagged "movies" and "VOD"
            // leave haveMovies and haveVod true and the other flags false.
            for (AppSettingDTO appSetting : response.getAppSettings()) {

                if (appSetting.getTag().equals("recordings")) {
                    putHaveMyRecordingsSettings(true);

                } else if (appSetting.getTag().equals("tvshows")) {
                    putHaveTvShowsSettings(true);

                } else if (appSetting.getTag().equals("tvnews")) {
                    putHaveTvNewsSettings(true);

                } else if (appSetting.getTag().equals("movies")) {
                    putHaveMoviesSettings(true);

                } else if (appSetting.getTag().equals("sotial")) {
                    putHaveSocialSettings(true);
                } else if (appSetting.getTag().equals("channelCategories")) {
                    putHaveSocialSettings(true);
                } else if (appSetting.getTag().equals("VOD")) {
                    putHaveVodSettings(true);
                } else if (appSetting.getTag().equals("shop")) {
                    putHaveShopSettings(true);
                }

            }
        }
    }

    /**
     * Parses the stored basic reseller JSON on each call, so the caller gets a fresh object and
     * changes to it are not written back unless putResellerBasic is called.
     */
    public static BasicResellerDTO getResellerBasic() {
        return new Gson().fromJson(getContentSP().getString("responseResellerBasic", ""),
                new TypeToken<BasicResellerDTO>() {
                }.getType());
    }

    /**
     * Used by getBannerById to find banners; when nothing has been stored the caller must be ready
     * for a null result, which getBannerById checks first.
     */
    public static ResellerDTO getFullReseller() {
        return new Gson().fromJson(getContentSP().getString("responseResellerFull", ""),
                new TypeToken<ResellerDTO>() {
                }.getType());
    }

    /**
     * The EPG version is stored as a plain long; getEpgVersion returns 0 until a version is
     * stored, so callers can treat 0 as unknown.
     */
    public static void putEpgVersion(long epgVersion) {
        getContentSP().edit().putLong("epgVersion", epgVersion).commit();
    }

    public static long getEpgVersion() {
        return getContentSP().getLong("epgVersion", 0);
    }

    /**
     * This and the following have/put pairs are the section flags set by putResellerFull; each
     * getter defaults to false, so a section stays hidden until a reseller response enables it.
     */
    public static void putHaveMyRecordingsSettings(boolean have) {
        getContentSP().edit().putBoolean("haveMyRecording", have).commit();
    }

    public static boolean haveMyRecordingsSettings() {
        return getContentSP().getBoolean("haveMyRecording", false);
    }

    public static void putHaveTvShowsSettings(boolean have) {
        getContentSP().edit().putBoolean("haveTvShows", have).commit();
    }

    public static boolean haveTvShowsSettings() {
        return getContentSP().getBoolean("haveTvShows", false);
    }

    public static void putHaveTvNewsSettings(boolean have) {
        getContentSP().edit().putBoolean("haveTvNews", have).commit();
    }

    public static boolean haveTvNewsSettings() {
        return getContentSP().getBoolean("haveTvNews", false);
    }

    public static void putHaveVodSettings(boolean have) {
        getContentSP().edit().putBoolean("haveVod", have).commit();
    }

    public static boolean haveVodSettings() {
        return getContentSP().getBoolean("haveVod", false);
    }

    public static void putHaveShopSettings(boolean have) {
        getContentSP().edit().putBoolean("haveShop", have).commit();
    }

    public static boolean haveShopSettings() {
        return getContentSP().getBoolean("haveShop", false);
    }

    public static void putHaveMoviesSettings(boolean have) {
        getContentSP().edit().putBoolean("haveMovies", have).commit();
    }

    public static boolean haveMoviesSettings() {
        return getContentSP().getBoolean("haveMovies", false);
    }

    /**
     * Both this method and haveSocialSettings use the key "haveSottialTV", spelled that way; the
     * two must keep the same literal or the flag will read false.
     */
    public static void putHaveSocialSettings(boolean have) {
        getContentSP().edit().putBoolean("haveSottialTV", have).commit();
    }
    /**
     * Writes a key of its own, "haveChannelsCategories", which is separate from the flags that
     * putResellerFull resets.
     */
    public static void putHaveChannelCategories(boolean have) {
        getContentSP().edit().putBoolean("haveChannelsCategories", have).commit();
    }

    public static boolean haveSocialSettings() {
        return getContentSP().getBoolean("haveSottialTV", false);
    }

    /**
     * Linear search of the full reseller's banners by id using equals; the first match wins and
     * null is returned when no banner has that id.
     */
    public static BannerDTO getBannerById(String bannerId) {
        ResellerDTO resellerDTO = getFullReseller();

        if (resellerDTO != null) {
            if (resellerDTO.getBanners() != null) {
                for (BannerDTO bannerDTO : resellerDTO.getBanners()) {
                    if (bannerDTO.getId().equals(bannerId)) {
                        return bannerDTO;
                    }
                }
            }
        } else {
            BasicResellerDTO basicResellerDTO = getResellerBasic();

            if (basicResellerDTO != null) {
                if (resellerDTO.getBanners() != null) {
                    for (BannerDTO bannerDTO : resellerDTO.getBanners()) {
                        if (bannerDTO.getId().equals(bannerId)) {
                            return bannerDTO;
                        }
                    }
                }
            }
        }
        // Reached when no reseller is stored, the banner list is null, or no id matched.
        return null;
    }

    /**
     * Stores the layout as JSON under its own key; getApplicationLayout parses it again on every
     * call.
     */
    public static void putApplicationLayout(ApplicationLayoutDTO applicationLayoutDTO) {

        getContentSP().edit().putString("responseApplicationLayout", new Gson().toJson(applicationLayoutDTO)).commit();

    }

    public static ApplicationLayoutDTO getApplicationLayout() {
        return new Gson().fromJson(getContentSP().getString("responseApplicationLayout", ""),
                new TypeToken<ApplicationLayoutDTO>() {
                }.getType());
    }

    /**
     * The user object is cached as JSON; getUser, getUserId and movieIsPurchased all read this
     * same key.
     */
    public static void putUser(UserDTO response) {
        getContentSP().edit().putString("responseUser", new Gson().toJson(response)).commit();
    }

    public static UserDTO getUser() {
        return new Gson().fromJson(getContentSP().getString("responseUser", ""),
                new TypeToken<UserDTO>() {
                }.getType());
    }

    /**
     * Parses the stored user itself instead of calling getUser, and returns null rather than
     * throwing when no user is stored.
     */
    public static String getUserId() {
        UserDTO user = new Gson().fromJson(getContentSP().getString("responseUser", ""),
                new TypeToken<UserDTO>() {
                }.getType());
        return user == null ? null : user.getId();
    }

    /**
     * Stores the username passed through SimpleCrypto.encrypt; if encryption throws, the plain
     * value is stored under the same key, and getUsername's fallback then returns that stored
     * string as it is.
     */
    public static void putUsername(String userUsername) {
        try {
            getContentSP().edit().putString("userUsername", SimpleCrypto.encrypt(userUsername)).commit();
        } catch (Exception e) {
            getContentSP().edit().putString("userUsername", userUsername).commit();
        }
    }

    /**
     * Tries to decrypt the stored value and, when decryption throws, returns the raw stored
     * string, so values written by either branch of putUsername can be read back.
     */
    public static String getUsername() {
        String result = "";
        try {
            result = SimpleCrypto.decrypt(getContentSP().getString("userUsername", ""));
        } catch (Exception e) {
            result = getContentSP().getString("userUsername", "");
        }
        return result;
    }

    /**
     * Unlike putUsername, an encryption failure here removes the key instead of keeping a previous
     * or plain value, so getPassword will then find nothing stored.
     */
    public static void putPassword(String userPassword) {
        try {
            getContentSP().edit().putString("userPassword", SimpleCrypto.encrypt(userPassword)).commit();
        } catch (Exception e) {
            Logger.logError("cannot encrypt password", e);
            getContentSP().edit().remove("userPassword").commit();
        }
    }

    /**
     * Same decrypt-then-raw fallback as getUsername: a value that cannot be decrypted is returned
     * exactly as stored.
     */
    public static String getPassword() {
        String result = "";
        try {
            result = SimpleCrypto.decrypt(getContentSP().getString("userPassword", ""));
        } catch (Exception e) {
            result = getContentSP().getString("userPassword", "");
        }
        return result;
    }

    /**
     * Removes only the cached user JSON; the stored username, password and token keys are left in
     * place.
     */
    public static void removeUser() {
        Logger.log("REMOVE USER!!! ");

        getContentSP().edit().remove("responseUser").commit();

    }

    /**
     * Stores the services JSON and then derives the category list from the same object, so the two
     * keys stay in step only when services are written through this method.
     */
    public static void putUserServices(UserServicesDTO userServices) {
        getContentSP().edit().putString("responseUserServices",
                new Gson().toJson(userServices)).commit();

        putChannelCategories(userServices);
    }

    /**
     * Collects the distinct categories of all channels, orders them by getOrder and stores the
     * list as JSON under "channelCategories".
     */
    private static void putChannelCategories(UserServicesDTO userServices) {
        Logger.log("categoryDTOList putChannelCategories");
        // A HashSet is used to drop repeated categories; whether two channels' categories count as
        // one depends on CategoryDTO's equals and hashCode.
        Set<CategoryDTO> categoryDTOs = new HashSet<>();
        if (userServices != null && userServices.getChannels() != null) {
            for (ChannelDTO channelDTO : userServices.getChannels()) {
                if (channelDTO.getCategory() != null && channelDTO.getCategory() != null) {
                    categoryDTOs.add(channelDTO.getCategory());
                }
            }
        }
        // The set is copied into a list because HashSet has no defined order; the sort below sets
        // the order that is stored.
        List<CategoryDTO> categoryDTOList = new ArrayList<>();
        categoryDTOList.addAll(categoryDTOs);

        try {
            // Sorts ascending by order value; example: categories with orders 3, 1 and 2 are
            // stored as 1, 2, 3.
            Collections.sort(categoryDTOList, new Comparator<CategoryDTO>() {
                @Override
                public int compare(CategoryDTO o1, CategoryDTO o2) {
                    return o1.getOrder() - o2.getOrder();
                }
            });
        } catch (Exception e) {
            // If sorting throws, the error is logged and the list is still stored in whatever
            // order the set produced.
            Logger.logError("cannot order categories", e);
        }

        getContentSP().edit().putString("channelCategories", new Gson().toJson(categoryDTOList)).commit();
    }

    public static CategoryDTO getChannelsCategories() {
        return new Gson().fromJson(getContentSP().getString("channelCategories", ""),
                new TypeToken<CategoryDTO>() {
                }.getType());
    }


    /**
     * Parsed again from JSON on each call; every id lookup and getChannelsByCategory call goes
     * through this, so each lookup costs a full parse of the stored services.
     */
    public static UserServicesDTO getUserServicesDTO() {
        return new Gson().fromJson(getContentSP().getString("responseUserServices", ""),
                new TypeToken<UserServicesDTO>() {
                }.getType());
    }

    /**
     * Removes the derived category list along with the services so a later read does not find
     * categories without their channels.
     */
    public static void removeUserServices() {
        Logger.log("REMOVE USER SERVICES!!!");
        getContentSP().edit().remove("responseUserServices").commit();
        getContentSP().edit().remove("channelCategories").commit();
    }

    /**
     * Compares the selected movie's id with the id of each purchased VOD on the stored user and
     * returns true on the first match, false when the user has none listed.
     */
    public static boolean movieIsPurchased(VideoOnDemand selectedMovie) {
        UserDTO user = getUser();

        if (user.getPurchasedVODs() != null) {
            for (PurchasedVodDTO purchasedVod : user.getPurchasedVODs()) {
                if (purchasedVod.getVideoOnDemand().getId().equals(selectedMovie.getId())) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean showIsPurchased(Show selectedShow) {

        return false;
    }

    /**
     * Counts notifications whose status is exactly "unread" and stores that count together with
     * the sync time. Example: statuses unread, read, null and unread give a count of 2; a null
     * status is skipped.
     */
    public static void setUnreadNotifications(List<NotificationDTO> notifications) {
        int unreadNotifications = 0;

        for (NotificationDTO notificationDTO : notifications) {
            if (notificationDTO.getStatus() != null) {
                if (notificationDTO.getStatus().equals("unread")) {
                    unreadNotifications++;
                }
            }
        }
        // Count and timestamp are written in two separate commits, not as one unit.
        getContentSP().edit().putInt("unreadNotificationCount", unreadNotifications).commit();

        // The sync time is the device clock in milliseconds since the epoch;
        // getNotificationLastSyncTime returns 0 until the first sync.
        getContentSP().edit().putLong("unreadNotificationLastSync", new Date().getTime()).commit();
    }

    public static long getNotificationLastSyncTime() {
        return getContentSP().getLong("unreadNotificationLastSync", 0);
    }

    public static int getUnreadNotifications() {
        return getContentSP().getInt("unreadNotificationCount", 0);
    }

    /**
     * Stored as given by the caller; getLastSyncTime returns 0 when none has been stored.
     */
    public static void putLastSyncTime(long lastSyncTime) {

        getContentSP().edit().putLong("lastSyncTime", lastSyncTime).commit();

    }

    public static long getLastSyncTime() {
        return getContentSP().getLong("lastSyncTime", 0);
    }


    /**
     * Kept under the key "lastWatched", which logOut removes, so the last played featured item
     * does not outlive the session.
     */
    public static void putLastPlayedFeatured(FeaturedContentDTO featuredContentDTO) {
        getContentSP().edit().putString("lastWatched", new Gson().toJson(featuredContentDTO)).commit();
    }

    public static FeaturedContentDTO getLastPlayedFeatured() {
        return new Gson().fromJson(getContentSP().getString("lastWatched", ""),
                new TypeToken<FeaturedContentDTO>() {
                }.getType());
    }

    /**
     * Stored as a Channel; getLastPlayedChannel also accepts a stored ChannelDTO shape.
     */
    public static void putLastPlayedChannel(Channel channel) {
        getContentSP().edit().putString("lastPlayedChannel", new Gson().toJson(channel)).commit();
    }

    /**
     * First parses the stored JSON as a Channel; only if that throws is the same string parsed as
     * a ChannelDTO and wrapped in a new Channel.
     */
    public static Channel getLastPlayedChannel() {
        Channel channel = null;

        try{
            channel = new Gson().fromJson(getContentSP().getString("lastPlayedChannel", ""),
                    new TypeToken<Channel>() {
                    }.getType());
        } catch (Exception e) {
            // stored value may be a ChannelDTO; convert it
            ChannelDTO channelDTO = new Gson().fromJson(getContentSP().getString("lastPlayedChannel", ""),
                    new TypeToken<ChannelDTO>() {
                    }.getType());
            channel = new Channel(channelDTO);
        }

        return channel;
    }

    /**
     * Wraps the first channel of the stored services in a Channel; returns null when no services
     * are stored or the channel list is null or empty.
     */
    public static Channel getFirstChannel() {
        UserServicesDTO userServicesDTO = getUserServicesDTO();
        if (userServicesDTO != null) {
            List<ChannelDTO> channels = userServicesDTO.getChannels();
            if (channels != null && channels.size() > 0) {
                return new Channel(channels.get(0));
            }
        }
        return null;
    }


    /**
     * Linear scan of the stored channels comparing ids with equals; returns the first match, or
     * null when services, the list or a match are missing. The radio, VOD, news, show and YouTube
     * lookups below follow the same pattern on their own lists.
     */
    public static ChannelDTO getChannelById(String channelId) {
        UserServicesDTO userServicesDTO = getUserServicesDTO();
        if (userServicesDTO != null) {
            if (userServicesDTO.getChannels() != null) {
                for (ChannelDTO channel : userServicesDTO.getChannels()) {
                    Logger.log("getChannelById  " + channel.getId() +  " == " + channelId);
                    if (channel.getId().equals(channelId)) {
                        return channel;
                    }
                }
            }
        }

        return null;

    }

    /**
     * Holds the id of the radio being streamed; getStreamingRadioId returns an empty string when
     * none is set, and getRadioById resolves the id against the stored services.
     */
    public static void putStreamingRadio(String radioId) {
        getContentSP().edit().putString("playingRadioId", radioId).commit();
    }

    public static String getStreamingRadioId() {
        return getContentSP().getString("playingRadioId", "");
    }

    public static void removeStreamingRadio() {
        getContentSP().edit().remove("playingRadioId").commit();
    }

    public static RadioDTO getRadioById(String playingRadioId) {

        Logger.log("getRadioById " + playingRadioId);

        UserServicesDTO userServicesDTO = getUserServicesDTO();
        if (userServicesDTO != null) {
            if (userServicesDTO.getRadios() != null) {
                for (RadioDTO radio : userServicesDTO.getRadios()) {
                    Logger.log("getRadioById  " + radio.getId() +  " == " + playingRadioId);
                    if (radio.getId().equals(playingRadioId)) {
                        return radio;
                    }
                }
            }
        }

        return null;

    }

    public static VideoOnDemandDTO getVodById(String playingVodId) {

        Logger.log("getVodById " + playingVodId);

        UserServicesDTO userServicesDTO = getUserServicesDTO();
        if (userServicesDTO != null) {
            if (userServicesDTO.getVods() != null) {
                for (VideoOnDemandDTO vod : userServicesDTO.getVods()) {
                    Logger.log("getVodById " + playingVodId + " ===" + vod.getId());
                    if (vod.getId().equals(playingVodId)) {
                        return vod;
                    }
                }
            }
        }

        return null;
    }

    public static VideoOnDemandDTO getNewsById(String newsId) {

        Logger.log("getNewsById " + newsId);

        UserServicesDTO userServicesDTO = getUserServicesDTO();
        if (userServicesDTO != null) {
            if (userServicesDTO.getNews() != null) {
                for (VideoOnDemandDTO news : userServicesDTO.getNews()) {
                    Logger.log("getNewsById " + newsId + " ===" + news.getId());
                    if (news.getId().equals(newsId)) {
                        return news;
                    }
                }
            }
        }

        return null;
    }

    public static ShowDTO getShowById(String showId) {

        Logger.log("getShowById " + showId);

        UserServicesDTO userServicesDTO = getUserServicesDTO();
        if (userServicesDTO != null) {
            if (userServicesDTO.getShows() != null) {
                for (ShowDTO show : userServicesDTO.getShows()) {
                    Logger.log("getShowById " + showId + " ===" + show.getId());
                    if (show.getId().equals(showId)) {
                        return show;
                    }
                }
            }
        }

        return null;
    }

    public static YoutubeVideos getYoutubeVideoById(String youtubeVideoId) {

        Logger.log("getYoutubeVideoById " + youtubeVideoId);

        UserServicesDTO userServicesDTO = getUserServicesDTO();
        if (userServicesDTO != null) {
            if (userServicesDTO.getYoutubeVideos() != null) {
                for (YoutubeVideos youtubeVideo : userServicesDTO.getYoutubeVideos()) {
                    Logger.log("getYoutubeVideoById " + youtubeVideoId + " ===" + youtubeVideo.getId());
                    if (youtubeVideo.getId().equals(youtubeVideoId)) {
                        return youtubeVideo;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Differs from getYoutubeVideoById only in the field compared: this matches getYoutubeId, that
     * one matches getId.
     */
    public static YoutubeVideos getYoutubeVideoByYoutubeId(String youtubeVideoId) {

        Logger.log("getYoutubeVideoById " + youtubeVideoId);

        UserServicesDTO userServicesDTO = getUserServicesDTO();
        if (userServicesDTO != null) {
            if (userServicesDTO.getYoutubeVideos() != null) {
                for (YoutubeVideos youtubeVideo : userServicesDTO.getYoutubeVideos()) {
                    Logger.log("getYoutubeVideoById " + youtubeVideoId + " ===" + youtubeVideo.getId());
                    if (youtubeVideo.getYoutubeId().equals(youtubeVideoId)) {
                        return youtubeVideo;
                    }
                }
            }
        }

        return null;
    }

    /**
     * The whole token object is stored as JSON; getToken, getAccessToken and getFullAccessToken
     * all read it back from this key.
     */
    public static void putToken(Token token) {
        Logger.log("putToken " + token);
        getContentSP().edit().putString("responseToken", new Gson().toJson(token)).commit();
    }

    public static Token getToken() {
        Token token = new Gson().fromJson(getContentSP().getString("responseToken", ""),
                new TypeToken<Token>() {
                }.getType());
        return token;
    }

    /**
     * When no token is stored, the fixed literal "customInvalidCreatedFromAndroid" is returned
     * instead of null, so string building in callers does not fail.
     */
    public static String getAccessToken() {
        Token token = getToken();

        return token != null ? token.getAccessToken() : "customInvalidCreatedFromAndroid";
    }

    /**
     * Prefixes the HTTP Bearer scheme; with no stored token the result is "Bearer
     * customInvalidCreatedFromAndroid".
     */
    public static String getFullAccessToken() {
        return "Bearer " + getAccessToken();
    }

    /**
     * Removes both Twitter keys; called from logOut.
     */
    public static void removeTwitterTokens() {
        Logger.log("REMOVE removeTweeterToken!!! ");

        getContentSP().edit().remove("twitterToken").commit();
        getContentSP().edit().remove("twitterSecret").commit();
    }

    public static void putXAuthToken(String xAuthToken) {
        getContentSP().edit().putString("xAuthToken", xAuthToken).commit();
    }

    /**
     * Returns an empty string when no X-Auth token has been stored.
     */
    public static String getXAuthToken() {
        Logger.log("getXAuthToken");
        return getContentSP().getString("xAuthToken", "");
    }

    /**
     * Despite the parameter name, the value goes to the "connectOnToken" key, not "xAuthToken".
     */
    public static void putConnectOnToken(String xAuthToken) {
        getContentSP().edit().putString("connectOnToken", xAuthToken).commit();
    }

    /**
     * The device is stored as JSON; isSentDevice and getSentDeviceTime record separately whether
     * and when it was sent.
     */
    public static void putDevice(Device device) {
        getContentSP().edit().putString("device", new Gson().toJson(device)).commit();
    }

    public static Device getDevice() {
        return new Gson().fromJson(getContentSP().getString("device", ""), new TypeToken<Device>() {
        }.getType());
    }

    /**
     * logOut sets this back to false and the send time to 0, so after logout both read as on a
     * fresh install.
     */
    public static void setSendDevice(boolean sentDevice) {
        getContentSP().edit().putBoolean("sentDevice", sentDevice).commit();
    }

    public static boolean isSentDevice() {
        return getContentSP().getBoolean("sentDevice", false);
    }

    public static void putSendDeviceTime(long sendDeviceTime) {
        getContentSP().edit().putLong("sentDeviceTime", sendDeviceTime).commit();
    }

    public static long getSentDeviceTime() {
        return getContentSP().getLong("sentDeviceTime", 0);
    }

    public static void setFCMToken(String token) {
        getContentSP().edit().putString("fcmToken", token).commit();
    }

    public static String getFCMToken() {
        return getContentSP().getString("fcmToken", "");
    }

    /**
     * A null or empty selection is stored as "EN", so once this has run the stored language is
     * never empty.
     */
    public static void putLanguage(String selectedLanguage) {
        String language = selectedLanguage != null && !selectedLanguage.equals("") ? selectedLanguage : "EN";
        getContentSP().edit().putString("selectedLanguage", language).commit();
    }

    /**
     * The stored value is upper-cased on read; only when nothing has been stored does it fall back
     * to the basic reseller's default language code, returned as given, and to "EN" when no
     * reseller is stored.
     */
    public static String getSelectedLanguage() {
        String selectedLanguage = getContentSP().getString("selectedLanguage", "").toUpperCase();


        if (selectedLanguage.equals("")) {
            BasicResellerDTO resellerDTO = getResellerBasic();

            if (resellerDTO != null) {
                selectedLanguage = resellerDTO.getDefaultLanguage().getLanguageCode();
            } else {
                selectedLanguage = "EN";
            }
        }

        return selectedLanguage;
    }

    public static void putInstructions(boolean showInstructions) {
        getContentSP().edit().putBoolean("showInstructions", showInstructions).commit();
    }

    /**
     * Defaults to true, so instructions are shown until putInstructions(false) is called.
     */
    public static boolean showInstructions() {
        return getContentSP().getBoolean("showInstructions", true);
    }

    public static void putGCMToken(String token) {
        getContentSP().edit().putString("gcmToken", token).commit();
    }

    public static String getGCMToken() {
        return getContentSP().getString("gcmToken", "");
    }

    /**
     * Defaults to false until set; stored separately from the GCM token itself.
     */
    public static void putRegisterToGCM(boolean registerToGCM) {
        getContentSP().edit().putBoolean("registerToGCM", registerToGCM).commit();
    }

    public static boolean getRegisterToGCM() {
        return getContentSP().getBoolean("registerToGCM", false);
    }

    public static void putTwitterToken(String token) {
        getContentSP().edit().putString("twitterToken", token).commit();
    }

    /**
     * Unlike most string getters here, returns null rather than an empty string when the Twitter
     * token or secret is missing.
     */
    public static String getTwitterToken() {
        return getContentSP().getString("twitterToken", null);
    }

    public static void putTwitterSecret(String token) {
        getContentSP().edit().putString("twitterSecret", token).commit();
    }

    public static String getTwitterSecret() {
        return getContentSP().getString("twitterSecret", null);
    }


    /**
     * Each of the four Instagram fields is written in its own commit, so they are not applied
     * together as one unit.
     */
    public static void putInstagramCredentials(String accessToken, String id, String username, String name) {
        Logger.log("response " + id);
        Logger.log("putInstagramCredentials");
        Logger.log("putInstagramCredentials " + username);
        Logger.log("putInstagramCredentials " + name);

        getContentSP().edit().putString("instagramUserId", id).commit();
        getContentSP().edit().putString("instagramName", name).commit();
        getContentSP().edit().putString("instagramAccessToken", accessToken).commit();
        getContentSP().edit().putString("instagramUsername", username).commit();
    }

    public static String getInstagramAccessToken() {
        return getContentSP().getString("instagramAccessToken", "");
    }

    /**
     * Returns null when no Instagram user is stored, while getInstagramAccessToken returns an
     * empty string.
     */
    public static String getInstagramUserId() {
        return getContentSP().getString("instagramUserId", null);
    }

    /**
     * Removes the same four keys that putInstagramCredentials writes; called from logOut.
     */
    public static void resetInstagramAccessToken() {
        getContentSP().edit().remove("instagramUserId").commit();
        getContentSP().edit().remove("instagramName").commit();
        getContentSP().edit().remove("instagramAccessToken").commit();
        getContentSP().edit().remove("instagramUsername").commit();
    }

    /**
     * Stored as given by the caller; getLastPlayedAdTime returns 0 when no ad time has been
     * recorded.
     */
    public static void putLastPlayedAdTime(long time) {
        getContentSP().edit().putLong("lastPlayedAdTime", time).commit();
    }

    public static long getLastPlayedAdTime() {
        return getContentSP().getLong("lastPlayedAdTime", 0);
    }


    /**
     * Clears user-bound state by calling each remove method in turn; every step commits on its
     * own. The token, reseller data, language and device JSON are not touched here.
     */
    public static void logOut() {
        SharedPreferencesHelper.removeUser();
        SharedPreferencesHelper.setSendDevice(false);
        SharedPreferencesHelper.putSendDeviceTime(0);
        SharedPreferencesHelper.removeStreamingRadio();
        SharedPreferencesHelper.removeUserServices();
        SharedPreferencesHelper.removeTwitterTokens();
        SharedPreferencesHelper.removeAmazonUserId();
        resetInstagramAccessToken();
        // Removed directly by key because no remove method exists for the last played featured
        // item.
        getContentSP().edit().remove("lastWatched").commit();
    }

    /**
     * Returns the stored channels whose category id equals categoryId, in stored order; channels
     * without a category are skipped, and the result is an empty list, never null, when nothing
     * matches.
     */
    public static List<ChannelDTO> getChannelsByCategory(String categoryId) {
        List<ChannelDTO> channels = new ArrayList<>();

        UserServicesDTO userServicesDTO = getUserServicesDTO();
        if (userServicesDTO != null) {
            if (userServicesDTO.getChannels() != null) {
                for (ChannelDTO channelDTO : userServicesDTO.getChannels()) {
                    if (channelDTO.getCategory() != null && channelDTO.getCategory().getId().equals(categoryId)) {
                        channels.add(channelDTO);
                    }
                }
            }
        }

        return channels;

    }
    public static void putPolls(List<PollDTO> polls) {
        getContentSP().edit().putString("responsePolls",
                new Gson().toJson(polls)).commit();
    }

    /**
     * Private because callers are meant to go through filtered views such as getRegistrationPolls.
     */
    private static List<PollDTO> getPolls() {
        return new Gson().fromJson(getContentSP().getString("responsePolls", ""),
                new TypeToken<List<PollDTO>>() {
                }.getType());
    }

    /**
     * Keeps polls whose type is exactly "registration" or "registration-coupon"; returns an empty
     * list when no polls are stored.
     */
    public static List<PollDTO> getRegistrationPolls() {
        List<PollDTO> registrationPolls = new ArrayList<>();
        List<PollDTO> polls = getPolls();
        if (polls != null) {
            for (PollDTO poll : polls) {
                if (poll.getType().equals("registration") || poll.getType().equals("registration-coupon")) {
                    registrationPolls.add(poll);
                }
            }
        }
        return registrationPolls;
    }

    /**
     * The address, city, country and country code getters below all default to an empty string
     * when nothing is stored.
     */
    public static void putLastKnownAddress(String addressLine) {
        getContentSP().edit().putString("lastKnownLocationAddress", addressLine).commit();
    }

    public static String getLastKnownAddress() {
        return getContentSP().getString("lastKnownLocationAddress", "");
    }

    public static void putLastKnownCity(String addressLine) {
        getContentSP().edit().putString("lastKnownLocationCity", addressLine).commit();
    }

    public static String getLastKnownCity() {
        return getContentSP().getString("lastKnownLocationCity", "");
    }


    public static void putLastKnownCountry(String addressLine) {
        getContentSP().edit().putString("lastKnownLocationCountry", addressLine).commit();
    }

    public static String getLastKnownCountry() {
        return getContentSP().getString("lastKnownLocationCountry", "");
    }

    public static void putLastKnownCountryCode(String code) {
        getContentSP().edit().putString("lastKnownCountryCode", code).commit();
    }

    public static String getLastKnownCountryCode() {
        return getContentSP().getString("lastKnownCountryCode", "");
    }

    /**
     * Latitude and longitude are stored as floats and returned widened to double; 0 is returned
     * when no location is stored.
     */
    public static void putLastKnownLatitude(float latitude) {
        getContentSP().edit().putFloat("lastKnownLocationLatitude", latitude).commit();
    }

    public static double getLastKnownLatitude() {
        return getContentSP().getFloat("lastKnownLocationLatitude", 0);
    }

    public static void putLastKnownLongitude(float longitude) {
        // The key literal "lastKnownLocationLongtitude" is shared with getLastKnownLongitude and
        // must stay spelled the same in both.
        getContentSP().edit().putFloat("lastKnownLocationLongtitude", longitude).commit();
    }

    public static double getLastKnownLongitude() {
        return getContentSP().getFloat("lastKnownLocationLongtitude", 0);
    }


    /**
     * The location time is stored as a float and returned boxed as Float, 0 when none is stored.
     */
    public static void putLastKnownLocationTime(float longitude) {
        getContentSP().edit().putFloat("lastKnownLocationTime", longitude).commit();
    }

    public static Float getLastKnownLocationTime() {
        return getContentSP().getFloat("lastKnownLocationTime", 0);
    }

    /**
     * Returns an empty string from getAdId when no advertising id is stored.
     */
    public static void putAdId(String adID) {
        getContentSP().edit().putString("androidAdId", adID).commit();
    }

    public static String getAdId() {
        return getContentSP().getString("androidAdId", "");
    }


    /**
     * The boolean is stored as an int, 1 for limited tracking and 0 otherwise, and
     * getAdLimitTracking returns that int with 0 as the default.
     */
    public static void putAdLimitTracking(boolean isLimitAdTrackingEnabled) {
        int limit = isLimitAdTrackingEnabled ? 1 : 0;
        getContentSP().edit().putInt("androidAdLimitTracking", limit).commit();
    }

    public static int getAdLimitTracking() {
        return getContentSP().getInt("androidAdLimitTracking", 0);
    }


    /**
     * Debug mode defaults to false until set.
     */
    public static void setDebugMode(boolean debug) {
        getContentSP().edit().putBoolean("debugMode", debug).commit();
    }

    public static boolean getDebugMode() {
        return getContentSP().getBoolean("debugMode", false);
    }

    /**
     * Returns an empty string when no Amazon user id is stored; logOut removes this key.
     */
    public static String getAmazonUserId() {
        return getContentSP().getString("amazonUserId", "");
    }

    public static void putAmazonUserId(String userId) {
        getContentSP().edit().putString("amazonUserId", userId).commit();
    }

    public static void removeAmazonUserId() {
        getContentSP().edit().remove("amazonUserId").commit();
    }

    public static void putUseCellularDataForPlayback(boolean use) {
        getContentSP().edit().putBoolean("useCellularDataForPlayback", use).commit();
    }

    /**
     * Defaults to true, so playback over cellular data is allowed until the user turns it off.
     */
    public static boolean getUseCellularDataForPlayback() {
        return getContentSP().getBoolean("useCellularDataForPlayback", true);
    }

    /**
     * Defaults to false; set separately from the stored user.
     */
    public static void putLoggedWithSkip(boolean loggedWithSkip) {
        getContentSP().edit().putBoolean("loggedWithSkip", loggedWithSkip).commit();
    }

    public static boolean getLoggedWithSkip() {
        return getContentSP().getBoolean("loggedWithSkip", false);
    }

    /**
     * The current event is kept as JSON and parsed again by getActualEvent.
     */
    public static void putActualEvent(EventDTO event) {
        getContentSP().edit().putString("actualEvent", new Gson().toJson(event)).commit();
    }

    public static EventDTO getActualEvent() {
        return new Gson().fromJson(getContentSP().getString("actualEvent", ""), new TypeToken<EventDTO>() {
        }.getType());
    }

    /**
     * Stored under the plain "installReferrer" key; getReferrer returns an empty string when none
     * is stored.
     */
    public static void putReferrer(String referrer) {
        getContentSP().edit().putString("installReferrer",referrer).commit();
    }

    public static String getReferrer() {
        return getContentSP().getString("installReferrer","");
    }

    /**
     * The key is built from the event id, e.g. id "42" gives "installReferrer_42", so each event
     * has its own referrer separate from the plain install referrer.
     */
    public static void putReferrerForEvent(String referrer,String eventId) {
        getContentSP().edit().putString("installReferrer"+"_"+eventId,referrer).commit();
    }

    public static String getReferrerForEvent(String eventId) {
        return getContentSP().getString("installReferrer"+"_"+eventId,"");
    }

    /**
     * Defaults to false until set.
     */
    public static void putToRevertUser(boolean shouldRevert) {
        getContentSP().edit().putBoolean("toRevertUser",shouldRevert).commit();
    }

    public static boolean getToRevertUser() {
        return getContentSP().getBoolean("toRevertUser",false);
    }

    /**
     * The ticket list is stored as one JSON array; getMyTickets parses it back with a List type
     * token.
     */
    public static void putMyTickets(List<TicketReservation> tickets) {
        getContentSP().edit().putString("responseMyTickets",new Gson().toJson(tickets)).commit();
    }

    public static List<TicketReservation> getMyTickets() {
        return new Gson().fromJson(getContentSP().getString("responseMyTickets",""), new TypeToken<List<TicketReservation>>() {
        }.getType());
    }

    /**
     * Content id and type are kept under separate keys; both default to an empty string.
     */
    public static void putFloatingPlayerContentId(String floatingContentId) {
        getContentSP().edit().putString("floatingContentId", floatingContentId).commit();
    }

    public static String getFloatingPlayerContentId() {
        return getContentSP().getString("floatingContentId", "");
    }

    public static void putFloatingPlayerContentType(String floatingContentType) {
        getContentSP().edit().putString("floatingContentType", floatingContentType).commit();
    }

    public static String getFloatingPlayerContentType() {
        return getContentSP().getString("floatingContentType", "");
    }

    /**
     * Width and height are stored as ints and default to 0 until measured and stored.
     */
    public static void putMainLayoutItemWidth(int mainItemSelectionWidth) {
        getContentSP().edit().putInt("mainItemSelectionWidth", mainItemSelectionWidth).commit();
    }

    public static int getMainLayoutItemWidth() {
        return getContentSP().getInt("mainItemSelectionWidth", 0);
    }

    public static void putMainLayoutItemHeight(int mainItemSelectionHeight) {
        getContentSP().edit().putInt("mainItemSelectionHeight", mainItemSelectionHeight).commit();
    }

    public static int getMainLayoutItemHeight() {
        return getContentSP().getInt("mainItemSelectionHeight", 0);
    }

    /**
     * Rules are stored as one JSON array and parsed back as a list by getAllIPFilterRules.
     */
    public static void putIPFilterRules(List<IPFilterRule> ipFilterRules) {
        getContentSP().edit().putString("ipFilterRules", new Gson().toJson(ipFilterRules)).commit();
    }

    public static List<IPFilterRule> getAllIPFilterRules() {
        return new Gson().fromJson(getContentSP().getString("ipFilterRules","") , new TypeToken<List<IPFilterRule>>(){}.getType());
    }

    /**
     * Stores the device clock in milliseconds minus st.getServerTime(); example: device 1,000,500
     * and server 1,000,000 store 500, and a positive value means the device clock reads later than
     * the server value.
     */
    public static void putServerTimeDifference(ServerTime st) {
        getContentSP().edit().putLong("serverTimeDifference", new Date().getTime() - st.getServerTime()).commit();
    }
    /**
     * Returns 0 until a difference has been stored, which callers cannot tell apart from clocks
     * that agree.
     */
    public static long getServerTimeDifference() {
        return getContentSP().getLong("serverTimeDifference",0);
    }

}
