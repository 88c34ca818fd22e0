/*
 * Each start copies the "flag" extra into Settings and then stops at once. An intent without the
 * extra stores 0.
 */
package com.dorsalia.ffmpeg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Stores a worker's result (the "flag" extra: 2 success, 3 fail) where servicestart's poll loops
 * read it, then stops.
 */
public class SucessFlagGetService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        Settings.getSettings(this).SetSuccessFlagVideo(intent.getIntExtra("flag", 0));
        stopSelf();
        return START_NOT_STICKY;
    }
}
