package com.garrilin.streannott.util;

import android.content.Context;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Receives the upload service's status broadcasts and passes on to its delegate only those of
 * the one upload whose id was set with setUploadID.
 */
public class SingleUploadBroadcastReceiver extends UploadServiceBroadcastReceiver {

    /**
     * Gets the events of the watched upload, on the main thread.
     */
    public interface Delegate {
        void onProgress(int progress);

        void onProgress(long uploadedBytes, long totalBytes);

        void onError(Exception exception);

        void onCompleted(int serverResponseCode, byte[] serverResponseBody);

        void onCancelled();
    }

    /**
     * Held weakly: the receiver stays registered with the context, and must not keep a finished
     * screen alive.
     */
    private WeakReference<Delegate> mDelegate;
    private String mUploadID;

    /**
     * The context this receiver is registered with; registering again with it changes nothing,
     * so each event arrives once.
     */
    private Context mRegisteredContext;

    public void setDelegate(Delegate delegate) {
        mDelegate = new WeakReference<>(delegate);
    }

    public void setUploadID(String uploadID) {
        mUploadID = uploadID;
    }

    @Override
    public void register(Context context) {
        if (context == mRegisteredContext) {
            return;
        }
        super.register(context);
        mRegisteredContext = context;
    }

    @Override
    public void unregister(Context context) {
        super.unregister(context);
        if (context == mRegisteredContext) {
            mRegisteredContext = null;
        }
    }

    @Override
    protected boolean shouldAcceptEventFrom(UploadInfo uploadInfo) {
        return mUploadID != null && uploadInfo != null && mUploadID.equals(uploadInfo.getUploadId());
    }

    @Override
    public void onProgress(Context context, UploadInfo uploadInfo) {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onProgress(uploadInfo.getProgressPercent());
            delegate.onProgress(uploadInfo.getUploadedBytes(), uploadInfo.getTotalBytes());
        }
    }

    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        // A server that answers with an error status gives a response and no exception.
        if (exception == null && serverResponse != null) {
            exception = new IOException("upload refused with HTTP " + serverResponse.getHttpCode());
        }
        Logger.logError("upload " + mUploadID + " failed", exception);
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onError(exception);
        }
    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onCompleted(serverResponse.getHttpCode(), serverResponse.getBody());
        }
    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onCancelled();
        }
    }

    private Delegate getDelegate() {
        return mDelegate == null ? null : mDelegate.get();
    }
}
