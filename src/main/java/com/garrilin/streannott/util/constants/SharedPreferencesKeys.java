/*
 * Declares the string keys under which responses, tokens, feature flags, location data and
 * playback state are saved and read back, as constants with no behavior. A saved value is found
 * only by its exact key text, so writers and readers must share the same constant. Every value
 * here is distinct, so no two constants point at the same entry; new keys must keep it that way.
 */
package com.garrilin.streannott.util.constants;

/**
 * Holds only static constants, and nothing here creates an instance of it.
 */
public class SharedPreferencesKeys {

    /**
     * The stored text, not the constant name, is what identifies saved data, and renaming a value
     * orphans whatever was saved under the old text.
     */
    public static final String RESPONSE_TOKEN = "responseToken";
    public static final String RESPONSE_USER = "responseUser";
    public static final String RESPONSE_USER_SERVICES = "responseUserServices";
    public static final String RESPONSE_APPLICATION_LAYOUT = "responseApplicationLayout";
    public static final String RESPONSE_MY_TICKETS = "responseMyTickets";
    public static final String EPG_VERSION = "epgVersion";
    public static final String CONNECT_ON_TOKEN = "connectOnToken";
    /**
     * GCM_TOKEN and FCM_TOKEN use separate texts, "gcmToken" and "fcmToken", so a value written
     * under one is never seen through the other.
     */
    public static final String GCM_TOKEN = "gcmToken";
    public static final String FCM_TOKEN = "fcmToken";
    public static final String SENT_DEVICE = "sentDevice";
    public static final String SENT_DEVICE_TIME = "sentDeviceTime";
    public static final String RESPONSE_RESELLER_BASIC = "responseResellerBasic";
    public static final String RESPONSE_RESELLER_FULL = "responseResellerFull";
    /**
     * This key's text is "responsePolls", without the reseller part of the constant name, so
     * searching saved data for "responseResellerPolls" finds nothing.
     */
    public static final String RESPONSE_RESELLER_POLLS = "responsePolls";
    /**
     * The text drops the response prefix and is just "xAuthToken".
     */
    public static final String RESPONSE_X_AUTH_TOKEN = "xAuthToken";
    /**
     * "channelCategories" is separate from "haveChannelsCategories" further down, so one of them
     * never answers for the other.
     */
    public static final String RESPONSE_CHANNEL_CATEGORIES = "channelCategories";
    public static final String AD_ID = "androidAdId";
    public static final String AD_LIMIT_TRACKING = "androidAdLimitTracking";
    public static final String INSTAGRAM_ACCESS_TOKEN = "instagramAccessToken";
    public static final String INSTAGRAM_NAME = "instagramName";
    public static final String INSTAGRAM_USERNAME = "instagramUsername";
    public static final String INSTAGRAM_ID = "instagramUserId";
    /**
     * The SETTING_HAVE_ keys drop the setting prefix from their text.
     */
    public static final String SETTING_HAVE_VOD = "haveVod";
    public static final String SETTING_HAVE_TV_NEWS = "haveTvNews";
    public static final String SETTING_HAVE_TV_SHOWS = "haveTvShows";
    /**
     * This key's text is exactly "haveSottialTV". Readers should go through this constant rather
     * than retype the text.
     */
    public static final String SETTING_HAVE_SOCIAL_TV = "haveSottialTV";
    public static final String SETTING_HAVE_MOVIES = "haveMovies";
    public static final String SETTING_HAVE_MY_RECORDING = "haveMyRecording";
    public static final String SETTING_HAVE_SHOP = "haveShop";
    public static final String SETTING_HAVE_CHANNEL_CATEGORIES = "haveChannelsCategories";
    public static final String SELECTED_LANGUAGE = "selectedLanguage";
    public static final String TWITTER_TOKEN = "twitterToken";
    public static final String TWITTER_SECRET = "twitterSecret";
    public static final String IP_FILTER_RULES = "ipFilterRules";
    public static final String USER_USERNAME = "userUsername";
    public static final String LOGGED_WITH_SKIP = "loggedWithSkip";
    public static final String USER_PASSWORD = "userPassword";
    public static final String DEVICE = "device";
    public static final String REGISTER_TO_GCM = "registerToGCM";
    public static final String LAST_WATCHED = "lastWatched";
    /**
     * This is the only value that starts with an uppercase letter. Keys are matched
     * case-sensitively.
     */
    public static final String AUTHORIZATION = "Authorization";
    public static final String LAST_SYNC_TIME = "lastSyncTime";
    public static final String LAST_PLAYED_AD_TIME = "lastPlayedAdTime";
    public static final String LAST_PLAYED_CHANNEL = "lastPlayedChannel";
    public static final String MAIN_ITEM_SELECTION_WIDTH = "mainItemSelectionWidth";
    public static final String MAIN_ITEM_SELECTION_HEIGHT = "mainItemSelectionHeight";
    public static final String SHOW_INSTRUCTIONS = "showInstructions";
    /**
     * EVENT_REFERRER is stored as "installReferrer", so the constant name and the saved text do
     * not match.
     */
    public static final String EVENT_REFERRER = "installReferrer";
    public static final String TO_REVERT_USER = "toRevertUser";
    /**
     * The location keys do not all follow one pattern. The longitude text is
     * "lastKnownLocationLongtitude" and the country-code text is "lastKnownCountryCode", so use
     * the constants rather than a built name.
     */
    public static final String LAST_KNOWN_LOCATION_LATITUDE = "lastKnownLocationLatitude";
    public static final String LAST_KNOWN_LOCATION_LONGITUDE = "lastKnownLocationLongtitude";
    public static final String LAST_KNOWN_LOCATION_ADDRESS = "lastKnownLocationAddress";
    public static final String LAST_KNOWN_LOCATION_CITY = "lastKnownLocationCity";
    public static final String LAST_KNOWN_LOCATION_COUNTRYCODE = "lastKnownCountryCode";
    public static final String LAST_KNOWN_LOCATION_COUNTRY = "lastKnownLocationCountry";
    public static final String LAST_KNOWN_LOCATION_TIME = "lastKnownLocationTime";
    public static final String FLOATING_PLAYER_CONTENT_TYPE = "floatingContentType";
    public static final String FLOATING_PLAYER_CONTENT_ID = "floatingContentId";
    public static final String DEBUG_MODE = "debugMode";
    /**
     * This is the only constant with a PREF_ prefix, yet its text is plain "contentPreferences".
     */
    public static final String PREF_CONTENT_PREFERENCES = "contentPreferences";
    public static final String AMAZON_USER_ID = "amazonUserId";
    public static final String USE_CELLULAR_DATA_FOR_PLAYBACK = "useCellularDataForPlayback";
    /**
     * UNREAD_NOTIFICATIONS is stored as "unreadNotificationCount", and its sync-time companion
     * follows it.
     */
    public static final String UNREAD_NOTIFICATIONS = "unreadNotificationCount";
    public static final String UNREAD_NOTIFICATIONS_LAST_SYNC = "unreadNotificationLastSync";
    public static final String PLAYING_RADIO_ID = "playingRadioId";
    public static final String ACTUAL_EVENT = "actualEvent";
    public static final String SERVER_TIME_DIFFERENCE = "serverTimeDifference";

}
