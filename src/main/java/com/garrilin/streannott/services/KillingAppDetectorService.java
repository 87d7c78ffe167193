package com.garrilin.streannott.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garrilin.streannott.fragment.FloatingPlayerFragment;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * Runs while the app is open, only to learn when the user swipes the app away. The floating
 * player has its own window and would keep playing without its screens, so at that moment it is
 * stopped and removed, and no radio counts as streaming any more.
 */
public class KillingAppDetectorService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("KillingAppDetectorService onStartCommand");
        // Not restarted after the system stops it: there is nothing to watch without the app.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.log("KillingAppDetectorService onTaskRemoved");
        FloatingPlayerFragment.removeFloatingPlayer(this);
        SharedPreferencesHelper.removeStreamingRadio();
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }
}
