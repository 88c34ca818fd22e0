/*
 * Lets the user name and start a join of the songs chosen earlier, which arrive as a path list in
 * the launching intent's "audiolist" extra. onCreate shows those paths as numbered file names and
 * wires the button to startMerge. startMerge checks the name and the song count, then starts one
 * of two servicestart jobs. The stream-copy job needs the concat list file written by
 * write_file_audio, at the path set_dir_audio gives, before startService is called. The screen
 * closes as soon as the service is started.
 */
package com.dorsalia.audioeditor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import com.dorsalia.ffmpeg.servicestart;

import creative.photo.video.tools.audiovideocutter.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The merge screen: the songs picked in ListActivity ("audiolist", in order), a name, a fade
 * switch. Songs of one extension without fade are joined by stream copy ("merge"); anything
 * else is re-encoded ("dmerge").
 */
public class MergeActivity extends AppCompatActivity {

    /**
     * Input paths in join order. It is never null after onCreate, because a missing extra becomes
     * an empty list.
     */
    ArrayList<String> audiolist;
    EditText name;
    Switch fade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_songs);
        audiolist = getIntent().getStringArrayListExtra("audiolist");
        if (audiolist == null) {
            audiolist = new ArrayList<>();
        }
        ListView list = (ListView) findViewById(R.id.merge_list);
        name = (EditText) findViewById(R.id.merge_name);
        fade = (Switch) findViewById(R.id.merge_fade);
        Button merge = (Button) findViewById(R.id.merge_button);

        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < audiolist.size(); i++) {
            // Numbering starts at 1 for display, so index 0 with path /x/a.mp3 shows "1. a.mp3".
            names.add((i + 1) + ". " + new File(audiolist.get(i)).getName());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));

        merge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMerge();
            }
        });
    }

    void startMerge() {
        String song_name = name.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces counts as empty and the screen stays
        // open.
        if (song_name.length() == 0) {
            Toast.makeText(this, R.string.la_toast_name, Toast.LENGTH_SHORT).show();
            return;
        }
        // A join needs at least two songs. With zero or one, nothing is sent.
        if (audiolist.size() < 2) {
            Toast.makeText(this, R.string.la_toast_merge, Toast.LENGTH_SHORT).show();
            return;
        }
        // Same extension for every song, taken as the text after the last '.'.
        String mext = extensionOf(audiolist.get(0));
        boolean sameExtension = true;
        // Every later song is compared with the first. String equality is case-sensitive, so
        // "a.MP3" and "b.mp3" count as different and take the re-encode path.
        for (int i = 1; i < audiolist.size(); i++) {
            if (!extensionOf(audiolist.get(i)).equals(mext)) {
                sameExtension = false;
            }
        }
        Intent intent = new Intent(this, servicestart.class);
        if (sameExtension && !fade.isChecked()) {
            // One "file '<path>'" line is written per song, in list order, and that order is the
            // join order. For example, /s/it's.mp3 becomes file '/s/it'\''s.mp3'.
            String text = "";
            for (int i = 0; i < audiolist.size(); i++) {
                // A quote in a path is written as '\'' (the concat list's escape).
                text = text + "file '" + audiolist.get(i).replace("'", "'\\''") + "'\n";
            }
            // The list must be on disk before startService, because the job reads it from the path
            // sent as filepath.
            write_file_audio(text);
            intent.putExtra("flag", "merge");
            intent.putExtra("filepath", set_dir_audio());
            intent.putExtra("song_name", song_name);
            intent.putExtra("mext", mext);
            intent.putStringArrayListExtra("audiolist", audiolist);
        } else {
            // Mixed extensions or fade on: the service gets the raw paths, transition as the text
            // "true" or "false", and the name under outputpath instead of song_name.
            intent.putExtra("flag", "dmerge");
            intent.putStringArrayListExtra("audiolist", audiolist);
            intent.putExtra("transition", fade.isChecked() ? "true" : "false");
            intent.putExtra("outputpath", song_name);
        }
        startService(intent);
        finish();
    }

    @NonNull
    static String extensionOf(@NonNull String path) {
        // Takes the trimmed text after the last '.', so " /a/b.Mp3 " gives "Mp3". With no '.',
        // lastIndexOf gives -1 and the whole trimmed path comes back.
        return path.trim().substring(path.trim().lastIndexOf(".") + 1, path.trim().length());
    }

    /**
     * Writes text to the concat list file, replacing what it held.
     */
    public static void write_file_audio(String text) {
        try {
            // FileWriter without append truncates the file, so a list from an earlier join is
            // replaced. A failure is only printed, and startMerge still starts the service
            // afterwards.
            FileWriter writer = new FileWriter(new File(set_dir_audio()));
            writer.write(text);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Path of the hidden concat list file under AudioEditorCutter (the folder is made if missing).
     */
    @NonNull
    public static String set_dir_audio() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/" + ".AudMerge.txt";
    }

}
