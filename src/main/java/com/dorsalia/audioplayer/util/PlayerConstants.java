/*
 * Process-wide mutable playback state held in public static fields: the song list, a shuffled song
 * list, the index of the current song, mode flags, and the handlers through which other components
 * post song-change, play/pause and progress messages. Being static, all of it returns to these
 * initial values when the process restarts.
 */
package com.dorsalia.audioplayer.util;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * Class contains commonly used variables
 */

public class PlayerConstants {

    public static boolean SONG_CHANGED = false;
    public static boolean CLICK_RECENT = true;

    // SONG PAUSED
    public static boolean SONG_PAUSED = true;

    public static boolean CLICK_SHUFFLE_BUTTON = false;
    public static boolean FLAG_STOP_PAGE_CHANGE = false;
    public static boolean PLAYER_SHUFFLE_Flag = false;

    /**
     * Index of the current song in SONGS_LIST; Controls keeps it within 0 to size minus 1 by
     * wrapping.
     */
    public static int SONG_NUMBER = 0;
    public static int pageChangeAtShuffle = 0;

    public static int repeatcount = 0;
    public static int ALBUM_NUMBER = 0;

    public static Handler PROGRESSBAR_HANDLER;
    @Nullable
    public static Handler SONG_CHANGE_HANDLER;

    @Nullable
    public static Handler PLAY_PAUSE_HANDLER;

    public static boolean RANDOM_FLAG = false;
    public static boolean repeatFlag;
    @NonNull
    public static ArrayList<MediaItem> SHUFFLED_SONGS_LIST = new ArrayList<MediaItem>();
    @NonNull
    public static ArrayList<MediaItem> SONGS_LIST = new ArrayList<MediaItem>();

}
