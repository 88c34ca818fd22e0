/*
 * Started by MergeAudio with a "totaltime" extra, the service stores that value in a static field
 * and stops right away. The value outlives the service for later reads.
 */
package com.dorsalia.ffmpeg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Keeps the running job's total length for servicestart.progresscal, then stops.
 */
public class progressService extends Service {

    /**
     * Milliseconds as text, from the "totaltime" extra. May be null when the worker could not read
     * a length.
     */
    @Nullable
    public static String TotalTime;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        // Each start overwrites the value, so it always holds the latest job's total.
        TotalTime = intent.getStringExtra("totaltime");
        stopSelf();
        return START_NOT_STICKY;
    }
}
