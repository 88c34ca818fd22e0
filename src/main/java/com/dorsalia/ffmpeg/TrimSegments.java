/*
 * Runs a foreground service that cuts one stretch of an audio file without re-encoding.
 * onStartCommand hands the intent's input path, start, length, output path and title to
 * CutVideoSegments. That method measures the input duration for progressService and then, on a
 * background thread, passes an ffmpeg-style argument list to Videokit. A true result reports flag
 * 2 tagged "video" and stops the instance saved in running; a false result reports flag 3.
 * getRotationResponse stands apart: it classifies a video as portrait or landscape from one frame.
 */
package com.dorsalia.ffmpeg;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import creative.photo.video.tools.audiovideocutter.R;

public class TrimSegments extends Service {


    // Notification
    Notification myNotification;
    // The instance the system runs; the static stop helper stops it.
    static TrimSegments running;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myNotification = new NotificationCompat.Builder(this)
                .setContentTitle("Audio Mp3 Editor")
                .setContentText(getString(R.string.audio_genration_text))
                .setTicker("Notification!")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(this, 0,
                        new Intent(this, progressShowActivity.class),
                        PendingIntent.FLAG_CANCEL_CURRENT))
                .setSmallIcon(R.mipmap.ic_launcher).build();
        startForeground(200, myNotification);
    }

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        // Saved before the cut starts, so that stopservice_self can reach this instance from the
        // worker thread.
        running = this;
        String audio_path = intent.getStringExtra("audiopath");
        String min_time = intent.getStringExtra("mintime");
        String max_time = intent.getStringExtra("maxtime");
        // "audioname" becomes the output file path, and "song_name" becomes the title metadata.
        CutVideoSegments(audio_path, min_time, max_time,
                TrimSegments.this, intent.getStringExtra("audioname"), intent.getStringExtra("song_name"));
        return Service.START_NOT_STICKY;
    }

    public static void CutVideoSegments(String audio_path,
                                        @NonNull final String start_time, String end_time, @NonNull final Context c,
                                        final String pos, final String title) {

        // Stays null if both the metadata read and the MediaPlayer fallback fail, so the
        // "totaltime" extra is then null.
        String time = null;
        try {

            MediaMetadataRetriever rtr = new MediaMetadataRetriever();
            rtr.setDataSource(audio_path);
            time = rtr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            rtr.release();

            // Some files carry no duration metadata; a muted MediaPlayer is prepared and started
            // to read getDuration, and it is released in finally.
            if (time == null) {
                MediaPlayer mp = new MediaPlayer();
                try {
                    mp.setDataSource(audio_path);
                    mp.prepare();
                    mp.setVolume(0, 0);
                    mp.start();
                    time = mp.getDuration() + "";
                    mp.stop();
                } finally {
                    mp.release();
                }
            }
        } catch (Exception ex) {

        }

        Intent in = new Intent(c, progressService.class);
        in.putExtra("totaltime", time);
        c.startService(in);
        final String progress = servicestart.getAudioProgressfromTextFile();
        // Final copies for the anonymous Runnable to capture.
        final String inputPath = audio_path;
        final String outputName = pos;
        final String endTime = end_time;
        final String songTitle = title;
        final String startTime = start_time;

        new Thread(new Runnable() {
            public void run() {
                boolean status;
                String outputFile = outputName;
                // Only this exact string skips -ss; any other form, such as "00:00:00", takes the
                // second branch with an explicit -ss.
                if (startTime.equals("00:00:00.000")) {

                    // -t takes the length from the input start; endTime is passed through as
                    // given. -c:a copy copies the audio stream without re-encoding, and -y
                    // overwrites the output. This branch tags album=AudioTrim.
                    status = Videokit.getInstance().process(new String[]{"-progress", progress, "-i", inputPath, "-metadata", "title=" + songTitle, "-metadata",
                            "album=" + "AudioTrim", "-t", endTime, "-vn", "-c:a", "copy", "-y",
                            outputFile});

                    // On success the flag is sent and then the service stops; on failure only flag
                    // 3 is sent.
                    if (status) {
                        GiveFlagValueForCal(c, 2);
                        stopservice_self();

                    } else {

                        GiveFlagValueForCal(c, 3);

                    }
                } else {

                    // -ss seeks to startTime, and -t then limits the output length from there.
                    // This branch tags artist=AudioTrim instead of album.
                    status = Videokit.getInstance().process(new String[]{"-progress", progress, "-i", inputPath, "-metadata", "title=" + songTitle, "-metadata",
                            "artist=" + "AudioTrim", "-ss", startTime, "-t", endTime, "-vn", "-c:a", "copy", "-y",
                            outputFile});

                    if (status) {
                        GiveFlagValueForCal(c, 2);
                        stopservice_self();

                    } else {

                        GiveFlagValueForCal(c, 3);

                    }
                }

            }
        }).start();

    }


    /**
     * Called from the worker thread; it relies on onStartCommand having set running.
     */
    public static void stopservice_self() {
        TrimSegments seg = running;
        seg.stop();

    }

    public void stop() {
        this.stopSelf();

    }

    /**
     * setDataSource is outside any try, so an unreadable source throws to the caller. Example: a
     * 720x1280 frame returns 1, and a 1280x720 frame returns 0.
     */
    @TargetApi(10)
    public static int getRotationResponse(String videoSrc) {
        //creating metadata of video
        MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
        //set the path to media data source
        mRetriever.setDataSource(videoSrc);
        //get a representative frame of the video
        Bitmap bitmap = mRetriever.getFrameAtTime();
        try {
            mRetriever.release();
        } catch (Exception e) {
            // the frame is already read
        }
        //width less than height means the video is vertical: return 1, otherwise 0 (also with no frame)
        return bitmap != null && bitmap.getWidth() < bitmap.getHeight() ? 1 : 0;
    }


    /**
     * Sends the outcome to SucessFlagGetService tagged "video"; MixAudioWithVolume sends the same
     * flags tagged "audio".
     */
    public static void GiveFlagValueForCal(@NonNull Context c, int flag) {
        Intent in = new Intent(c, SucessFlagGetService.class);
        in.putExtra("flag", flag);
        in.putExtra("intent", "video");
        c.startService(in);
    }
}
