package com.garrilin.streannott.elements;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garrilin.streannott.util.Logger;

/**
 * Surface that shows the live picture of an open camera. The preview starts when the surface is
 * created and restarts when its size changes; the owner of the camera opens and releases it.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;

        // Tells the holder to report the surface's creation and destruction to this view.
        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            Logger.logError("CameraPreview surfaceCreated ", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null || holder.getSurface() == null) {
            return;
        }

        // The preview must be stopped before the surface it draws on is changed.
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
            // the preview was not running
        }

        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            Logger.logError("CameraPreview surfaceChanged ", e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Nothing to do: the activity stops and releases the camera itself.
        Logger.log("CameraPreview surfaceDestroyed");
    }
}
