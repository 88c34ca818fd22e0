/*
 * Rewrites an audio file's tags and embeds a cover image with ffmpeg, as a started service.
 * onStartCommand keeps the running instance in a static field, reads the tag values and paths from
 * the extras and calls ChangeMetadata. That method measures the duration, starts progressService
 * with it, gets a progress file path from servicestart, then runs ffmpeg on a background thread.
 * The result code goes to SucessFlagGetService and the service is then stopped through the static
 * reference.
 */
package com.dorsalia.ffmpeg;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.NonNull;

public class ChangeAudioMetaData extends Service {

    // The instance the system runs; the static stop helper stops it.
    static ChangeAudioMetaData running;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand
            (@NonNull Intent intent, int flags, int startId) {
        // This is set before ChangeMetadata starts the worker, because the worker's
        // stopservice_self reads it; a later start replaces it.
        running = this;
        String albumname = intent.getStringExtra("albumname");
        String Title = intent.getStringExtra("title");
        String Artistname = intent.getStringExtra("artistname");
        String audiopath = intent.getStringExtra("audiopath");
        String outputpath = intent.getStringExtra("outputpath");
        String composer = intent.getStringExtra("composer");
        String genere = intent.getStringExtra("genere");
        String year = intent.getStringExtra("year");
        String track = intent.getStringExtra("track");
        String disk = intent.getStringExtra("disk");
        String imageurl = intent.getStringExtra("imageurl");


        ChangeMetadata(audiopath, imageurl, Title, Artistname,
                albumname, composer,
                outputpath, genere, year, this, track, disk);

        return START_NOT_STICKY;
    }

    public static void ChangeMetadata(final String audiourl,
                                      final String imageurl, final String title, final String artist,
                                      final String album, final String composer,
                                      final String outputpath, final String genre, final String year, @NonNull final Context c, final String tracknumber,
                                      final String discnumber) {

        // Stays null if both the retriever and the MediaPlayer fail, and null is then passed on as
        // "totaltime".
        String time = null;

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(audiourl);
            time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();

            if (time == null) {
                MediaPlayer mp = new MediaPlayer();
                try {
                    mp.setDataSource(audiourl);
                    mp.prepare();
                    mp.setVolume(0, 0);
                    mp.start();
                    time = "" + mp.getDuration();
                    mp.stop();
                } finally {
                    mp.release();
                }
            }

        } catch (Exception e) {
        }

        // progressService gets the total duration, and ffmpeg's -progress writes key=value
        // progress lines to the path from servicestart.
        Intent intent = new Intent(c, progressService.class);
        intent.putExtra("totaltime", time);
        c.startService(intent);
        final String progress = servicestart.getAudioProgressfromTextFile();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Maps stream 0 of the audio and stream 0 of the image, stream-copied, into
                // ID3v2.3 tags; a missing extra becomes the literal text "null" in its tag. The
                // image stream's comment "Cover (Front)" sets its picture type.
                if (Videokit.getInstance().process(new String[]{"-progress", progress, "-i", audiourl, "-i", imageurl, "-c", "copy", "-map", "0:0", "-map", "1:0", "-id3v2_version", "3",
                        "-metadata", "title=" + title, "-metadata", "artist=" + artist, "-metadata", "album=" + album, "-metadata", "genre=" + genre, "-metadata", "composer=" + composer,
                        "-metadata", "date=" + year, "-metadata", "track=" + tracknumber, "-metadata", "disc=" + discnumber,
                        "-metadata:s:v", "comment=Cover (Front)", "-y", outputpath})) {

                    GiveFlagValueForCal(c, 2);
                    stopservice_self();

                } else {
                    GiveFlagValueForCal(c, 3);
                    stopservice_self();
                }
            }
        });
        thread.start();

    }

    /**
     * Works only after onStartCommand has set running.
     */
    public static void stopservice_self() {
        ChangeAudioMetaData c = running;
        c.stop();
    }

    public void stop() {
        stopSelf();
    }

    /**
     * Same reporting as the paste service, but tagged "audio".
     */
    public static void GiveFlagValueForCal(@NonNull Context c, int flag) {
        Intent in1 = new Intent(c, SucessFlagGetService.class);
        in1.putExtra("flag", flag);
        in1.putExtra("intent", "audio");
        c.startService(in1);
    }
}
