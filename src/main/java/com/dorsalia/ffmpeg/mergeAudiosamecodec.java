/*
 * Joins several audio files into one without re-encoding, using ffmpeg's concat demuxer on a list
 * file given by the caller. onStartCommand resets the static duration state, stores the intent's
 * path list and calls MergeAudio. MergeAudio sums the inputs' durations for progressService, then
 * runs Videokit on a background thread. The thread reports 2 or 3 to SucessFlagGetService and
 * stops the service through the static running reference.
 */
package com.dorsalia.ffmpeg;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import creative.photo.video.tools.audiovideocutter.R;

import java.util.ArrayList;
import java.util.List;

public class mergeAudiosamecodec extends Service {
    Notification myNotification;
    // The instance the system runs; the static stop helper stops it.
    static mergeAudiosamecodec running;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Holds the input file paths read from "audiolist". Like TotalTime it is static and is reset
     * on each start.
     */
    static List<String> totalTime = new ArrayList<>();


    /**
     * Sum of the input durations in milliseconds.
     */
    static long TotalTime = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        myNotification=new NotificationCompat.Builder(this)
                .setContentTitle("Audio Mp3 Editor")
                .setContentText(getString(R.string.audio_genration_text)).setTicker("Notification!")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(this, 0,
                        new Intent(this, progressShowActivity.class), PendingIntent.FLAG_CANCEL_CURRENT))
                .setSmallIcon(R.mipmap.ic_launcher).build();


        // Foreground id 200 is also used by the format-conversion service.
        startForeground(200, myNotification);}
    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        running = this;
        // The reset is needed because the static total would otherwise carry over from an earlier
        // merge.
        totalTime.clear();
        TotalTime = 0;
        String filepath = intent.getStringExtra("filepath");
        String audiopath = intent.getStringExtra("audiopath");
        String Song_name = intent.getStringExtra("song_title");
        totalTime = intent.getStringArrayListExtra("audiolist");
        MergeAudio(filepath, this, audiopath, Song_name);
        return START_NOT_STICKY;
    }


    /**
     * path is the concat list passed to -i, and audiopath is the output. The files in totalTime
     * are read only to compute the total duration.
     */
    public static void MergeAudio(final String path, @NonNull final Context ctx, final String audiopath, final String song_name) {
        String time = "";
        MediaMetadataRetriever rtr1 = new MediaMetadataRetriever();
        for (int i = 0; i < totalTime.size(); i++) {
            try {
                rtr1.setDataSource(totalTime.get(i));
                time = rtr1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                // When duration metadata is missing, a muted MediaPlayer is prepared and briefly
                // started to read the length.
                if (time == null) {
                    MediaPlayer mp1 = new MediaPlayer();
                    try {
                        mp1.setDataSource(totalTime.get(i));
                        mp1.prepare();
                        mp1.setVolume(0f, 0f);
                        mp1.start();
                        time = "" + mp1.getDuration();
                        mp1.stop();
                    } finally {
                        mp1.release();
                    }
                }
            } catch (Exception e) {

            }


            // Inputs of 60000 and 90000 ms add up to 150000. A value that cannot be parsed, such
            // as null, adds nothing and only prints a stack trace.
            try {
                TotalTime += Long.parseLong(time);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        try {
            rtr1.release();
        } catch (Exception e) {

        }
        Intent in = new Intent(ctx, progressService.class);
        in.putExtra("totaltime", "" + TotalTime);
        ctx.startService(in);
        final String progress = servicestart.getAudioProgressfromTextFile();
        final String concatPath = path;
        final String songTitle = song_name;
        final String outputAudioPath = audiopath;
        final Context context = ctx;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // -safe 0 lets the list name absolute or unrestricted paths, and -codec copy joins
                // the streams as they are, so the inputs must share codec parameters.
                if (Videokit.getInstance().process(new String[]{"-progress", progress, "-f", "concat", "-safe", "0", "-i", concatPath, "-codec", "copy", "-metadata", "title=" + songTitle, "-metadata", "album=AudioMerge", "-y", outputAudioPath})) {
                    GiveFlagValueForCal(context,2);
                    stop_self();
                } else {
                    GiveFlagValueForCal(context,3);
                    stop_self();
                }
            }
        }).start();

    }

    /**
     * Stops the instance stored by the latest onStartCommand.
     */
    public static void stop_self() {
        running.stop();
    }
    public void stop() {
        stopSelf();
    }

    public static void GiveFlagValueForCal(@NonNull Context c, int i) {
        final Intent in=new Intent(c,SucessFlagGetService.class);
        in.putExtra("flag",i);
        in.putExtra("intent","audio");

        c.startService(in);

    }

}
