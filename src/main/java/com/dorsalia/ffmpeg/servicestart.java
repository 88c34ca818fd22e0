/*
 * Runs one audio-editing job per start request in a foreground service: it reads the request type
 * and its values from the intent, builds an output path under an AudioEditorCutter folder on
 * external storage, and starts a separate worker service for trimming, merging, metadata change,
 * format conversion, mixing, different-codec merging or video-to-audio extraction. After launching
 * the worker it opens progressShowActivity and starts a polling thread. That thread reads progress
 * lines from a shared text file and watches a status number kept in Settings. Status 2 makes it
 * scan and register the output, reload the track list, clear the progress file and stop the
 * service. Status 3 makes it kill the worker's process, which it finds by name, and then set
 * status 2. The static extension and substring fields link the path builders and the progress
 * reader to the instance code.
 */
package com.dorsalia.ffmpeg;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioeditor.MergeActivity;
import com.dorsalia.audioeditor.StaticVariableClass;
import com.dorsalia.audioeditor.Track;

import creative.photo.video.tools.audiovideocutter.R;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/**
 * One instance serves one request at a time: onStartCommand writes the per-request fields, and the
 * polling thread started by the chosen method reads them later.
 */
public class servicestart extends Service {

    /**
     * Suffix appended by getAudioPath, getMixedPath, getConvertFormatePath and getMergeAudioPath.
     * It must be set for the current request before one of those is called, because the builders
     * read it rather than taking it as an argument. A cancel resets it to "mp3".
     */
    @Nullable
    static String extension = "mp3";
    /**
     * Per-request values copied from the intent extras. Because they are instance fields, a value
     * not set by the current request keeps whatever an earlier request left in it.
     */
    String title, songname, song_url, imageurl, genere, artistname, albumname, year, tracknumber, disknumber, audiopath;
    int mStartMode;
    /**
     * Process id of the running worker, filled by the polling thread from the running-services
     * list and passed to killProcess on completion or cancel. It stays 0 until the first lookup
     * runs on the second polling pass.
     */
    int id;
    /**
     * Trim start formatted by getTimeFormate, for example "00:00:01.500".
     */
    @Nullable
    String startt = null;
    /**
     * Trim length, not the end position, formatted the same way as startt.
     */
    @Nullable
    String endt = null;
    /**
     * Trim bounds in milliseconds. After parsing, endtime is overwritten with endtime minus
     * starttime.
     */
    long starttime, endtime;
    /**
     * Set to false at each start command and to true by readFile once the last line of the
     * progress file contains "progress=end".
     */
    public static boolean flag_complete = false;
    /**
     * Destination file of the current job. It is assigned before the worker starts, sent to the
     * worker, scanned on completion and then set to null.
     */
    @Nullable
    String outputpath = null;
    /**
     * Last out_time_ms value read from the progress file, kept as text. Progressing returns it and
     * progresscal parses it; it is reset to "00" for each request.
     */
    static String substring = "00";
    Notification myNotification;

    /**
     * No binding is supported; clients talk to this service only through start intents.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds the ongoing notification and moves the service to the foreground with id 200 so the
     * job keeps running while the user is elsewhere. Tapping the notification opens
     * progressShowActivity.
     */
    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        super.onCreate();
        myNotification = new NotificationCompat.Builder(this)
                .setContentTitle("Merge Videos Editor Notification")
                .setContentText("Video generation in Progress...")
                .setTicker("Notification!")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(this, 0,
                        new Intent(this, progressShowActivity.class),
                        Intent.FLAG_ACTIVITY_NEW_TASK))
                .setSmallIcon(R.mipmap.ic_launcher).build();
        startForeground(200, myNotification);
    }

    /**
     * Polling-pass count shared by whichever polling thread is running. The worker pid lookup
     * starts only when it is above 1, and it goes back to 0 on completion or cancel.
     */
    int counter = 0;
    /**
     * flag holds the request type that selects the branch in onStartCommand; filepath is forwarded
     * to the same-codec merge worker.
     */
    String filepath = "", flag = "";
    /**
     * Input paths for mixing, taken from the "path" extra.
     */
    List<String> list;
    @NonNull
    List<Track> tempp = new ArrayList<>();
    /**
     * Shared settings store whose success-flag value carries the job status between this service,
     * the workers and the progress screen.
     */
    Settings settings;
    /**
     * Per-input volume strings for mixing, forwarded to the worker unchanged.
     */
    String firstsongvolume, secondsongvolume;

    /**
     * Dispatches on the "flag" extra, which must be present because equals is called on it. Each
     * branch reads its extras, sets extension when the path builder needs it, computes outputpath
     * and then calls the matching start method. A flag that matches no branch starts no worker but
     * still sets the status to 1 and returns.
     */
    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        flag_complete = false;
        settings = Settings.getSettings(this);
        // Stores 23 as the status before dispatch and 1 after the worker has been launched. The
        // polling threads react only to 2 and 3.
        settings.SetSuccessFlagVideo(23);
        substring = "00";
        // Creates the progress file and the root folder before any worker can write to them. A
        // failure is only printed, and dispatch continues.
        try {
            createfile();
            CreateAudioDirectory();
        } catch (IOException e) {
            e.printStackTrace();
        }
        flag = intent.getStringExtra("flag");
        if (flag.equals("trim")) {
            song_url = intent.getStringExtra("audioUrl");
            songname = intent.getStringExtra("song_name");
            try {
                // Times may arrive as whole or decimal strings. For example "1500.7" fails
                // Long.parseLong, is parsed as a double and truncated to 1500.
                starttime = Long.parseLong(intent.getStringExtra("startTime"));
            } catch (NumberFormatException e) {
                starttime = (long) Double.parseDouble(intent.getStringExtra("startTime"));
            }
            try {
                endtime = Long.parseLong(intent.getStringExtra("endTime"));
            } catch (NumberFormatException e) {
                endtime = (long) Double.parseDouble(intent.getStringExtra("endTime"));
            }
            // Converts the end position to a length. Start 1500 and end 9000 give 7500, so startt
            // becomes "00:00:01.500" and endt becomes "00:00:07.500".
            endtime = (endtime - starttime);
            startt = getTimeFormate(starttime);
            endt = getTimeFormate(endtime);
            // Takes the text after the last dot of the source path, so "/music/a.b.3gpp" gives
            // "3gpp". A path with no dot yields the whole trimmed path, since lastIndexOf returns
            // -1.
            extension = song_url.trim().substring(song_url.trim().lastIndexOf(".") + 1, song_url.trim().length());
            // A "3gpp" source is written with the "3gp" suffix.
            if (extension.equals("3gpp")) {
                extension = null;
                extension = "3gp";
            }
            // Must follow the extension update, because getAudioPath appends the static extension
            // to the name.
            outputpath = getAudioPath(songname);
            startTriming(startt, endt, song_url, songname);
        } else if (flag.equals("merge")) {
            songname = intent.getStringExtra("song_name");
            filepath = intent.getStringExtra("filepath");
            // The suffix for a same-codec merge comes from the caller in "mext" instead of from a
            // file name.
            extension = intent.getStringExtra("mext");
            if (extension.equals("3gpp")) {
                extension = null;
                extension = "3gp";
            }
            // outputpath must be set here, because mergeAudioFile sends it to the worker.
            outputpath = getMergeAudioPath(songname);
            mergeAudioFile(filepath, songname, intent.getStringArrayListExtra("audiolist"));
        } else if (flag.equals("changemetadata")) {
            // The whole block shares one catch. If audiopath is missing, the substring call throws
            // after extension was set to "mp3", so outputpath, imageurl and the remaining fields
            // keep their earlier values.
            try {
                albumname = intent.getStringExtra("albumname");
                title = intent.getStringExtra("title");
                artistname = intent.getStringExtra("artistname");
                audiopath = intent.getStringExtra("audiopath");
                extension =  "mp3";
                // Replaces the "mp3" default with the source file's own suffix, so the new file
                // keeps the source format.
                extension = audiopath.trim().substring(audiopath.trim().lastIndexOf(".") + 1, audiopath.trim().length());
                outputpath = getConvertFormatePath(title);
                imageurl = intent.getStringExtra("imageurl");
                genere = intent.getStringExtra("genere");
                year = intent.getStringExtra("year");
                tracknumber = intent.getStringExtra("track");
                disknumber = intent.getStringExtra("disk");
            }catch (Exception e){
                e.printStackTrace();
            }
            // The job starts only when both values are non-null. Otherwise no worker and no
            // polling thread start, and the method simply returns after setting status 1.
            if (extension != null && imageurl != null)
                changeMetadata(audiopath, imageurl, title, artistname, albumname, outputpath, genere, intent.getStringExtra("composer"), year, tracknumber, disknumber);
        } else if (flag.equals("convertformate")) {
            audiopath = intent.getStringExtra("audiopath");
            String ext = intent.getStringExtra("formate");
            title = intent.getStringExtra("title");
            // The target format is passed explicitly, so this branch does not read or change the
            // static extension.
            outputpath = getConvertedPath(title, ext);
            convertFormate(audiopath, outputpath, title);
        } else if (flag.equals("mixing")) {
            // Mixed output uses the mp3 suffix whatever the inputs are.
            extension = "mp3";
            list = intent.getStringArrayListExtra("path");
            firstsongvolume = intent.getStringExtra("firstsongvolume");
            secondsongvolume = intent.getStringExtra("secondsongvolume");
            // The "outputpath" extra holds a bare name. It is used both as the song title and as
            // the file name inside the Mixed folder.
            String song_name = intent.getStringExtra("outputpath");
            String mix_according_duration = intent.getStringExtra("mix_according_duration");
            String start_time1 = intent.getStringExtra("start_time1");
            String start_time2 = intent.getStringExtra("start_time2");
            String end_time1 = intent.getStringExtra("end_time1");
            String end_time2 = intent.getStringExtra("end_time2");
            outputpath = getMixedPath(intent.getStringExtra("outputpath"));
            MixAudio(list, firstsongvolume, secondsongvolume, outputpath, song_name, mix_according_duration, start_time1, start_time2, end_time1, end_time2);

        } else if (flag.equals("dmerge")) {
            List<String> audiolist = intent.getStringArrayListExtra("audiolist");
            // Different-codec merges always produce an mp3 file in the Merged folder.
            extension = "mp3";
            String fadeatransitionflag = intent.getStringExtra("transition");
            outputpath = getMergeAudioPath(intent.getStringExtra("outputpath"));
            startDefMerge(audiolist, fadeatransitionflag, intent.getStringExtra("outputpath"));
        } else if (flag.equals("videotomp3") && intent != null) {
            String copy_flag, inputpath, title, sTime, eTime, audiocodec, quality, output_extention;
            // Reads the same "flag" extra that chose this branch, so the value sent to the worker
            // as copy_flag is "videotomp3".
            copy_flag = intent.getStringExtra("flag");

            inputpath = intent.getStringExtra("inputpath");
            title = intent.getStringExtra("title");
            audiocodec = intent.getStringExtra("audiocodec");
            quality = intent.getStringExtra("quality");
            sTime = intent.getStringExtra("sTime");
            eTime = intent.getStringExtra("eTime");

            // Starts from the codec name recorded by VideoAudioCodecBroadcast for the source
            // video, or from "mp3" if none was recorded.
            if (VideoAudioCodecBroadcast.audio_codec_inside_video != null)
                output_extention = VideoAudioCodecBroadcast.audio_codec_inside_video;
            else
                output_extention = "mp3";

            // Only a codec choice containing "Copy" keeps the source codec, so only then is the
            // suffix taken from its name. Names containing none of the six known names fall back
            // to mp3, "aac" maps to "m4a", and the checks run in order so a later match wins. Any
            // other codec choice produces mp3.
            if (audiocodec.contains("Copy")) {
                if (!output_extention.contains("mp3") && !output_extention.contains("m4a") && !output_extention.contains("aac") && !output_extention.contains("wav") && !output_extention.contains("3gp") && !output_extention.contains("amr"))
                    output_extention = "mp3";

                if (output_extention.contains("mp3"))
                    output_extention = "mp3";
                if (output_extention.contains("m4a"))
                    output_extention = "m4a";
                if (output_extention.contains("aac"))
                    output_extention = "m4a";
                if (output_extention.contains("wav"))
                    output_extention = "wav";
                if (output_extention.contains("3gp"))
                    output_extention = "3gp";
                if (output_extention.contains("amr"))
                    output_extention = "amr";
            } else output_extention = "mp3";
            // The variable is reused to hold the full destination path, which then becomes
            // outputpath for the worker.
            output_extention = getVideoToMp3Path(title, output_extention);
            outputpath = null;
            outputpath = output_extention;
            startVideoToMp3(inputpath, sTime, eTime, copy_flag, audiocodec, quality, title);
        }
        settings.SetSuccessFlagVideo(1);
        // The system will not recreate this service with a null intent after killing it; a job
        // that was interrupted is not resumed.
        return START_NOT_STICKY;
    }

    /**
     * Starts the convertAudioFormat worker with the source, title and destination, shows the
     * progress screen, and starts the polling thread that ends the job. The thread loops until
     * status 2 is seen. Each pass reads the progress file, finds the worker pid from the second
     * pass onward, sleeps 700 ms, and turns a status 3 cancel into status 2, so the next pass runs
     * the completion steps.
     */
    public void convertFormate(String audiopath, String outputFile, String song_name) {
        Intent in = new Intent(this, convertAudioFormat.class);
        in.putExtra("audiopath", audiopath);
        in.putExtra("song_title", song_name);
        in.putExtra("outputpath", outputFile);
        startService(in);
        Intent progressIntent = new Intent(this, progressShowActivity.class);
        progressIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(progressIntent);
        MainActivity.showAdmobInterstitial();
        // Publishes the source and destination paths through MyResources, where other screens can
        // read them.
        MyResources.strVidPath = audiopath;
        MyResources.strname = outputpath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // Updates substring and flag_complete from the progress file. Any read
                        // error is ignored so that a missing or partial file does not end the
                        // loop.
                        readFile(getAudioProgressfromTextFile());
                    } catch (Exception e) {

                    }
                    // Completion: stops the worker, registers the output with the media scanner,
                    // reloads the shared track list, empties the progress file, sets the status
                    // back to 1 and stops this service. The break is the loop's only exit.
                    if (settings.getSuccessFlagVideo() == 2) {
                        android.os.Process.killProcess(id);
                        counter = 0;
                        // The scan is requested four times. Each request is asynchronous, and its
                        // completion listener reloads the track list again.
                        for (int i = 0; i < 4; i++) {
                            try {
                                scanMediaCard(outputpath);
                            } catch (Exception ex) {
                            }
                        }
                        StaticVariableClass.origanal_data_main = Track.getItems(MainActivity.context);
                        // Emptying the file keeps the next job from reading this job's final
                        // progress values.
                        freeFile();
                        progressShowActivity.mProgressStatus = 0;
                        settings.SetSuccessFlagVideo(1);
                        outputpath = null;
                        stopSelf();
                        break;

                    }
                    try {
                        // The pass count grows on every pass, so the lookup runs on every pass
                        // after the first. When several running services match "service4", the
                        // last one in the list sets id.
                        counter = counter + 1;
                        if (counter > 1) // look up the pid of the worker process so it can be killed
                        {
                            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                            // Lists at most 1000 running services, which is the limit the lookup
                            // can search.
                            List<ActivityManager.RunningServiceInfo> procInfos = manager.getRunningServices(1000);
                            for (int i = 0; i < procInfos.size(); i++) {
                                if (procInfos.get(i).process.contains("service4")) {
                                    id = procInfos.get(i).pid;
                                }
                            }
                        }
                        // Sets the roughly 0.7-second polling rate used for this job type. An
                        // interrupt is caught below and the loop goes on.
                        Thread.sleep(700);
                        // Cancel: kills the worker and sets status 2 without leaving the loop, so
                        // the next pass takes the completion branch, which scans whatever output
                        // exists, clears the progress file and stops the service.
                        if (settings.getSuccessFlagVideo() == 3) {
                            android.os.Process.killProcess(id);
                            counter = 0;
                            extension = "mp3";
                            settings.SetSuccessFlagVideo(2);
                            ((Activity) progressShowActivity.context).finish();
                            stopSelf();
                        }

                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }

    /**
     * Sends all mixing settings to the MixAudioWithVolume worker and then polls the same way as
     * convertFormate. The worker is looked up by the name "service5", the output is scanned twice,
     * and passes are 700 ms apart. Each time value is prefixed with an empty string, so a null
     * value is sent as the text "null".
     */
    public void MixAudio(List<String> list, String firstsongvolume, String secondsongvolume, String outputFile, String song_name, String mix_acoding, String start_time1, String start_time2, String end_time1, String end_time2) {

        Intent in = new Intent(this, MixAudioWithVolume.class);
        in.putExtra("firstsongvolume", firstsongvolume);
        in.putExtra("secondsongvolume", secondsongvolume);
        in.putExtra("song_title", song_name);
        // The cast holds for the list built in onStartCommand, because getStringArrayListExtra
        // returns an ArrayList.
        in.putStringArrayListExtra("path", (ArrayList<String>) list);
        in.putExtra("outputpath", outputFile);
        in.putExtra("mix_according_duration", mix_acoding);
        in.putExtra("start_time1", "" + start_time1);
        in.putExtra("start_time2", "" + start_time2);
        in.putExtra("end_time1", "" + end_time1);
        in.putExtra("end_time2", "" + end_time2);
        startService(in);
        Intent progressIntent = new Intent(this, progressShowActivity.class);
        progressIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(progressIntent);
        MainActivity.showAdmobInterstitial();
        MyResources.strVidPath = audiopath;
        // outputpath here is the Mixed-folder path computed in onStartCommand, the same value as
        // outputFile.
        MyResources.strname = outputpath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        readFile(getAudioProgressfromTextFile());
                    } catch (Exception e) {

                    }
                    if (settings.getSuccessFlagVideo() == 2) {
                        android.os.Process.killProcess(id);
                        counter = 0;
                        for (int i = 0; i < 2; i++) {
                            try {
                                scanMediaCard(outputpath);
                            } catch (Exception ex) {
                            }
                        }
                        StaticVariableClass.origanal_data_main = Track.getItems(MainActivity.context);
                        freeFile();
                        progressShowActivity.mProgressStatus = 0;
                        settings.SetSuccessFlagVideo(1);
                        outputpath = null;
                        stopSelf();
                        break;

                    }
                    try {
                        counter = counter + 1;
                        if (counter > 1) // look up the pid of the worker process so it can be killed
                        {
                            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                            List<ActivityManager.RunningServiceInfo> procInfos = manager.getRunningServices(1000);
                            for (int i = 0; i < procInfos.size(); i++) {
                                if (procInfos.get(i).process.contains("service5")) {
                                    id = procInfos.get(i).pid;
                                }
                            }
                        }
                        Thread.sleep(700);
                        if (settings.getSuccessFlagVideo() == 3) {
                            android.os.Process.killProcess(id);
                            counter = 0;
                            extension = "mp3";
                            settings.SetSuccessFlagVideo(2);
                            ((Activity) progressShowActivity.context).finish();
                            stopSelf();
                        }

                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }

    /**
     * Starts the mergeAudiosamecodec worker with the destination already in outputpath, which
     * onStartCommand sets before calling this method. Polling matches convertFormate except for
     * these points: the worker name is "service2", passes are 100 ms apart, and completion also
     * empties the file named by MergeActivity.set_dir_audio().
     */
    public void mergeAudioFile(String filepath, String songname, @NonNull ArrayList<String> temp) {
        Intent in = new Intent(this, mergeAudiosamecodec.class);
        in.putExtra("filepath", filepath);
        in.putExtra("audiopath", outputpath);
        in.putExtra("song_title", songname);
        in.putStringArrayListExtra("audiolist", temp);
        startService(in);
        Intent progressIntent = new Intent(this, progressShowActivity.class);
        progressIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(progressIntent);
        MainActivity.showAdmobInterstitial();
        MyResources.strVidPath = audiopath;
        MyResources.strname = outputpath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        readFile(getAudioProgressfromTextFile());
                    } catch (Exception e) {

                    }
                    if (settings.getSuccessFlagVideo() == 2) {
                        android.os.Process.killProcess(id);
                        counter = 0;
                        for (int i = 0; i < 4; i++) {
                            try {
                                scanMediaCard(outputpath);
                            } catch (Exception ex) {
                            }
                        }
                        // The shared progress file is emptied before outputpath is cleared, and
                        // the merge list file is emptied afterward. The track reload has its own
                        // catch so a failure there still lets stopSelf run.
                        freeFile();
                        progressShowActivity.mProgressStatus = 0;
                        settings.SetSuccessFlagVideo(1);
                        outputpath = null;
                        freeAudioFile();
                        try {
                            StaticVariableClass.origanal_data_main = Track.getItems(MainActivity.context);
                        }catch (Exception e){
                        }
                        stopSelf();
                        break;

                    }
                    try {
                        counter = counter + 1;
                        if (counter > 1) // look up the pid of the worker process so it can be killed
                        {
                            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                            List<ActivityManager.RunningServiceInfo> procInfos = manager.getRunningServices(1000);
                            for (int i = 0; i < procInfos.size(); i++) {
                                if (procInfos.get(i).process.contains("service2")) {
                                    id = procInfos.get(i).pid;
                                }
                            }
                        }
                        Thread.sleep(100);
                        if (settings.getSuccessFlagVideo() == 3) {
                            android.os.Process.killProcess(id);
                            counter = 0;
                            extension = "mp3";
                            settings.SetSuccessFlagVideo(2);
                            ((Activity) progressShowActivity.context).finish();
                            stopSelf();
                        }

                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }

    /**
     * Forwards the edited tags, the cover image path and the destination to the
     * ChangeAudioMetaData worker, then polls for the "service3" process every 100 ms.
     */
    public void changeMetadata(String audiourl, String imageurl, String title, String artist, String album, String outputPath, String genere, String composer, String year, String tracknumber, String disknumber) {
        Intent in = new Intent(this, ChangeAudioMetaData.class);
        in.putExtra("albumname", album);
        in.putExtra("title", title);
        in.putExtra("artistname", artist);
        in.putExtra("genere", genere);
        in.putExtra("composer", composer);
        in.putExtra("year", year);
        in.putExtra("track", tracknumber);
        in.putExtra("disk", disknumber);
        in.putExtra("audiopath", audiourl);
        in.putExtra("imageurl", imageurl);
        in.putExtra("outputpath", outputPath);
        startService(in);
        Intent progressIntent = new Intent(this, progressShowActivity.class);
        progressIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(progressIntent);
        MainActivity.showAdmobInterstitial();
        MyResources.strVidPath = audiopath;
        MyResources.strname = outputpath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        readFile(getAudioProgressfromTextFile());
                    } catch (Exception e) {

                    }
                    if (settings.getSuccessFlagVideo() == 2) {
                        android.os.Process.killProcess(id);
                        counter = 0;
                        // The counter goes up only when both the scan and the track reload return
                        // normally. If a call throws, the same step is repeated rather than
                        // counted, so four successful rounds are needed before the loop ends.
                        int i = 0;
                        while (i < 4) {
                            try {
                                scanMediaCard(outputpath);
                                StaticVariableClass.origanal_data_main = Track.getItems(MainActivity.context);
                                i++;
                            } catch (Exception ex) {
                            }
                        }
                        StaticVariableClass.origanal_data_main = Track.getItems(MainActivity.context);
                        freeFile();
                        progressShowActivity.mProgressStatus = 0;
                        settings.SetSuccessFlagVideo(1);
                        outputpath = null;
                        stopSelf();
                        break;

                    }
                    try {
                        counter = counter + 1;
                        if (counter > 1) // look up the pid of the worker process so it can be killed
                        {
                            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                            List<ActivityManager.RunningServiceInfo> procInfos = manager.getRunningServices(1000);
                            for (int i = 0; i < procInfos.size(); i++) {
                                if (procInfos.get(i).process.contains("service3")) {
                                    id = procInfos.get(i).pid;
                                }
                            }
                        }
                        Thread.sleep(100);
                        if (settings.getSuccessFlagVideo() == 3) {
                            android.os.Process.killProcess(id);
                            counter = 0;
                            extension = "mp3";
                            settings.SetSuccessFlagVideo(2);
                            ((Activity) progressShowActivity.context).finish();
                            stopSelf();
                        }

                    } catch (Exception e) {

                    }
                }
            }
        }).start();

    }

    /**
     * The extras are taken from the fields startt, endt, song_url and outputpath rather than from
     * the first three parameters, so onStartCommand must assign those fields before this call.
     * Polling looks for "service1" every 100 ms and scans the output once.
     */
    public void startTriming(String mintime, String maxtime, String path, final String songname) {
        Intent in = new Intent(this, TrimSegments.class);
        in.putExtra("mintime", startt);
        in.putExtra("maxtime", endt);
        // The empty-string prefix turns a null source path into the text "null".
        in.putExtra("audiopath", "" + song_url);
        in.putExtra("audioname", outputpath);
        in.putExtra("song_name", songname);
        startService(in);
        Intent progressIntent = new Intent(this, progressShowActivity.class);
        progressIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(progressIntent);
        MainActivity.showAdmobInterstitial();
        MyResources.strVidPath = audiopath;
        MyResources.strname = outputpath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        readFile(getAudioProgressfromTextFile());
                    } catch (Exception e) {

                    }
                    if (settings.getSuccessFlagVideo() == 2) {
                        android.os.Process.killProcess(id);
                        counter = 0;
                        // A single scan and reload share one catch, so a failure in either still
                        // lets the cleanup below run.
                        try {
                            scanMediaCard(outputpath);
                            StaticVariableClass.origanal_data_main = Track.getItems(MainActivity.context);
                        }
                        catch (Exception e){

                        }

                        freeFile();
                        progressShowActivity.mProgressStatus = 0;
                        settings.SetSuccessFlagVideo(1);
                        outputpath = null;
                        stopSelf();
                        break;

                    }
                    try {
                        counter = counter + 1;
                        if (counter > 1) // look up the pid of the worker process so it can be killed
                        {
                            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                            List<ActivityManager.RunningServiceInfo> procInfos = manager.getRunningServices(1000);
                            for (int i = 0; i < procInfos.size(); i++) {
                                if (procInfos.get(i).process.contains("service1")) {
                                    id = procInfos.get(i).pid;
                                }
                            }
                        }
                        Thread.sleep(100);
                        if (settings.getSuccessFlagVideo() == 3) {
                            android.os.Process.killProcess(id);
                            counter = 0;
                            extension = "mp3";
                            settings.SetSuccessFlagVideo(2);
                            ((Activity) progressShowActivity.context).finish();
                            stopSelf();
                        }

                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }

    /**
     * Starts the MergeAudioWithDiffrentCodec worker with the input list, the transition choice and
     * the destination from outputpath, sent under the "title" name. Polling looks for "service6"
     * every 700 ms and scans the output once.
     */
    public void startDefMerge(List<String> list, String fadeflag, String song_name) {
        Intent in = new Intent(this, MergeAudioWithDiffrentCodec.class);

        in.putStringArrayListExtra("audiolist", (ArrayList<String>) list);
        in.putExtra("transition", fadeflag);
        in.putExtra("outputpath", outputpath);
        in.putExtra("title", song_name);
        startService(in);
        Intent progressIntent = new Intent(this, progressShowActivity.class);
        progressIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(progressIntent);
        MainActivity.showAdmobInterstitial();
        MyResources.strVidPath = audiopath;
        MyResources.strname = outputpath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        readFile(getAudioProgressfromTextFile());
                    } catch (Exception e) {

                    }
                    if (settings.getSuccessFlagVideo() == 2) {
                        android.os.Process.killProcess(id);
                        counter = 0;
                        try {
                            scanMediaCard(outputpath);
                            StaticVariableClass.origanal_data_main = Track.getItems(MainActivity.context);
                        }
                        catch (Exception e){

                        }
                        freeFile();
                        progressShowActivity.mProgressStatus = 0;
                        settings.SetSuccessFlagVideo(1);
                        outputpath = null;
                        stopSelf();
                        break;

                    }
                    try {
                        counter = counter + 1;
                        if (counter > 1) // look up the pid of the worker process so it can be killed
                        {
                            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                            List<ActivityManager.RunningServiceInfo> procInfos = manager.getRunningServices(1000);
                            for (int i = 0; i < procInfos.size(); i++) {
                                if (procInfos.get(i).process.contains("service6")) {
                                    id = procInfos.get(i).pid;
                                }
                            }
                        }
                        Thread.sleep(700);
                        if (settings.getSuccessFlagVideo() == 3) {
                            android.os.Process.killProcess(id);
                            counter = 0;
                            extension = "mp3";
                            settings.SetSuccessFlagVideo(2);
                            ((Activity) progressShowActivity.context).finish();
                            stopSelf();
                        }

                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }

    /**
     * Forwards extraction settings to VideoToMp3Service, including the destination already held in
     * outputpath. Polling looks for a process named "video_to_mp3_process" every 700 ms and scans
     * the output twice.
     */
    public void startVideoToMp3(String inputpath, String sTime, String eTime, String copy_flag, String audiocodec, String quality, String title) {
        Intent intent = new Intent(this, VideoToMp3Service.class);
        intent.putExtra("inputpath", inputpath);
        intent.putExtra("title", title);
        intent.putExtra("audiocodec", audiocodec);
        intent.putExtra("quality", quality);
        intent.putExtra("sTime", "" + sTime);
        intent.putExtra("eTime", "" + eTime);
        intent.putExtra("copy_flag", "" + copy_flag);
        intent.putExtra("outputpath", outputpath);
        startService(intent);
        Intent intent_pro = new Intent(this, progressShowActivity.class);
        intent_pro.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent_pro);
        MainActivity.showAdmobInterstitial();
        // Unlike the other start methods, the published source path is the video input given to
        // this method.
        MyResources.strVidPath = inputpath;
        MyResources.strname = outputpath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        readFile(getAudioProgressfromTextFile());
                    } catch (Exception e) {
                    }
                    if (settings.getSuccessFlagVideo() == 2) {
                        android.os.Process.killProcess(id);
                        counter = 0;
                        for (int i = 0; i < 2; i++) {
                            try {
                                scanMediaCard(outputpath);
                            } catch (Exception ex) {
                            }
                        }
                        // Logs the track-list size before and after the reload, so the log shows
                        // whether the new file was picked up.
                        Log.e("size=","list size"+StaticVariableClass.origanal_data_main.size());
                        StaticVariableClass.origanal_data_main = Track.getItems(MainActivity.context);
                        Log.e("size=","list size"+StaticVariableClass.origanal_data_main.size());
                        freeFile();
                        progressShowActivity.mProgressStatus = 0;
                        settings.SetSuccessFlagVideo(1);
                        outputpath = null;
                        stopSelf();
                        break;

                    }
                    try {
                        counter = counter + 1;
                        if (counter > 1) // look up the pid of the worker process so it can be killed
                        {
                            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                            List<ActivityManager.RunningServiceInfo> procInfos = manager.getRunningServices(1000);
                            for (int i = 0; i < procInfos.size(); i++) {
                                if (procInfos.get(i).process.contains("video_to_mp3_process")) {
                                    id = procInfos.get(i).pid;
                                }
                            }
                        }
                        Thread.sleep(700);
                        if (settings.getSuccessFlagVideo() == 3) {
                            android.os.Process.killProcess(id);
                            counter = 0;
                            extension = "mp3";
                            settings.SetSuccessFlagVideo(2);
                            ((Activity) progressShowActivity.context).finish();
                            stopSelf();
                        }

                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }

    /**
     * Formats milliseconds as HH:MM:SS.mmm for the trim worker, and through StaticVariableClass for
     * the paste worker and the video dialog. For example, 3723045 gives "01:02:03.045". Hours are
     * not wrapped, so 100 hours gives "100:00:00.000".
     */
    @Nullable
    public static String getTimeFormate(long msec) {
        String string;
        int hh = (int) (msec / (60 * 60 * 1000));
        long msecAfterHours = (msec % (60 * 60 * 1000));
        int mm = (int) (msecAfterHours / (60 * 1000));
        long msecAfterMinutes = (msecAfterHours % (60 * 1000));
        int ss = (int) (msecAfterMinutes / 1000);
        long msecAfterSeconds = (msecAfterMinutes % 1000);
        // Each part is padded on the left. 59999 ms gives hh 0, mm 0, ss 59 and 999 ms left over,
        // so the result is "00:00:59.999".
        if (hh < 10) {
            string = "0" + hh + "";
        } else string = hh + "";
        if (mm < 10) {
            string += ":0" + mm;
        } else string += ":" + mm;
        if (ss < 10) {
            string += ":0" + ss;
        } else string += ":" + ss;
        // Milliseconds are padded to three digits, so 7 becomes ".007" and 45 becomes ".045".
        if (msecAfterSeconds < 10) {
            string += ".00" + msecAfterSeconds;
        } else if (msecAfterSeconds < 100) {
            string += ".0" + msecAfterSeconds;
        } else string += "." + msecAfterSeconds;
        return string;
    }

    /**
     * Formats a duration as HH:MM:SS and drops the milliseconds. Minutes and seconds are
     * remainders after the larger units: 3725000 ms gives 1 hour, 62−60 = 2 minutes and 3725−3720
     * = 5 seconds, so "01:02:05".
     */
    public static String getTimeForTrackFormat(long timeInMillis) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(timeInMillis),
                TimeUnit.MILLISECONDS.toMinutes(timeInMillis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMillis)),
                TimeUnit.MILLISECONDS.toSeconds(timeInMillis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMillis))
        );
    }

    /**
     * Asks the media scanner to index one output file through MainActivity.context, and reloads
     * the shared track list when the scan finishes. The listener captures the argument, so setting
     * outputpath to null afterward does not affect a scan already requested. Any exception,
     * including one from trim on a null path, is swallowed.
     */
    private void scanMediaCard(@NonNull final String outputVideoFile) {
        try {
            MediaScannerConnection.scanFile(MainActivity.context,
                    new String[]{outputVideoFile.trim()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.e("trim", "scanc" + outputVideoFile);
                            StaticVariableClass.origanal_data_main = Track.getItems(MainActivity.context);
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Same scan request for a caller-supplied context and file, with no work done when the scan
     * completes.
     */
    public static void scanMediaCardClient(Context ctx, @NonNull File f) {
        try {
            MediaScannerConnection.scanFile(ctx,
                    new String[]{f.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Builds the destination for a trimmed file. On API 19 and later it uses primary external
     * storage. Below 19, if SECONDARY_STORAGE is set, it uses that volume unless it has less than
     * 150000000 bytes free or the folder cannot be made there, and otherwise falls back to primary
     * storage. For example, name "song" with extension "mp3" yields
     * ".../AudioEditorCutter/Trimmed/song.mp3".
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Nullable
    public static String getAudioPath(String pos) {
        File audioDirectory;
        if (Build.VERSION.SDK_INT >= 19) {
            String extState = Environment.getExternalStorageDirectory().getAbsolutePath();
            audioDirectory = new File(extState + "/AudioEditorCutter/Trimmed");
            if (!audioDirectory.exists()) {
                audioDirectory.mkdirs();
            }

        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            audioDirectory = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditorCutter/Trimmed");
            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Trimmed");
                if (!audioDirectory.exists()) {
                    audioDirectory.mkdirs();
                }
            } else if (audioDirectory.exists() || audioDirectory.mkdirs()) {

            } else {
                audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Trimmed");
                if (!audioDirectory.exists()) {
                    audioDirectory.mkdirs();
                }
            }
        } else {
            audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Trimmed");
            if (!audioDirectory.exists()) {
                audioDirectory.mkdirs();
            }
        }
        return audioDirectory.getAbsolutePath() + "/" + pos + "." + extension;
    }

    /**
     * Same storage choice as getAudioPath, with the Mixed folder and the static extension.
     */
    @Nullable
    public static String getMixedPath(String pos) {
        File audioDirectory;
        if (Build.VERSION.SDK_INT >= 19) {
            String extState = Environment.getExternalStorageDirectory().getAbsolutePath();
            audioDirectory = new File(extState + "/AudioEditorCutter/Mixed");
            if (!audioDirectory.exists()) {
                audioDirectory.mkdirs();
            }

        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            audioDirectory = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditorCutter/Mixed");
            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Mixed");
                if (!audioDirectory.exists()) {
                    audioDirectory.mkdirs();
                }
            } else if (audioDirectory.exists() || audioDirectory.mkdirs()) {

            } else {
                audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Mixed");
                if (!audioDirectory.exists()) {
                    audioDirectory.mkdirs();
                }
            }
        } else {
            audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Mixed");
            if (!audioDirectory.exists()) {
                audioDirectory.mkdirs();
            }
        }
        return audioDirectory.getAbsolutePath() + "/" + pos + "." + extension;
    }

    /**
     * Same storage choice as getAudioPath, with the "Format Conversion" folder. The suffix comes
     * from the ext argument, so the static extension is not read.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @NonNull
    public static String getConvertedPath(String pos, String ext) {
        File audioDirectory;
        if (Build.VERSION.SDK_INT >= 19) {
            String extState = Environment.getExternalStorageDirectory().getAbsolutePath();
            audioDirectory = new File(extState + "/AudioEditorCutter/Format Conversion");
            if (!audioDirectory.exists()) {
                audioDirectory.mkdirs();
            }

        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            audioDirectory = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditorCutter/Format Conversion");
            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Format Conversion");
                if (!audioDirectory.exists()) {
                    audioDirectory.mkdirs();
                }
            } else if (audioDirectory.exists() || audioDirectory.mkdirs()) {

            } else {
                audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Format Conversion");
                if (!audioDirectory.exists()) {
                    audioDirectory.mkdirs();
                }
            }
        } else {
            audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Format Conversion");
            if (!audioDirectory.exists()) {
                audioDirectory.mkdirs();
            }
        }
        return audioDirectory.getAbsolutePath() + "/" + pos + "." + ext;

    }

    /**
     * Same storage choice as getAudioPath, with the MetadataChanged folder and the static
     * extension. The metadata branch sets that extension from the source file first.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Nullable
    public static String getConvertFormatePath(String pos) {
        File audioDirectory;
        if (Build.VERSION.SDK_INT >= 19) {
            String extState = Environment.getExternalStorageDirectory().getAbsolutePath();
            audioDirectory = new File(extState + "/AudioEditorCutter/MetadataChanged");
            if (!audioDirectory.exists()) {
                audioDirectory.mkdirs();
            }

        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            audioDirectory = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditorCutter/MetadataChanged");
            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/MetadataChanged");
                if (!audioDirectory.exists()) {
                    audioDirectory.mkdirs();
                }
            } else if (audioDirectory.exists() || audioDirectory.mkdirs()) {

            } else {
                audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/MetadataChanged");
                if (!audioDirectory.exists()) {
                    audioDirectory.mkdirs();
                }
            }
        } else {
            audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/MetadataChanged");
            if (!audioDirectory.exists()) {
                audioDirectory.mkdirs();
            }
        }
        return audioDirectory.getAbsolutePath() + "/" + pos + "." + extension;

    }

    /**
     * Same storage choice as getAudioPath, with the VideoToAudio folder and a suffix passed in by
     * the caller.
     */
    @Nullable
    public static String getVideoToMp3Path(String pos, String audio_extention) {
        File audioDirectory;
        if (Build.VERSION.SDK_INT >= 19) {
            String extState = Environment.getExternalStorageDirectory().getAbsolutePath();
            audioDirectory = new File(extState + "/AudioEditorCutter/VideoToAudio");
            if (!audioDirectory.exists()) {
                audioDirectory.mkdirs();
            }

        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            audioDirectory = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditorCutter/VideoToAudio");
            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/VideoToAudio");
                if (!audioDirectory.exists()) {
                    audioDirectory.mkdirs();
                }
            } else if (audioDirectory.exists() || audioDirectory.mkdirs()) {

            } else {
                audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/VideoToAudio");
                if (!audioDirectory.exists()) {
                    audioDirectory.mkdirs();
                }
            }
        } else {
            audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/VideoToAudio");
            if (!audioDirectory.exists()) {
                audioDirectory.mkdirs();
            }
        }
        return audioDirectory.getAbsolutePath() + "/" + pos + "." + audio_extention;
    }

    /**
     * Same storage choice as getAudioPath, with the Merged folder and the static extension. Both
     * merge branches call it.
     */
    @Nullable
    public static String getMergeAudioPath(String pos) {
        File audioDirectory;
        if (Build.VERSION.SDK_INT >= 19) {
            String extState = Environment.getExternalStorageDirectory().getAbsolutePath();
            audioDirectory = new File(extState + "/AudioEditorCutter/Merged");
            if (!audioDirectory.exists()) {
                audioDirectory.mkdirs();
            }

        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            audioDirectory = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditorCutter/Merged");
            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Merged");
                if (!audioDirectory.exists()) {
                    audioDirectory.mkdirs();
                }
            } else if (audioDirectory.exists() || audioDirectory.mkdirs()) {

            } else {
                audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Merged");
                if (!audioDirectory.exists()) {
                    audioDirectory.mkdirs();
                }
            }
        } else {
            audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Merged");
            if (!audioDirectory.exists()) {
                audioDirectory.mkdirs();
            }
        }

        return audioDirectory.getAbsolutePath() + "/" + pos + "." + extension;
    }

    /**
     * Ensures the root AudioEditorCutter folder exists, using the same storage choice as the path
     * builders. No path is returned.
     */
    public static void CreateAudioDirectory() {
        if (Build.VERSION.SDK_INT >= 19) {
            String extState = Environment.getExternalStorageDirectory().getAbsolutePath();
            File audioDirectory = new File(extState + "/AudioEditorCutter");
            if (!audioDirectory.exists()) {
                audioDirectory.mkdirs();
            }

        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            File audioDirectory = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditorCutter");
            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter");
                if (!audioDirectory.exists()) {
                    audioDirectory.mkdirs();
                }
            } else if (audioDirectory.exists() || audioDirectory.mkdirs()) {

            } else {
                audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter");
                if (!audioDirectory.exists()) {
                    audioDirectory.mkdirs();
                }
            }
        } else {
            File audioDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter");
            if (!audioDirectory.exists()) {
                audioDirectory.mkdirs();
            }
        }

    }

    /**
     * Turns the last progress value into a number for display. With substring "5000000" and
     * TotalTime "10000", the steps give 500, then 50000, then 50.0. A parse failure returns 0. A
     * TotalTime of "0" gives infinity or NaN instead of an exception, because the division is done
     * in double.
     */
    public static double progresscal() {

        double progress_val = 0;
        try {

            double progresses = Double.parseDouble(servicestart.Progressing("return"));
            double xc = progresses / Long.parseLong(progressService.TotalTime);
            xc *= 100;
            progress_val = xc / 1000;

        } catch (Exception e) {
        }

        return progress_val;
    }


    /**
     * Reads the whole progress file and keeps the value from the last line containing
     * "out_time_ms". It stores that value in substring and then empties the file. If no such line
     * exists, out_ms has one element and reading index 1 throws; the catch then leaves substring
     * unchanged and the file unemptied.
     */
    public static void readFile(@NonNull String filename) {
        try {
            String strLine = "", out_ms[] = {""};
            System.gc();
            Scanner scanner = new Scanner(new File(filename));
            while (scanner.hasNextLine()) {
                strLine = scanner.nextLine();
                if (strLine.contains("out_time_ms")) {
                    out_ms = strLine.split("=");
                }

            }
            scanner.close();
            substring = out_ms[1];
            servicestart.Progressing(substring);
            freeFile();
            // strLine holds the final line read, so completion is seen only when "progress=end" is
            // the file's last line.
            if (strLine.contains("progress=end"))
                flag_complete = true;
        } catch (Exception e) {
        }
    }

    /**
     * Ignores its argument and returns the last stored progress value.
     */
    public static String Progressing(String val) {

        return substring;
    }

    /**
     * Creates the progress file if it is absent. An existing file is left as it is, because
     * createNewFile does nothing then.
     */
    public void createfile() throws IOException {
        new File(getAudioProgressfromTextFile()).createNewFile();
    }

    /**
     * Returns the path of the hidden progress file in the root folder, using the same storage
     * choice as the path builders. Every polling pass calls it, so the folder checks run on each
     * pass.
     */
    @NonNull
    public static String getAudioProgressfromTextFile() {
        File dir;
        if (Build.VERSION.SDK_INT >= 19) {
            String extState = Environment.getExternalStorageDirectory().getAbsolutePath();
            dir = new File(extState + "/AudioEditorCutter");
            if (!dir.exists()) {
                dir.mkdirs();
            }

        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            dir = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditorCutter");
            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } else if (dir.exists() || dir.mkdirs()) {

            } else {
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        } else {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        return dir.getAbsolutePath() + "/" + ".AudEditor.txt";
    }

    /**
     * Truncates the progress file to zero length, so the next read sees only lines written after
     * this point. A failure is only printed.
     */
    public static void freeFile() {
        try {
            PrintWriter pw = new PrintWriter(new File(getAudioProgressfromTextFile()));
            pw.print("");
            pw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Truncates the file named by MergeActivity.set_dir_audio() the same way. Only the same-codec
     * merge completion calls it.
     */
    public static void freeAudioFile() {
        try {
            PrintWriter pw = new PrintWriter(new File(MergeActivity.set_dir_audio()));
            pw.print("");
            pw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
