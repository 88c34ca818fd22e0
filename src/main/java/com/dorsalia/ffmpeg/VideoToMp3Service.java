/*
 * Cuts a time range out of a video's audio track into an output file on a background thread. The
 * audio is either copied as is or re-encoded to MP3 at a constant or variable rate. onStartCommand
 * reads paths, title, codec choice and millisecond start and end times from the intent, and turns
 * the times into an offset and a length. It starts progressService with the length, then hands
 * ffmpeg-style arguments to Videokit. The worker thread sends SucessFlagGetService 2 when Videokit
 * returns true and 3 otherwise.
 */
package com.dorsalia.ffmpeg;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class VideoToMp3Service extends Service {
    private Notification myNotification;

    /**
     * Values copied from the latest start intent; each start overwrites them.
     */
    private String audiocodec = null;
    private String copy_flag = null;
    private long end_time = 0;
    private String end_time_formate = null;
    private String input_path = null;
    private String output_path = null;
    private String quality = null;
    private String song_title = null;
    private long start_time = 0;
    private String start_time_formate = null;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        quality = intent.getStringExtra("quality");
        input_path = intent.getStringExtra("inputpath");
        song_title = intent.getStringExtra("title");
        audiocodec = intent.getStringExtra("audiocodec");
        output_path = intent.getStringExtra("outputpath");
        copy_flag = intent.getStringExtra("copy_flag");
        // Times may arrive as whole numbers or decimals: for "1500.7", Long.parseLong throws and
        // the fallback parses a double, truncating it to 1500.
        try {
            start_time = Long.parseLong(intent.getStringExtra("sTime"));
        } catch (NumberFormatException e) {
            start_time = (long) Double.parseDouble(intent.getStringExtra("sTime"));
        }
        try {
            end_time = Long.parseLong(intent.getStringExtra("eTime"));
        } catch (NumberFormatException e) {
            end_time = (long) Double.parseDouble(intent.getStringExtra("eTime"));
        }
        // From here end_time holds the clip length, not its end, because ffmpeg's -t takes a
        // duration: sTime 1500 and eTime 4500 give 3000.
        end_time = end_time - start_time;

        String time2 = "" + end_time;

        start_time_formate = getTimeFormate(start_time);
        end_time_formate = getTimeFormate(end_time);

        // progressService gets the clip length in milliseconds, as text under "totaltime", before
        // the conversion thread starts.
        Intent in = new Intent(VideoToMp3Service.this,progressService.class);
        in.putExtra("totaltime",time2);
        startService(in);

        // This value becomes the target of ffmpeg's -progress option in every branch below.
        String progress =servicestart.getAudioProgressfromTextFile();



        // Any codec label containing "Copy" takes the stream-copy path, and quality is not read.
        if (audiocodec.contains("Copy")) {
            copyVideoToMp3(VideoToMp3Service.this, input_path, start_time_formate, end_time_formate, output_path,progress,song_title);
        } else {
            // quality must contain an underscore. For "128k_CBR" the part before it, "128k",
            // becomes the -b:a bitrate. Any mode other than CBR goes to the VBR branch, which
            // passes the same part to -q:a.
            String[] qulity_arr = quality.split("_");
            if (qulity_arr[1].equals("CBR")) {
                convertVideoToMp3WithCBR(VideoToMp3Service.this, input_path, start_time_formate, end_time_formate, output_path,progress,qulity_arr[0], song_title);
            } else {
                // VBR
                convertVideoToMp3WithVBR(VideoToMp3Service.this, input_path, start_time_formate, end_time_formate, output_path,progress,qulity_arr[0], song_title);
            }
        }


        return START_NOT_STICKY;
    }

    /**
     * Runs on a new thread so onStartCommand returns at once. -ss and -t take the formatted offset
     * and length, -vn drops video, and -acodec copy keeps the source audio stream without
     * re-encoding.
     */
    public  void copyVideoToMp3(final Context context, final String input_path, final String start_time, final String  end_time, final String outputPath,String pro_path, final String song_title) {
        final String progress=pro_path;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Videokit.getInstance().process(new String[]{"-progress",progress, "-i", input_path, "-metadata", "title=" + song_title, "-metadata", "album=VideoToMp3","-ss", start_time, "-t", end_time, "-vn","-acodec", "copy", "-y", outputPath})) {
                    // Success sends flag 2 and then stops this service.
                    GiveFlagValueForCal(context,2);
                    stop();
                }
                else {
                    GiveFlagValueForCal(context,3);
                }
            }
        }).start();


    }

    /**
     * Same cut as copyVideoToMp3, but it re-encodes with the mp3 encoder at the constant bitrate
     * given in qulity.
     */
    public  void convertVideoToMp3WithCBR(final Context context, final String input_path, final String start_time, final String  end_time, final String outputPath,String pro_path, final String qulity, final String song_title) {
        final String progress=pro_path;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Videokit.getInstance().process(new String[]{"-progress",progress, "-i", input_path, "-metadata", "title=" + song_title, "-metadata", "album=VideoToMp3", "-ss", start_time, "-t", end_time, "-vn", "-acodec","mp3", "-b:a", qulity, "-y", outputPath})) {
                    GiveFlagValueForCal(context,2);
                    stop();
                }
                else {
                    GiveFlagValueForCal(context,3);
                }
            }
        }).start();
    }

    /**
     * Variant using -q:a, so qulity is read as a variable-rate quality level rather than a
     * bitrate.
     */
    public  void convertVideoToMp3WithVBR(final Context context, final String input_path, final String start_time, final String  end_time, final String outputPath,String pro_path, final String qulity, final String song_title) {
        final String progress=pro_path;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Videokit.getInstance().process(new String[]{"-progress",progress, "-i", input_path, "-metadata", "title=" + song_title, "-metadata", "album=VideoToMp3" , "-ss", start_time, "-t", end_time , "-vn", "-acodec","mp3", "-q:a", qulity, "-y", outputPath})) {
                    GiveFlagValueForCal(context,2);
                    stop();
                }
                else {
                    GiveFlagValueForCal(context,3);
                }
            }
        }).start();
    }






    @Nullable
    private  String getTimeFormate(long duration) {
        String time = "";
        long milliseconds = duration;
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60) / (1000 * 60));
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        int ms = (int) (((milliseconds % (1000 * 60 * 60)) % (1000 * 60)) % 1000);

        if (hours < 10) {
            time = time + "0" + hours;
        } else {
            time = time + hours;
        }

        if (minutes < 10) {
            time = time + ":0" + minutes;
        } else {
            time = time + ":" + minutes;
        }

        if (seconds < 10) {
            time = time + ":0" + seconds;
        } else {
            time = time + ":" + seconds;
        }

        // Milliseconds are padded to three digits: 5 becomes ".005" and 45 becomes ".045".
        if (ms < 10) {
            time = time + ".00" + ms;
        } else if (ms < 100) {
            time = time + ".0" + ms;
        } else {
            time = time + "." + ms;
        }
        return time;
    }
    /**
     * Reports the outcome to SucessFlagGetService under "flag", tagged "video" under "intent"; the
     * audio services send the same flags tagged "audio".
     */
    public static void GiveFlagValueForCal(@NonNull Context c, int i) {

        final   Intent in=new Intent(c,SucessFlagGetService.class);
        in.putExtra("flag",i);
        in.putExtra("intent","video");
        c.startService(in);

    }


    public void stop() {
        stopSelf();
    }

}
