/*
 * A lazily created singleton that starts ffmpeg as a child process and blocks until it exits. It
 * logs each output line and turns the exit code into a boolean.
 */
package com.dorsalia.ffmpeg;

import android.support.annotation.NonNull;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Runs the ffmpeg program found on PATH. The workers pass only ffmpeg's arguments, so the program
 * name is put in front of them.
 */
public class Videokit {

    private static final String TAG = "Videokit";
    private static Videokit instance;

    private Videokit() {
    }

    /**
     * The method is synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized Videokit getInstance() {
        if (instance == null) {
            instance = new Videokit();
        }
        return instance;
    }

    /**
     * Runs ffmpeg with exactly these arguments and waits for it. Its output goes to the log. True
     * when it exits with 0.
     */
    public boolean process(@NonNull String[] args) {
        // The arguments {"-i", "a.mp3"} become {"ffmpeg", "-i", "a.mp3"}.
        String[] command = new String[args.length + 1];
        command[0] = "ffmpeg";
        System.arraycopy(args, 0, command, 1, args.length);
        try {
            ProcessBuilder builder = new ProcessBuilder(command);
            // Stderr is merged into stdout, so the one reader below drains both. Reading to the
            // end before waitFor keeps ffmpeg from stalling on a full output pipe.
            builder.redirectErrorStream(true);
            // Nothing is typed into ffmpeg, so its input is empty.
            builder.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
            Process process = builder.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d(TAG, line);
            }
            reader.close();
            int exit = process.waitFor();
            Log.d(TAG, "ffmpeg exit " + exit);
            return exit == 0;
        } catch (Exception e) {
            Log.e(TAG, "ffmpeg did not run", e);
            // This also returns false when ffmpeg cannot be started or the wait is interrupted.
            return false;
        }
    }
}
