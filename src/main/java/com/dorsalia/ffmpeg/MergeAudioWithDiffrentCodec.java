/*
 * The service is started with an intent that carries the input paths, the transition choice, the
 * output path and a title. It resets its static totals and calls MergeAudio. MergeAudio measures
 * each input, hands the summed length to progressService and builds one ffmpeg argument list. It
 * then runs ffmpeg on a new thread through Videokit and reports 2 or 3 through
 * mergeAudiosamecodec.GiveFlagValueForCal. The static fields totalTime, TotalTime and shortestTime
 * are shared between onStartCommand and MergeAudio, so a second start overwrites the state of the
 * first.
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
import java.util.Locale;

/**
 * Foreground service that joins audio files of any codecs into one MP3. Each input is resampled to
 * one format and the parts are joined with the concat filter, or cross-faded one into the next
 * when "transition" is "true".
 */
public class MergeAudioWithDiffrentCodec extends Service {
    Notification myNotification;

    /**
     * Holds the input file paths in merge order. Each start replaces it with the "audiolist"
     * extra.
     */
    static List<String> totalTime = new ArrayList<>();

    /**
     * Holds the sum of the readable input lengths in milliseconds. It is sent to progressService
     * as the job total.
     */
    static long TotalTime = 0;

    /**
     * The shortest input's length in milliseconds, 0 while none is known. It bounds the
     * cross-fade, which needs both sides to be at least as long as the fade.
     */
    static long shortestTime = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Tapping the notification opens progressShowActivity. FLAG_CANCEL_CURRENT replaces any
        // pending intent left from an earlier start.
        myNotification = new NotificationCompat.Builder(this)
                .setContentTitle("Audio Mp3 Editor")
                .setContentText(getString(R.string.audio_genration_text)).setTicker("Notification!")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(this, 0,
                        new Intent(this, progressShowActivity.class), PendingIntent.FLAG_CANCEL_CURRENT))
                .setSmallIcon(R.mipmap.ic_launcher).build();

        // Running in the foreground with notification id 200 keeps the service in the foreground
        // state while the merge runs.
        startForeground(200, myNotification);
    }

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        // The static accumulators are reset on each start so totals from an earlier merge do not
        // carry over.
        totalTime.clear();
        TotalTime = 0;
        shortestTime = 0;
        totalTime = intent.getStringArrayListExtra("audiolist");
        MergeAudio(this, intent.getStringExtra("transition"), intent.getStringExtra("outputpath"), intent.getStringExtra("title"));
        // With START_NOT_STICKY the system does not restart the service with a null intent after
        // killing it. That matters because this method reads its extras straight from the intent.
        return START_NOT_STICKY;
    }

    public static void MergeAudio(@NonNull final Context ctx, final String transition, final String outputpath, final String song_name) {
        // One retriever is reused for every input and released once after the loop.
        MediaMetadataRetriever rtr1 = new MediaMetadataRetriever();
        // The durations are summed for the progress total. A file whose length can't be read adds
        // nothing.
        for (int i = 0; i < totalTime.size(); i++) {
            String time = null;
            try {
                rtr1.setDataSource(totalTime.get(i));
                time = rtr1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                // When the metadata has no duration, a muted MediaPlayer is prepared to read
                // getDuration instead. The finally block releases the player even if prepare
                // throws.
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

            try {
                long duration = Long.parseLong(time);
                TotalTime += duration;
                // For inputs of 4000, 0 and 2500 ms, TotalTime ends at 6500 and shortestTime at
                // 2500, because zero lengths never count as the shortest.
                if (duration > 0 && (shortestTime == 0 || duration < shortestTime)) {
                    shortestTime = duration;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            rtr1.release();
        } catch (Exception e) {

        }
        // The total goes to progressService before ffmpeg starts, so it is stored for this job
        // before any progress is reported.
        Intent in = new Intent(ctx, progressService.class);
        in.putExtra("totaltime", "" + TotalTime);
        ctx.startService(in);
        // The -progress option makes ffmpeg write periodic key=value progress reports to this
        // target.
        final String progress = servicestart.getAudioProgressfromTextFile();

        // Inputs first, then one filter graph: every input becomes 44.1 kHz stereo float
        // ([a0], [a1], ...), and these are either concatenated or cross-faded pairwise in order.
        final List<String> command = new ArrayList<>();
        command.add("-progress");
        command.add(progress);
        StringBuilder graph = new StringBuilder();
        for (int i = 0; i < totalTime.size(); i++) {
            command.add("-i");
            command.add(totalTime.get(i));
            // For input 0 this appends
            // "[0:a]aresample=44100,aformat=sample_fmts=fltp:channel_layouts=stereo[a0];". The
            // trailing ";" lets the next chain follow in the same graph.
            graph.append("[").append(i).append(":a]aresample=44100,aformat=sample_fmts=fltp:channel_layouts=stereo[a").append(i).append("];");
        }
        if ("true".equals(transition)) {
            // The fade is 2 seconds, or half the shortest input when that is shorter.
            long fade = 2000;
            // With a shortest input of 3000 ms the fade becomes 1500 and the text "1.500". With
            // 6000 ms, half is 3000, which is not below 2000, so the fade stays "2.000". Locale.US
            // keeps the decimal point a dot for ffmpeg.
            if (shortestTime > 0 && shortestTime / 2 < fade) {
                fade = shortestTime / 2;
            }
            String fadeSeconds = String.format(Locale.US, "%.3f", fade / 1000.0);
            String last = "[a0]";
            // Each step fades the previous result into the next input. For three inputs this gives
            // "[a0][a1]acrossfade=d=2.000[x1];[x1][a2]acrossfade=d=2.000[out]".
            for (int i = 1; i < totalTime.size(); i++) {
                String next = (i == totalTime.size() - 1) ? "[out]" : "[x" + i + "]";
                graph.append(last).append("[a").append(i).append("]acrossfade=d=").append(fadeSeconds).append(next);
                // No ";" is added after the last chain, because that chain ends the graph.
                if (i < totalTime.size() - 1) {
                    graph.append(";");
                }
                last = next;
            }
        } else {
            for (int i = 0; i < totalTime.size(); i++) {
                graph.append("[a").append(i).append("]");
            }
            // For two inputs this appends "[a0][a1]concat=n=2:v=0:a=1[out]", which gives audio
            // only and no video stream.
            graph.append("concat=n=").append(totalTime.size()).append(":v=0:a=1[out]");
        }
        command.add("-filter_complex");
        command.add(graph.toString());
        // Only the graph's [out] label is mapped, so the mixed result is the single output stream.
        command.add("-map");
        command.add("[out]");
        command.add("-acodec");
        command.add("libmp3lame");
        command.add("-metadata");
        command.add("title=" + song_name);
        command.add("-metadata");
        command.add("album=AudioMerge");
        // The -y option lets ffmpeg overwrite an existing file at the output path without asking.
        command.add("-y");
        command.add(outputpath);

        final Context context = ctx;
        // Videokit.process blocks until ffmpeg exits, so it runs on its own thread rather than on
        // the thread that called onStartCommand.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker ends when servicestart kills its process after reading the flag.
                boolean ok = Videokit.getInstance().process(command.toArray(new String[command.size()]));
                // Exit code 0 reports 2, and any other result, including a failure to start,
                // reports 3.
                mergeAudiosamecodec.GiveFlagValueForCal(context, ok ? 2 : 3);
            }
        }).start();
    }
}
