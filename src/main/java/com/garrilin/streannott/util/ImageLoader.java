package com.garrilin.streannott.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Reads an image cached in an app-private directory (see ImageDownloaderTask, which stores the
 * downloads under "images"). load() gives null when nothing is cached under that name, so the
 * caller can fall back to the network.
 */
public class ImageLoader {

    private final Context context;
    private String fileName;
    private String directoryName;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public ImageLoader setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ImageLoader setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
        return this;
    }

    public Bitmap load() {
        if (fileName == null || fileName.trim().equals("") || directoryName == null) {
            return null;
        }

        File directory = context.getDir(directoryName, Context.MODE_PRIVATE);
        File image = new File(directory, fileName);
        if (!image.exists()) {
            return null;
        }

        // decodeFile returns null for a file that is not a readable image.
        Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
        if (bitmap == null) {
            Logger.log("ImageLoader could not decode " + image.getAbsolutePath());
        }
        return bitmap;
    }
}
