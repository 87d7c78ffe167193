package org.alvalix.velvalin.provisioning.sdk.services;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import org.json.JSONArray;

/**
 * Wrapper over the provisioning SDK's own preferences file. Every instance reads and writes the
 * same file, so values written through one are seen by all.
 */
public class SharedPreferencesService {

    private static final String PREFERENCES_FILE = SharedPreferencesService.class.getCanonicalName();

    private SharedPreferences mPreferences;

    public SharedPreferencesService(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Stores the list as a JSON array string under the key. Note the value comes first.
     */
    public void putArray(List<String> values, String key) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (String value : values) {
                array.put(value);
            }
        }
        mPreferences.edit().putString(key, array.toString()).apply();
    }
}
