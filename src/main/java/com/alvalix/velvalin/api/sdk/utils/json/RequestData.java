package com.alvalix.velvalin.api.sdk.utils.json;

import com.alvalix.velvalin.api.sdk.utils.Logger;
import com.alvalix.velvalin.api.sdk.utils.Validator;
import com.alvalix.velvalin.api.sdk.utils.conf.Preferences;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helps us to control the request data, it also manages the request data in a JSONObject manner,
 * this allows us to control the data
 */
public class RequestData {

    private final static String TAG = RequestData.class.getCanonicalName();

    /* Data */
    protected JSONObject json;

    /* Data fields */
    protected static final String FIELD_REQUEST_CUSTOM_HEADER_NAME = "Auth-Api-Key";
    /**
     * The custom header name and value are stored inside json itself, so they also appear in
     * toJson and toUrl output.
     */
    private static final String FIELD_REQUEST_HEADER_NAME = "headerName";
    private static final String FIELD_REQUEST_HEADER_VALUE = "headerValue";
    public static final String FIELD_REQUEST_PROVIDER = "provider";
    public static final String FIELD_REQUEST_USERNAME = "username";
    public static final String FIELD_REQUEST_PASSWORD = "password";
    public static final String FIELD_REQUEST_DEVICE_ID = "deviceid";
    public static final String FIELD_REQUEST_BRAND_DOMAIN = "branddomain";
    public static final String FIELD_REQUEST_PRIMARY = "primary";
    public static final String FIELD_REQUEST_TYPE = "type";

    /* Response data fields */
    public static final String FIELD_RESPONSE_ERROR = "errors";
    public static final String FIELD_RESPONSE_ERROR_TRANSACTION = "transaction";
    public static final String FIELD_RESPONSE_ERROR_DATA = "data";
    public static final String FIELD_RESPONSE_ERROR_CODE = "code";
    public static final String FIELD_RESPONSE_ERROR_USR_MESSAGE = "usrmsg";
    public static final String FIELD_RESPONSE_ERROR_SUGGESTIONS = "suggestions";

    /* ShenaticS fields */
    protected static final String FIELD_REQUEST_SHENETICS_KEY = "key";
    protected static final String FIELD_REQUEST_SHENETICS_PASSWORD = "pwd";
    protected static final String FIELD_REQUEST_SHENETICS_ACTION = "action";
    protected static final String FIELD_REQUEST_SHENETICS_ID = "id";
    protected static final String FIELD_REQUEST_SHENETICS_SECRET = "secret";

    /* Request url symbols */
	private static final String START_SYMBOL = "?";
	private static final String EQUALS_SYMBOL = "=";
	private static final String DIVISOR_SYMBOL = "&";

    /* Shenetics defaults */
    protected static final int DEFAULT_SHENETICS_ACITON_CREATE = 1;
    protected static final int DEFAULT_SHENETICS_ACTION_REMOVE = 2;
    protected static final int DEFAULT_SHENETICS_ACTION_SUSPEND = 3;

    /**
     * Default constructor
     */
    public RequestData() {
        this.json = new JSONObject();
    }

    /**
     * Converts the stringJSON to an actual JSON
     *
     * @param stringJSON the json in string to be converted
     */
    public RequestData(String stringJSON) {
        // If stringJSON does not parse, a debug log is written and json starts empty.
        try {
            this.json = new JSONObject(stringJSON);
        } catch (JSONException e) {
            Logger.d(TAG, "Unable to create the object");
            this.json = new JSONObject();
        }
    }

    /**
     * Creates a RequestData for a request with custom header and value
     *
     * @param headerName the header name
     * @param headerValue the header value
     */
    public RequestData(String headerName, String headerValue) {
        // Reads Preferences.API_BRAND_DOMAIN, so the brand id must already be set before
        // Preferences first loads.
        try {
            json = new JSONObject();
            json.put(FIELD_REQUEST_HEADER_NAME, headerName);
            json.put(FIELD_REQUEST_HEADER_VALUE, headerValue);
            json.put(FIELD_REQUEST_BRAND_DOMAIN, Preferences.API_BRAND_DOMAIN);
        } catch (JSONException e) {
            Logger.d(TAG, "Unable to create the object");
        }
    }

    /**
     * Sets the DeviceID
     *
     * @param deviceId the device id to be sent
     *
     * @return true if the data was putted well
     */
    public boolean setDeviceId(String deviceId){
        // Null or empty ids return false before putString, which calls trim() on the value. A
        // whitespace-only id passes and is stored as "".
        return Validator.isNullOrEmpty(deviceId) ? false : putString(FIELD_REQUEST_DEVICE_ID, deviceId);
    }

    /**
     * Sets the Username
     *
     * @param username the username to be sent
     *
     * @return true if the data was putted well
     */
    public boolean setUsername(String username) {
        // Same rule as setDeviceId: null or empty returns false, and whitespace-only is stored as
        // "".
        return Validator.isNullOrEmpty(username) ? false : putString(FIELD_REQUEST_USERNAME, username);
    }

    /**
     * Sets the Type
     *
     * @param type the type to be sent
     *
     * @return true if the data was putted well
     */
    public boolean setType(String type) {
        return Validator.isNullOrEmpty(type) ? false : putString(FIELD_REQUEST_TYPE, type);
    }

	// ==========================================================================================
	// Create Area
	// ==========================================================================================
	
    /**
     * Puts a new object for the JSON header under the name
     *
     * @param name the name of the header
     * @param value the value for the header
     *
     * @return true if the name and value were able to be put, false otherwise
     */
    public boolean putInt(String name, int value) {
        boolean isPut;

        try {
            // An existing name is overwritten rather than duplicated. The same holds for every put
            // method.
            json.put(name, value);
            isPut = true;
        } catch (JSONException e) {
            Logger.d(TAG, "Unable to put Int with name: " + name);
            isPut = false;
        }

        return isPut;
    }

    /**
     * Puts a new object for the JSON header under the name
     *
     * @param name the name of the header
     * @param value the value for the header
     *
     * @return true if the name and value were able to be put, false otherwise
     */
    public boolean putString(String name, String value) {
        boolean isPut;

        try {
            // The value must be non-null, since trim() is called on it and only JSONException is
            // caught. " a " is stored as "a".
            json.put(name, value.trim());
            isPut = true;
        } catch (JSONException e) {
            Logger.d(TAG, "Unable to put String with name: " + name);
            isPut = false;
        }

        return isPut;
    }

    /**
     * Puts a new object for the JSON header under the name
     *
     * @param name the name of the header
     * @param value the value for the header
     *
     * @return true if the name and value were able to be put, false otherwise
     */
    public boolean putBoolean(String name, boolean value) {
        boolean isPut;

        try {
            json.put(name, value);
            isPut = true;
        } catch (JSONException e) {
            Logger.d(TAG, "Unable to put boolean with name: " + name);
            isPut = false;
        }

        return isPut;
    }

    /**
     * Puts a new object for the JSON header under the name
     *
     * @param name the name of the header
     * @param value the value for the header
     *
     * @return true if the name and value were able to be put, false otherwise
     */
    public boolean putObject(String name, String value) {
        boolean isPut;

        try {
            // The value must be JSON object text. If it does not parse, false is returned and
            // nothing is stored under name.
            json.put(name, new JSONObject(value));
            isPut = true;
        } catch (JSONException e) {
            Logger.d(TAG, "Unable to put object with name: " + name);
            isPut = false;
        }

        return isPut;
    }

    /**
     * Puts a new array for the JSON header under the name
     *
     * @param name the name of the header
     * @param value the value for the header
     *
     * @return true if the name and value were able to be put, false otherwise
     */
    public boolean putArray(String name, String value) {
        boolean isPut;

        try {
            // The value must be JSON array text. If it does not parse, false is returned and
            // nothing is stored.
            json.put(name, new JSONArray(value));
            isPut = true;
        } catch (JSONException e) {
            Logger.d(TAG, "Unable to put array with name: " + name);
            isPut = false;
        }

        return isPut;
    }

	// ==========================================================================================
	// Gather Area
	// ==========================================================================================
	
	/**
	 * Gets the actual value for a given key
	 * 
	 * @param key the key to search 
	 * 
	 * @return the value found in the given key
	 */
	public String getValueFor(String key) {
		// Gives "" for a missing key, and the string form of any other value: true becomes "true".
		return json.optString(key);
	}

    /**
     * Returns the all the data as a JSon string
     *
     * @return this data as JSon string
     */
    public String toJson() {
        return json.toString();
    }

    /**
     * Returns the request data in a url friendly format
     *
     * @return this data in a url friendly format
     */
    public String toUrl() {
        // Builds "?k1=v1&k2=v2&" and then drops the last character. For example, username "a b"
        // and type "x" give "?username=a+b&type=x".
        String url = START_SYMBOL;
        Iterator<String> keysIterator = json.keys();

        while (keysIterator.hasNext()) {
            String key = keysIterator.next();
            // Concatenation turns numbers, booleans and nested objects into their string form.
            String value = json.opt(key) + "";

            try {
                // Only values are encoded; keys are appended unchanged. If encoding throws, the
                // raw value is used.
                value = Validator.isNullOrEmpty(value) ? value : URLEncoder.encode(value, "utf-8");
            } catch (Exception e) {
                Logger.d("", "#### Unable to encode key (" + key + ")");
            }

            url = url + key + EQUALS_SYMBOL + value + DIVISOR_SYMBOL;
        }

        // Removes the trailing "&". With no keys, url is just "?" and the result is the empty
        // string.
        return url.substring(0, url.length() - 1);
    }

    /**
     * Returns the name of the custom header
     *
     * @return the name of the custom header
     */
    public String getCustomHeaderName() {
        // Empty unless this object was built with the header constructor or the field was put
        // later.
        return json.optString(FIELD_REQUEST_HEADER_NAME);
    }

    /**
     * Returns the value of the custom header
     *
     * @return the value of the custom header
     */
    public String getCustomHeaderValue() {
        return json.optString(FIELD_REQUEST_HEADER_VALUE);
    }
}
