/*
 * Models one entry of an output list, either a file row or an ad row, and loads the file rows.
 * getItems filters MediaStore with a LIKE on the path plus a size bound, and reads the shared
 * COLUMNS. The ad constructor leaves the song fields null and 0, and the file constructor leaves
 * flag false and obj null. getFlag is therefore how a list adapter tells the two kinds apart.
 */
package com.dorsalia.audioeditor;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * One row of an output list: either a file that a job wrote under AudioEditorCutter, or an ad row
 * (flag true) that carries its prepared view as obj.
 */
public class TrackFile {

    /**
     * The MediaStore columns read for an output file. UtilFunctions.listOfSongs queries these too.
     */
    @NonNull
    public static final String[] COLUMNS = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM_ID};

    /**
     * Defaults to false, so rows built by getItems are file rows.
     */
    private boolean flag = false;
    private Object obj;
    private String songPath;
    private String songTitle;
    private String songAlbum;
    private long songDuration;
    private String albumId;

    /**
     * An ad row. flag true marks it as one, and view is the ad's view.
     */
    public TrackFile(Object view, boolean flag) {
        this.obj = view;
        this.flag = flag;
    }

    /**
     * Package-private: file rows are built by getItems or by other code in this package.
     */
    TrackFile(String songPath, String songTitle, String songAlbum, long songDuration, String albumId) {
        this.songPath = songPath;
        this.songTitle = songTitle;
        this.songAlbum = songAlbum;
        this.songDuration = songDuration;
        this.albumId = albumId;
    }

    /**
     * Audio rows whose path contains "AudioEditorCutter/" followed by folder, with a size above 0,
     * newest first. The pattern is open at the end, so "Mix" also finds the "Mixed" folder.
     */
    @NonNull
    public static ArrayList<TrackFile> getItems(@NonNull Context context, String folder) {
        ArrayList<TrackFile> items = new ArrayList<>();
        // With '%' on both sides, the pattern matches "AudioEditorCutter/<folder>" anywhere in the
        // path, so folder "Trimmed" matches /sdcard/AudioEditorCutter/Trimmed/a.mp3. folder is put
        // into the pattern as given, so a '%' or '_' in it acts as a wildcard.
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                MediaStore.Audio.Media.DATA + " like ? AND " + MediaStore.Audio.Media.SIZE + " > ?",
                new String[]{"%AudioEditorCutter/" + folder + "%", "0"}, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        // A null cursor gives an empty list.
        if (c != null) {
            while (c.moveToNext()) {
                items.add(new TrackFile(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)),
                        c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                        c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                        c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION)),
                        c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))));
            }
            // The cursor is closed after every row has been copied into items.
            c.close();
        }
        return items;
    }

    /**
     * True for an ad row.
     */
    public boolean getFlag() {
        return flag;
    }

    /**
     * The ad row's view, null for a file row.
     */
    public Object getObj() {
        return obj;
    }

    public String getSongPath() {
        return songPath;
    }

    public String getSongTitle() {
        return songTitle;
    }

    /**
     * Length in milliseconds.
     */
    public long getSongDuration() {
        return songDuration;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getSongAlbum() {
        return songAlbum;
    }
}
