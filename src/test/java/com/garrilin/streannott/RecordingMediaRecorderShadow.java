package com.garrilin.streannott;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The camera's recorder on the JVM: like the device's MediaRecorder it creates the output file when
 * prepared, and stopping a take leaves the recorded bytes in it.
 */
@Implements(MediaRecorder.class)
public class RecordingMediaRecorderShadow extends ShadowMediaRecorder {

    /** What a take writes: the start of an MP4 file ("ftyp" box) and some frame bytes. */
    static final byte[] TAKE = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0,
            'm', 'p', '4', '2', 'i', 's', 'o', 'm', 1, 2, 3, 4, 5, 6, 7, 8};

    @Implementation
    @Override
    protected void prepare() {
        super.prepare();
        try {
            new RandomAccessFile(getOutputPath(), "rw").close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try (FileOutputStream out = new FileOutputStream(getOutputPath(), true)) {
            out.write(TAKE);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
