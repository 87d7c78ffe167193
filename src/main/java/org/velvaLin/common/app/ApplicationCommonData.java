/*
 * Holds shared string constants. PATH_ values are slash-prefixed paths, mostly grouped as request
 * and response or received pairs per feature, and KEY_ values are plain key names without a slash.
 */
package org.velvaLin.common.app;

public class ApplicationCommonData {
    /**
     * Intro fragment show paths
     */
    public static final String PATH_INTRO_SHOW = "/path_intro_show";

    /**
     * Profile menu paths
     */
    public static final String PATH_PROFILE_MENU_INFO_REQUEST = "/path_profile_menu_info_request";
    public static final String PATH_PROFILE_MENU_INFO_RESPONSE = "/path_profile_menu_info_response";
    /**
     * The only key in the profile menu group, named for the username.
     */
    public static final String KEY_PROFILE_MENU_INFO_USERNAME = "key_profile_menu_info_username";

    /**
     * Audio call paths
     */
    public static final String PATH_AUDIO_CALL_REQUEST = "/path_audio_call_request";
    public static final String PATH_AUDIO_CALL_INCOMING_REQUEST = "/path_audio_call_incoming_request";
    public static final String PATH_AUDIO_CALL_ANSWER_REQUEST = "/path_audio_call_answer_request";
    public static final String PATH_AUDIO_CALL_REJECT_REQUEST = "/path_audio_call_reject_request";
    public static final String PATH_AUDIO_CALL_TERMINATE_REQUEST = "/path_audio_call_terminate_request";
    /**
     * Key names for the address and name values listed with the audio call paths.
     */
    public static final String KEY_AUDIO_CALL_ADDRESS_DATA = "key_audio_call_address_data";
    public static final String KEY_AUDIO_CALL_NAME_DATA = "key_audio_call_name_data";

    /**
     * The rates keys sit apart from the audio call block, with the rates paths defined just after
     * them.
     */
    public static final String KEY_RATES_CALLED = "key_rates_called";
    public static final String KEY_RATES_LOCATION = "key_rates_location";
    public static final String KEY_RATES_RATE = "key_rates_rate";
    public static final String KEY_RATES_STATUS = "key_rates_status";

    public static final String PATH_RATES_REQUEST = "/path_rates_request";
    public static final String PATH_RATES_RECEIVED = "/path_rates_received";

    /**
     * HomeActivity paths
     */
    public static final String PATH_HOME_ACTIVITY_RELOAD_REQUEST = "/path_home_activity_reload_request";
    public static final String PATH_HOME_ACTIVITY_RELOAD_DATA_RECEIVED = "/path_home_activity_reload_data_received";

    /**
     * A key for list data, separate from the two name and phone keys below.
     */
    public static final String KEY_HOME_ACTIVITY_LIST_DATA = "key_home_activity_list_data";

    /**
     * Unlike the other keys, these values drop their constant's prefix, so the key strings are
     * just "key_name" and "key_phone".
     */
    public static final String KEY_HOME_ACTIVITY_RELOAD_NAME = "key_name";
    public static final String KEY_HOME_ACTIVITY_RELOAD_PHONE = "key_phone";

}
