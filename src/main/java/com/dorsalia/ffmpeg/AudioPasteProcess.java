/*
 * Pastes one audio file into another with ffmpeg through Videokit, as a started service.
 * onStartCommand reads the paths and times from the intent extras, fills the fields, finds a
 * process id and measures the input's duration, then hands off to pasteAudioSegmente, which works
 * on a background thread. Depending on the end time, the copy is appended after the input, put
 * before it, or inserted at end_time between two trimmed parts, all joined by the concat demuxer.
 * Each outcome starts SucessFlagGetService with a result code and broadcasts the status and output
 * path before the process is killed.
 */
package com.dorsalia.ffmpeg;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dorsalia.audioeditor.MergeActivity;
import com.dorsalia.audioeditor.StaticVariableClass;

import java.util.List;

public class AudioPasteProcess extends Service {

    private String copy_audio_path = "";
    private long duration = 0, end_time = 0;
    private String endtime = "";
    @Nullable
    private String extension = "";
    private String outputpath = "";
    private int process_id;
    private String startTime = "";
    private long start_time = 0;
    @Nullable
    private String time = null;


    @Override
    public void onCreate() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand
            (@NonNull Intent intent, int flags, int startId) {

        String input_path = intent.getStringExtra("audiopath");
        startTime = intent.getStringExtra("start_time");
        endtime = intent.getStringExtra("end_time");
        copy_audio_path = intent.getStringExtra("copy_audiopath");

        // The extension is the text after the last dot of the trimmed path, e.g. "a/song.mp3"
        // gives "mp3"; with no dot lastIndexOf is -1, so the whole trimmed path is used.
        extension = input_path.trim().substring(input_path.trim().lastIndexOf(".") + 1, input_path.trim().length());

        // A "3gpp" input gets a "3gp" output name, so stream-copied parts and the result keep the
        // input's container.
        if (extension.equals("3gpp")) {
            extension = null;
            extension = "3gp";
        }

        // The millisecond timestamp gives each run its own output name.
        outputpath = StaticVariableClass.getAudioPath("paste" + System.currentTimeMillis(), extension);

        // Scans up to 1000 running services and keeps the pid of the last one whose process name
        // contains "audio_paste_process"; with no match process_id keeps its prior value.
        // sendBroadCast later passes it to killProcess.
        ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(1000);
        for (int i = 0; i < services.size(); i++) {
            if (services.get(i).process.contains("audio_paste_process")) {
                process_id = services.get(i).pid;
            }
        }

        // Times may come as integer or decimal strings; a decimal is truncated, e.g. "20000.7"
        // gives 20000. Only when start_time is present are end_time and endtime parsed and
        // formatted; otherwise they keep their earlier values.
        if (startTime != null) {
            try {
                start_time = Long.parseLong(startTime);
            } catch (NumberFormatException e) {
                start_time = (long) Double.parseDouble(startTime);
            }
            try {
                end_time = Long.parseLong(endtime);
            } catch (NumberFormatException e) {
                end_time = (long) Double.parseDouble(endtime);
            }
            startTime = "" + StaticVariableClass.getTimeFormate(start_time);
            // The formatted endtime is both the -ss argument of the second trim and the string
            // tested against "00:00:00.000".
            endtime = "" + StaticVariableClass.getTimeFormate(end_time);

        }

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(input_path);
            // The duration comes back in milliseconds as text, or null; on null the file is
            // prepared and started muted in a MediaPlayer only to read getDuration, and the
            // finally block releases the player even if prepare fails.
            time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();

            if (time == null) {
                MediaPlayer mp = new MediaPlayer();
                try {
                    mp.setDataSource(input_path);
                    mp.prepare();
                    mp.setVolume(0, 0);
                    mp.start();
                    time = "" + mp.getDuration();
                    mp.stop();
                } finally {
                    mp.release();
                }
            }
            try {
                duration = Long.parseLong(time);
                time = "" + StaticVariableClass.getTimeFormate(duration);
                // Duration is cut by 500 ms so an end time within the last half second counts as
                // the end: for 60000 ms, duration becomes 59500, and an end_time of 59600 takes
                // the append case.
                duration = duration - 500;
            } catch (NumberFormatException e) {
                try {
                    duration = (long) Double.parseDouble(time);
                    time = "" + StaticVariableClass.getTimeFormate(duration);
                    duration = duration - 500;
                } catch (Exception e1) {

                }

            }

        } catch (Exception e) {
        }

        // Any failure while reading the duration is swallowed, so the paste still runs, with
        // duration at its prior value (0 on a fresh instance).
        pasteAudioSegmente(input_path, this, outputpath);
        // START_NOT_STICKY keeps the system from restarting the service after it is killed.
        return START_NOT_STICKY;

    }


    /**
     * Reads endtime, end_time, duration, copy_audio_path and extension from the fields, so
     * onStartCommand must fill them before this is called.
     */
    public void pasteAudioSegmente(final String input_path, @NonNull final Context c, final String output_path) {

        final Thread thread1 = new Thread(new Runnable() {
            @Override
            public void run() {
                // Example with duration 59500: end_time 60000 appends the copy after the input; a
                // zero end time puts the copy first; end_time 20000 takes the split branch below.
                if (endtime.equals("00:00:00.000") || (end_time >= duration)) {
                    String temp_first_part_path, temp_second_part_path;

                    if (end_time >= duration) {
                        temp_first_part_path = input_path;
                        temp_second_part_path = copy_audio_path;
                    } else {
                        temp_first_part_path = copy_audio_path;
                        temp_second_part_path = input_path;
                    }

                    // A quote in a path is written as '\'' inside the quoted name, as the
                    // concat list format escapes it (a missing copy path still reads "null").
                    String temp_txt_audio = "file '" + String.valueOf(temp_first_part_path).replace("'", "'\\''") + "'"
                            + "\n" + "file '" + String.valueOf(temp_second_part_path).replace("'", "'\\''") + "'\n";

                    // The list text is written first, and the path from set_dir_audio is given to
                    // the concat demuxer as its list; "-safe 0" allows absolute paths in it, and
                    // "-codec copy" joins without re-encoding.
                    MergeActivity.write_file_audio(temp_txt_audio);
                    String pathmerge = MergeActivity.set_dir_audio();

                    if (Videokit.getInstance().process(new String[]{"-f", "concat", "-safe", "0", "-i", pathmerge, "-codec", "copy", "-y",
                            output_path})) {
                        Log.e("Audio Cut Process", "success");
                        // Code 2 marks success and 3 failure.
                        GiveFlagValueForCal(c, 2);
                        sendBroadCast(process_id, "com.dorsalia.audio_cut_broadcast", "success", c);
                        stopservice_self();

                    } else {
                        Log.e("Audio Cut Process", "fail");
                        GiveFlagValueForCal(c, 3);
                        sendBroadCast(process_id, "com.dorsalia.audio_cut_broadcast", "fail", c);
                        stopservice_self();
                    }


                } else {

                    // This branch splits the input at end_time: the first part is [0, end_time),
                    // then the copy, then the second part from end_time to the end of the input
                    // (duration is 500 ms short of it). For 60000 ms and end_time 20000, the
                    // second part is 40000 ms long.
                    String copy_path = copy_audio_path;
                    String duration_of_first_part = StaticVariableClass.getTimeFormate(end_time);
                    String duration_of_second_part = StaticVariableClass.getTimeFormate(duration + 500 - end_time);
                    String temp_first_part_path = StaticVariableClass.getAudioPath("part1", extension);
                    String temp_second_part_path = StaticVariableClass.getAudioPath("part2", extension);
                    // With no copy path given, the first part is listed twice in its place.
                    if (copy_path == null) {
                        copy_path = temp_first_part_path;

                    }
                    // The list order is first part, copy, second part, which is the order of the
                    // joined output.
                    String temp_txt_audio = "file '" + temp_first_part_path + "'"
                            + "\n" + "file '" + copy_path.replace("'", "'\\''") + "'" + "\n" + "file '" + temp_second_part_path + "'\n";
                    MergeActivity.write_file_audio(temp_txt_audio);
                    String pathmerge = MergeActivity.set_dir_audio();

                    // The first part runs from the start for end_time; "-vn" drops any video or
                    // cover stream and "-c:a copy" keeps the audio unencoded.
                    if (Videokit.getInstance().process(new String[]{"-i", input_path, "-t", duration_of_first_part, "-vn", "-c:a", "copy", "-y", temp_first_part_path})) {
                        Log.e("Audio Cut Process", "  Trim first part");
                        // The second part seeks to endtime and runs for the rest of the input.
                        if (Videokit.getInstance().process(new String[]{"-i", input_path, "-ss", endtime, "-t", duration_of_second_part, "-vn", "-c:a", "copy", "-y", temp_second_part_path})) {
                            Log.e("Audio Cut Process", "  Trim second part");
                            // The join runs only after both trims succeed; a failure at any of the
                            // three steps ends with code 3 and a "fail" broadcast.
                            if (Videokit.getInstance().process(new String[]{"-f", "concat", "-safe", "0", "-i", pathmerge, "-codec", "copy", "-y",
                                    output_path})) {
                                Log.e("Audio Cut Process", "success");
                                GiveFlagValueForCal(c, 2);
                                sendBroadCast(process_id, "com.dorsalia.audio_cut_broadcast", "success", c);
                                stopservice_self();

                            } else {
                                Log.e("Audio Cut Process", "fail");
                                GiveFlagValueForCal(c, 3);
                                sendBroadCast(process_id, "com.dorsalia.audio_cut_broadcast", "fail", c);
                                stopservice_self();
                            }
                        } else {
                            Log.e("Audio Cut Process", "fail");
                            GiveFlagValueForCal(c, 3);
                            sendBroadCast(process_id, "com.dorsalia.audio_cut_broadcast", "fail", c);
                            stopservice_self();
                        }

                    } else {
                        Log.e("Audio Cut Process", "fail");
                        GiveFlagValueForCal(c, 3);
                        sendBroadCast(process_id, "com.dorsalia.audio_cut_broadcast", "fail", c);
                        stopservice_self();
                    }
                }
            }
        });

        thread1.start();
    }

    public void stopservice_self() {
        AudioPasteProcess process = new AudioPasteProcess();
        process.stop();
    }

    public void stop() {
        this.stopSelf();
    }

    /**
     * The result code goes to SucessFlagGetService together with the tag "video".
     */
    public void GiveFlagValueForCal(@NonNull Context c, int flag) {
        Intent in1 = new Intent(c, SucessFlagGetService.class);
        in1.putExtra("flag", flag);
        in1.putExtra("intent", "video");
        c.startService(in1);

    }

    /**
     * The result path goes out under "input_path" with flag "past". It is sent before killProcess
     * so the broadcast is dispatched first; killProcess ends this process, so callers send the
     * flag before this.
     */
    public void sendBroadCast(int process_id, String broad_cast_action_flag, String status, @NonNull Context context) {
        Intent new_intent = new Intent();
        new_intent.setAction(broad_cast_action_flag);
        new_intent.putExtra("status", status);
        new_intent.putExtra("input_path", outputpath);
        new_intent.putExtra("flag", "past");
        Log.e("temp input", "" + outputpath);
        context.sendBroadcast(new_intent);
        android.os.Process.killProcess(process_id);
        context.stopService(new Intent(context, AudioPasteProcess.class));
    }

}
