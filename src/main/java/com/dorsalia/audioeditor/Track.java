/*
 * Models one song row and loads the whole audio library. getItems runs one MediaStore query and
 * turns each row's ringtone, alarm and notification flags into a one-letter kind. It then builds a
 * Track whose fields are set once and only read afterwards. The returned list is what
 * StaticVariableClass.origanal_data_main holds.
 */
package com.dorsalia.audioeditor;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * One song of the device's library, as the song picker lists it. The kind is "R" for a ringtone,
 * "A" for an alarm, "N" for a notification and "M" for anything else.
 */
public class Track {

    private String songPath;
    private String songTitle;
    private String songArtist;
    private String albumId;
    private long songDuration;
    /**
     * One of "R", "A", "N" or "M", chosen by getItems from the MediaStore flags.
     */
    private String songCheck;

    public Track(String songPath, String songTitle, String songArtist, String albumId, long songDuration, String songCheck) {
        this.songPath = songPath;
        this.songTitle = songTitle;
        this.songArtist = songArtist;
        this.albumId = albumId;
        this.songDuration = songDuration;
        this.songCheck = songCheck;
    }

    /**
     * Every audio row of MediaStore with a size above 0, newest first.
     */
    @NonNull
    public static ArrayList<Track> getItems(@NonNull Context context) {
        // Rows are added in cursor order, so DATE_ADDED DESC puts the most recently added song at
        // index 0.
        ArrayList<Track> items = new ArrayList<>();
        String[] columns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.IS_RINGTONE,
                MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION};
        // The size bound is passed as the argument "0". A row whose size is 0 or SQL null fails
        // the comparison and is left out.
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Audio.Media.SIZE + " > ?", new String[]{"0"}, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        // A null cursor yields an empty list instead of an error.
        if (c != null) {
            while (c.moveToNext()) {
                // The flags are checked in this order, so a file marked both ringtone and alarm
                // shows as a ringtone.
                String check = "M";
                if (c.getInt(c.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)) != 0) {
                    check = "R";
                } else if (c.getInt(c.getColumnIndex(MediaStore.Audio.Media.IS_ALARM)) != 0) {
                    check = "A";
                } else if (c.getInt(c.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION)) != 0) {
                    check = "N";
                }
                // Column indexes are looked up again for each row. A Track keeps the raw values,
                // so a null title or artist stays null.
                items.add(new Track(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)),
                        c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                        c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                        c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)),
                        c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION)),
                        check));
            }
            // The cursor is closed after its last row is read.
            c.close();
        }
        return items;
    }

    public String getSongPath() {
        return songPath;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public String getSongArtist() {
        return songArtist;
    }

    public String getAlbumId() {
        return albumId;
    }

    /**
     * Length in milliseconds.
     */
    public long getSongDuration() {
        return songDuration;
    }

    /**
     * "R", "A", "N" or "M", the value AudioLoadAsync takes as song_check.
     */
    public String getSongCheck() {
        return songCheck;
    }
}
