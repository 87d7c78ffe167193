/*
 * Fetches a newer EPG SQLite database from the reseller's URL and hands it to EpgDatabaseHelper
 * for import. startIfNewer compares the reseller's version with the one SharedPreferencesHelper
 * holds, and only then creates and executes a task. doInBackground streams the HTTP body into the
 * file in the app's files folder and calls importDatabase with the version. onPostExecute runs on
 * the main thread and passes the true or false outcome to the listener if it is still reachable.
 */
package com.garrilin.streannott.background;

import android.content.Context;
import android.os.AsyncTask;

import com.garrilin.streannott.database.EpgDatabaseHelper;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the reseller's EPG database into the files folder under EpgDatabaseHelper.DB_NAME,
 * where importDatabase takes it, and imports it with its version. The listener (held weakly, so a
 * running download does not hold the screen) then hears whether the import was done.
 */
public class EpgDownloadTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * The connect timeout is 15 s. The read timeout is 60 s per blocking read, not for the whole
     * body; a stall raises an exception that doInBackground turns into false.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 60000;

    public interface OnEpgDownloadedListener {
        void onEpgDownloaded(boolean imported);
    }

    private final Context context;
    private final String url;
    private final long version;
    private final WeakReference<OnEpgDownloadedListener> listenerReference;

    /**
     * Starts the download when the reseller offers an EPG database newer than the imported one.
     * Returns false, without calling the listener, when there is nothing newer.
     */
    public static boolean startIfNewer(Context context, ResellerDTO reseller, OnEpgDownloadedListener listener) {
        // A blank URL such as "  " is treated like a missing one. The version must be strictly
        // greater than the stored one: reseller version 5 against stored 5 returns false.
        if (reseller == null || reseller.getEpgSQLiteDatabaseURL() == null
                || reseller.getEpgSQLiteDatabaseURL().trim().equals("")
                || reseller.getEpgSQLiteDatabaseVersion() <= SharedPreferencesHelper.getEpgVersion()) {
            return false;
        }
        new EpgDownloadTask(context, reseller.getEpgSQLiteDatabaseURL(), reseller.getEpgSQLiteDatabaseVersion(), listener).execute();
        return true;
    }

    private EpgDownloadTask(Context context, String url, long version, OnEpgDownloadedListener listener) {
        // The application context reaches the same files folder as an activity would.
        this.context = context.getApplicationContext();
        this.url = url;
        this.version = version;
        this.listenerReference = new WeakReference<>(listener);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            Logger.log("EpgDownloadTask " + url + " version " + version);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // Any code other than 200 (for example 304 or 404) returns false before the file is
            // opened, so the existing file is not touched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.log("EpgDownloadTask response " + connection.getResponseCode());
                return false;
            }
            File downloaded = new File(context.getFilesDir(), EpgDatabaseHelper.DB_NAME);
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(downloaded);
            // The finally block closes both streams even when a read or write throws, output
            // before input.
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            } finally {
                output.close();
                input.close();
            }
            // Import starts only after the output stream is closed, so every byte written is in
            // the file.
            EpgDatabaseHelper.importDatabase(context, version);
            return true;
        } catch (Exception e) {
            Logger.logError("EpgDownloadTask ", e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean imported) {
        Logger.log("EpgDownloadTask imported " + imported + " version " + SharedPreferencesHelper.getEpgVersion());
        // The listener may already have been collected; then the outcome is only logged.
        OnEpgDownloadedListener listener = listenerReference.get();
        if (listener != null) {
            listener.onEpgDownloaded(imported);
        }
    }
}
