/*
 * Converts an audio file to the format implied by the output path's extension, as a foreground
 * service while a background thread drives Videokit. onStartCommand stores the instance in the
 * static running field and derives the target extension. convrtFormat reads the input's extension,
 * bitrate and duration into static fields, starts progressService with the duration, and picks
 * encoder arguments from target and source. Every branch of the thread reports 2 or 3 to
 * SucessFlagGetService and stops the service through running, so running must be set before
 * convrtFormat is called.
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

public class convertAudioFormat extends Service {

    Notification myNotification;
    // The instance the system runs; the static stop helper stops it.
    static convertAudioFormat running;
    /**
     * These fields are static, so the retriever, source extension and bitrate are shared across
     * calls and outlive each instance. The worker thread reads ext and bitratelong after
     * convrtFormat has returned.
     */
    static MediaMetadataRetriever rtr;
    static long bitratelong = 0;
    @NonNull
    private static String ext = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Tapping the notification opens progressShowActivity; FLAG_CANCEL_CURRENT replaces any
        // earlier pending intent for it.
        myNotification=new NotificationCompat.Builder(this)
                .setContentTitle("Audio Mp3 Editor")
                .setContentText(getString(R.string.audio_genration_text)).setTicker("Notification!")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(this, 0,
                        new Intent(this, progressShowActivity.class), PendingIntent.FLAG_CANCEL_CURRENT))
                .setSmallIcon(R.mipmap.ic_launcher).build();


        // Foreground status, with id 200, is entered once per service creation, before any start
        // command is handled.
        startForeground(200, myNotification);

    }

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        running = this;
        String audiopath = intent.getStringExtra("audiopath");
        String outputpath = intent.getStringExtra("outputpath");
        // The target extension is the text after the last dot of the trimmed output path:
        // "/x/song.m4a" gives "m4a". A path with no dot yields the whole trimmed path.
        convrtFormat(audiopath, outputpath, this, outputpath.trim().substring(outputpath.trim().lastIndexOf(".") + 1, outputpath.trim().length()), intent.getStringExtra("song_title"));
        return  START_NOT_STICKY;

    }


    public static void convrtFormat(@NonNull final String audiopath, final String outputpath, @NonNull final Context ctx, @NonNull final String extension, String song_name) {

        try{
        // Any failure here, such as an unreadable file or missing bitrate metadata, sets
        // bitratelong to 0. For an m4a or aac target this sends an mp3 source to the 32k branches
        // below.
        ext = audiopath.trim().substring(audiopath.trim().lastIndexOf(".") + 1, audiopath.trim().length());
         rtr = new MediaMetadataRetriever();
                rtr.setDataSource(audiopath);
                bitratelong = Long.parseLong(rtr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));}catch(Exception e){bitratelong=0;}



        String time = null;
        try {

            // Reuses the retriever opened above and then releases it. If duration metadata is
            // absent, a muted MediaPlayer is prepared and briefly started to read the length in
            // milliseconds. Any exception here is swallowed.
            time = rtr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            rtr.release();

            if (time == null) {
                MediaPlayer mp1 = new MediaPlayer();
                try {
                    mp1.setDataSource(audiopath);
                    mp1.prepare();
                    mp1.setVolume(0f, 0f);
                    mp1.start();
                    time="" + mp1.getDuration();
                    mp1.stop();
                } finally {
                    mp1.release();
                }
            }
        } catch (Exception e) {

        }
                // progressService gets the duration in milliseconds as text, or null when both
                // lookups failed.
                Intent in = new Intent(ctx, progressService.class);
                in.putExtra("totaltime", time);
                ctx.startService(in);
                final String progress = servicestart.getAudioProgressfromTextFile();
                final String extensionCopy = extension;
                final String audioPathCopy = audiopath;
                final String songName = song_name;
                final Context context = ctx;
                final String outputPathCopy = outputpath;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Only an mp3 source above 100000 bit/s gets aac output without -b:a.
                        // Every other source bound for m4a or aac is encoded at 32k, for example a
                        // 64000 bit/s mp3 or any wav file.
                        if (extensionCopy.equals("m4a") || extensionCopy.equals("aac")) {
                            if (ext.equals("mp3") && bitratelong > 100000) {
                                ext = "";
                                bitratelong=0;
                                if (Videokit.getInstance().process(new String[]{"-progress", progress, "-i", audioPathCopy, "-vn", "-c:a", "aac", "-strict", "experimental", "-metadata", "title=" + songName, "-metadata", "album=Audioconvert", "-y", outputPathCopy})) {
                                    GiveFlagValueForCal(context,2);
                                    stopservice_self();
                                } else {
                                    GiveFlagValueForCal(context,3);
                                    stopservice_self();
                                }
                            } else {
                                if (extensionCopy.equals("m4a")) {
                                    if (Videokit.getInstance().process(new String[]{"-progress", progress, "-i", audioPathCopy, "-vn", "-c:a", "aac", "-strict", "experimental", "-b:a", "32k", "-metadata", "title=" + songName, "-metadata", "album=Audioconvert", "-y", outputPathCopy})) {
                                        GiveFlagValueForCal(context,2);
                                        stopservice_self();
                                    } else {
                                        GiveFlagValueForCal(context,3);
                                        stopservice_self();
                                    }
                                } else {
                                    // Unlike the m4a branch, the aac branch does not pass -vn, so
                                    // a video stream in the input is not explicitly dropped.
                                    if (Videokit.getInstance().process(new String[]{"-progress", progress, "-i", audioPathCopy, "-c:a", "aac", "-strict", "experimental", "-b:a", "32k", "-metadata", "title=" + songName, "-metadata", "album=Audioconvert", "-y", outputPathCopy})) {
                                        GiveFlagValueForCal(context,2);
                                        stopservice_self();
                                    } else {
                                        GiveFlagValueForCal(context,3);
                                        stopservice_self();
                                    }
                                }
                            }
                        }

                        else {

                            // Any other target, mp3 included, is encoded with libmp3lame at its
                            // default settings. ffmpeg picks the container from the output path's
                            // extension.
                            if (Videokit.getInstance().process(new String[]{"-progress", progress, "-i", audioPathCopy, "-vn", "-acodec", "libmp3lame", "-metadata", "title=" + songName, "-metadata", "album=Audioconvert", "-y", outputPathCopy})) {
                                GiveFlagValueForCal(context,2);
                                stopservice_self();
                            } else {
                                GiveFlagValueForCal(context,3);
                                stopservice_self();
                            }

                        }
                    }
                }).start();

    }

    /**
     * Stops whichever instance last handled onStartCommand; it is called from the worker thread.
     */
    public static void stopservice_self() {
        running.stop();
    }
    public void stop() {
        stopSelf();
    }

    /**
     * Same reporting as the video service, but tagged "audio" under the "intent" extra.
     */
    public static void GiveFlagValueForCal(@NonNull Context c, int i) {

        final Intent in=new Intent(c,SucessFlagGetService.class);
        in.putExtra("flag",i);
        in.putExtra("intent","audio");
        c.startService(in);

    }
}
