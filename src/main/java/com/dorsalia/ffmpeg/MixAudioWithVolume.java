/*
 * Runs a foreground service that mixes two audio files into one MP3, with its own trim range and
 * volume for each input. onStartCommand reads the paths, the trim bounds in milliseconds and the
 * volume percentages from the start intent. It stores the trim bounds in static fields and hands
 * everything else to MixAudio. MixAudio totals the input durations for progressService, then on a
 * background thread passes an ffmpeg-style argument list to Videokit. It reports flag 2 or 3
 * through GiveFlagValueForCal and stops the instance saved in running. The mix thread reads the
 * static trim fields when it builds its arguments, so the values come from the most recent start.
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

import java.util.List;
import java.util.Locale;

public class MixAudioWithVolume extends Service {
    /**
     * Duration in milliseconds sent to progressService as the "totaltime" extra. MixAudio resets
     * it to 0 on each call and then adds one or both input durations.
     */
    static long TotalTime = 0;
    /**
     * Trim bounds in whole seconds, set by onStartCommand and read by the mix thread inside the
     * atrim filters; s_time is the start and end_song the end of each input.
     */
    private static int s_time1 = 0;
    private static int s_time2 = 0;
    private static int end_song1 = 0;
    private static int end_song2 = 0;
    /**
     * One retriever is reused for both inputs in the duration loop and released once after it.
     */
    private static MediaMetadataRetriever mediaRetriever1;
    // The instance the system runs; the static stop helper stops it.
    static MixAudioWithVolume running;
    Notification myNotification;
    float firstsongvolume, secondsongvolume;
    String outputpath;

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
                .setContentIntent(
                        PendingIntent.getActivity(this, 0, new Intent(this,
                                        progressShowActivity.class),
                                PendingIntent.FLAG_CANCEL_CURRENT))
                .setSmallIcon(R.mipmap.ic_launcher).build();
        // Id 200 is also used by TrimSegments. Startup fails without this call if the service was
        // started as a foreground service.
        startForeground(200, myNotification);

    }

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        // Saved before the mix starts, so that stopservice_self can reach this instance from the
        // worker thread.
        running = this;

        List<String> mediaPaths = intent.getStringArrayListExtra("path");
        String firstsV = intent.getStringExtra("firstsongvolume");
        String secondsV = intent.getStringExtra("secondsongvolume");
        String start_time1 = intent.getStringExtra("start_time1");
        String start_time2 = intent.getStringExtra("start_time2");
        String end_time1 = intent.getStringExtra("end_time1");
        String end_time2 = intent.getStringExtra("end_time2");

        // The times arrive in milliseconds and are cut down to whole seconds; for example "95500"
        // gives 95.5, and the int cast gives 95. These parses sit outside the try, so a missing or
        // non-numeric extra throws here.
        double ed1 = Double.parseDouble(end_time1);
        double ed2 = Double.parseDouble(end_time2);
        end_song1 = (int) (ed1 / 1000);
        end_song2 = (int) (ed2 / 1000);
        double st1 = Double.parseDouble(start_time1);
        double st2 = Double.parseDouble(start_time2);
        s_time1 = (int) (st1 / 1000);
        s_time2 = (int) (st2 / 1000);
        // Percentages become ffmpeg volume factors; for example "75" becomes 0.75, and "33.333"
        // becomes 0.33333, which rounds to 0.33. If either parse fails, both volumes fall back to
        // 0.5, even one that had already parsed.
        try {
            firstsongvolume = Float.parseFloat(firstsV);
            secondsongvolume = Float.parseFloat(secondsV);
            firstsongvolume = firstsongvolume / 100;
            secondsongvolume = secondsongvolume / 100;
            firstsongvolume = roundFormate(firstsongvolume);
            secondsongvolume = roundFormate(secondsongvolume);
        } catch (Exception ex) {
            firstsongvolume = 0.5f;
            secondsongvolume = 0.5f;

        }
        outputpath = intent.getStringExtra("outputpath");
        // mix_according_duration must not be null, because MixAudio calls equals on it both in the
        // duration loop and on the worker thread.
        MixAudio(mediaPaths, firstsongvolume, secondsongvolume, this,
                outputpath, intent.getStringExtra("song_title"), intent.getStringExtra("mix_according_duration"));
        // The system does not restart the service with a null intent after a kill; onStartCommand
        // dereferences the intent without a check.
        return Service.START_NOT_STICKY;
    }

    /**
     * mediaList needs at least two entries; only the first two are used, as inputs 0 and 1 of the
     * filter graph.
     */
    public static void MixAudio(@NonNull final List<String> mediaList, final float firstvolume,
                                final float secondvolume, @NonNull final Context c, final String outputpath,
                                final String song_name, @NonNull final String mix_according_duration) {
        TotalTime = 0;
        final String song1 = mediaList.get(0);
        final String song2 = mediaList.get(1);
        try {
            // Only creates and primes the shared retriever; the duration read here is thrown away,
            // and any failure is swallowed.
            mediaRetriever1 = new MediaMetadataRetriever();
            mediaRetriever1.setDataSource(mediaList.get(0));
            mediaRetriever1
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception ex) {

        }

        // "longest" sums the durations of both songs, otherwise only the first one counts
        for (int j = 0; j < 2; j++) {
            try {
                mediaRetriever1.setDataSource(mediaList.get(j));
                String time_song1 = mediaRetriever1
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                // Some files carry no duration metadata; the fallback prepares a muted
                // MediaPlayer, reads getDuration, and releases the player in finally even if
                // prepare throws.
                if (time_song1 == null) {
                    MediaPlayer mp = new MediaPlayer();
                    try {
                        mp.setDataSource(mediaList.get(j));
                        mp.prepare();
                        mp.setVolume(0, 0);
                        mp.start();
                        time_song1 = mp.getDuration() + "";
                        mp.stop();
                    } finally {
                        mp.release();
                    }
                }
                // Example: 180000 and 120000 ms with "longest" gives 300000; any other mode stops
                // after the first input and gives 180000. An unreadable input adds nothing.
                TotalTime = TotalTime + Long.parseLong(time_song1);

            } catch (Exception ex) {
                TotalTime = TotalTime + 0;
            }

            if (!mix_according_duration.equals("longest")) {
                break;
            }
        }
        try {
            mediaRetriever1.release();
        } catch (Exception ex) {

        }


        // The total goes out as a decimal string, for example "300000".
        Intent in = new Intent(c, progressService.class);
        in.putExtra("totaltime", TotalTime + "");
        c.startService(in);
        // The path returned here goes after -progress, so the encoder writes its progress reports
        // there while it runs.
        final String progress = servicestart.getAudioProgressfromTextFile();

        // Encoding runs off the main thread, so onStartCommand returns at once and the service
        // stays responsive.
        new Thread(new Runnable() {
            public void run() {

                if (mix_according_duration.equals("longest")) {
                    // atrim keeps seconds start to end of each input, and asetpts resets its
                    // timestamps so both parts start at zero together. Each part is then scaled by
                    // its volume, and amix combines them. For example, atrim=10:40 keeps 30 s.
                    // duration=longest runs until the longer trimmed part ends. -vn drops any
                    // video stream, and -y overwrites outputpath.
                    boolean status = Videokit
                            .getInstance()
                            .process(new String[]{
                                    "-progress",
                                    progress, "-i",
                                    song1, "-i",
                                    song2, "-filter_complex",
                                    "[0:a]atrim=" + s_time1 + ":"
                                            + end_song1
                                            + ",asetpts=PTS-STARTPTS[aud1];[1:a]atrim="
                                            + s_time2 + ":"
                                            + end_song2
                                            + ",asetpts=PTS-STARTPTS[aud2];[aud1]volume=" + firstvolume + "[a0];" +
                                            "[aud2]volume=" + secondvolume + "[a1];" +
                                            "[a0][a1]amix=inputs=2:duration=longest[out]",
                                    "-map", "[out]", "-vn",
                                    "-acodec", "libmp3lame", "-ac", "2",
                                    "-metadata", "title=" + song_name,
                                    "-metadata", "album=" + "AudioMix",
                                    "-y", outputpath});
                    // Both outcomes report a flag (2 on success, 3 on failure) and then stop the
                    // service.
                    if (status) {
                        GiveFlagValueForCal(c, 2);
                        stopservice_self();
                    } else {
                        GiveFlagValueForCal(c, 3);
                        stopservice_self();
                    }

                } else {
                    // Same graph, but duration=shortest ends the output when the shorter trimmed
                    // part ends; for example, parts of 30 s and 20 s give 20 s.
                    boolean status = Videokit
                            .getInstance()
                            .process(new String[]{
                                    "-progress",
                                    progress, "-i",
                                    song1, "-i",
                                    song2, "-filter_complex",
                                    "[0:a]atrim=" + s_time1 + ":"
                                            + end_song1
                                            + ",asetpts=PTS-STARTPTS[aud1];[1:a]atrim="
                                            + s_time2 + ":"
                                            + end_song2
                                            + ",asetpts=PTS-STARTPTS[aud2];[aud1]volume=" + firstvolume + "[a0];" +
                                            "[aud2]volume=" + secondvolume + "[a1];" +
                                            "[a0][a1]amix=inputs=2:duration=shortest[out]",
                                    "-map", "[out]", "-vn",
                                    "-acodec", "libmp3lame", "-ac", "2",
                                    "-metadata", "title=" + song_name,
                                    "-metadata", "album=" + "AudioMix",
                                    "-y", outputpath});

                    if (status) {
                        GiveFlagValueForCal(c, 2);
                        stopservice_self();
                    } else {
                        GiveFlagValueForCal(c, 3);
                        stopservice_self();
                    }

                }

            }
        }).start();

    }

    /**
     * Called from the worker thread; it relies on onStartCommand having set running.
     */
    public static void stopservice_self() {
        MixAudioWithVolume me = running;
        me.stop();
    }

    public void stop() {
        this.stopSelf();

    }

    /**
     * Sends the outcome to SucessFlagGetService tagged "audio"; TrimSegments sends the same flags
     * tagged "video".
     */
    public static void GiveFlagValueForCal(@NonNull Context c, int flag) {
        Intent in = new Intent(c, SucessFlagGetService.class);
        in.putExtra("flag", flag);
        in.putExtra("intent", "audio");
        c.startService(in);
    }

    // Round to two decimal places
    static float roundFormate(float value) {
        // Locale.US keeps '.' as the decimal separator, which Float.parseFloat needs; a locale
        // that writes "0,46" would make the parse throw. For example, 0.456 gives "0.46", which
        // parses back to 0.46.
        return Float.parseFloat(String.format(Locale.US, "%.2f", value));
    }
}
