package com.garrilin.streannott.background;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.garrilin.streannott.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image and keeps it in the app-private "images" directory, where
 * Helper.imageExists and ImageLoader look for it. Executed with {image URL, file name}; the
 * result tells whether the file was stored.
 */
public class ImageDownloaderTask extends AsyncTask<String, Void, Boolean> {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private final Context context;

    public ImageDownloaderTask(Context context) {
        // The application context is kept, so a running download does not hold the activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String imageUrl = params[0];
        String imageName = params[1];

        File directory = context.getDir("images", Context.MODE_PRIVATE);
        File image = new File(directory, imageName);
        // The download goes to a temporary name first and is renamed when complete, so a
        // half-written file is never taken for a cached image.
        File partFile = new File(directory, imageName + ".part");

        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;

        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Logger.log("ImageDownloaderTask " + imageUrl + " answered " + responseCode);
                return false;
            }

            input = new BufferedInputStream(connection.getInputStream());
            output = new FileOutputStream(partFile);

            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.close();
            output = null;

            // Only a file that decodes as an image is kept.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(partFile.getAbsolutePath(), options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                Logger.log("ImageDownloaderTask " + imageUrl + " is not an image");
                partFile.delete();
                return false;
            }

            boolean stored = partFile.renameTo(image);
            Logger.log("ImageDownloaderTask stored " + imageName + " " + stored);
            return stored;
        } catch (IOException e) {
            Logger.logError("ImageDownloaderTask " + imageUrl, e);
            partFile.delete();
            return false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Logger.logError("ImageDownloaderTask close output", e);
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Logger.logError("ImageDownloaderTask close input", e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
