/*
 * Static playback commands that act on the shared state in PlayerConstants. Play and pause post a
 * string message to the play/pause handler. Next and previous move SONG_NUMBER through SONGS_LIST
 * with wrap-around, notify the song-change handler, scroll the player pager to the new index and
 * clear the paused flag. Next and previous do nothing unless SongService is found among the
 * running services.
 */
package com.dorsalia.audioplayer.controls;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dorsalia.audioplayer.AudioPlayerActivity;
import com.dorsalia.audioplayer.service.SongService;
import com.dorsalia.audioplayer.util.UtilFunctions;

import static com.dorsalia.audioplayer.util.PlayerConstants.PLAY_PAUSE_HANDLER;
import static com.dorsalia.audioplayer.util.PlayerConstants.SONGS_LIST;
import static com.dorsalia.audioplayer.util.PlayerConstants.SONG_CHANGE_HANDLER;
import static com.dorsalia.audioplayer.util.PlayerConstants.SONG_NUMBER;
import static com.dorsalia.audioplayer.util.PlayerConstants.SONG_PAUSED;

public class Controls {
    @NonNull
    static String LOG_CLASS = "Controls";


    /**
     * Posts the payload "play" with what set to 0; the handler that receives it decides what to
     * do.
     */
    public static void playControl(Context context) {
        sendMessage("play");
    }

    public static void pauseControl(Context context) {
        // Only the payload text, "Pause" with a capital P, distinguishes this message from the
        // play message.
        sendMessage("Pause");
    }

    public static void nextControl(@NonNull Context context) {
        // Checked before any state changes, so with the service stopped the index, pager and
        // paused flag stay as they are.
        boolean isServiceRunning = UtilFunctions.isServiceRunning(SongService.class.getName(), context);
        try {
            if (isServiceRunning) {
                // With an empty list the index is left untouched, but the pager is still scrolled
                // and the paused flag still cleared.
                if (SONGS_LIST.size() > 0) {
                    // Wraps to the first song: with 5 songs, index 2 becomes 3, while index 4
                    // becomes 0.
                    if (SONG_NUMBER < (SONGS_LIST.size() - 1)) {
                        SONG_NUMBER++;

                        // Without a registered handler the index still changes, but no song-change
                        // message is sent.
                        if (SONG_CHANGE_HANDLER != null)
                            SONG_CHANGE_HANDLER
                                    .sendMessage(SONG_CHANGE_HANDLER.obtainMessage());
                    } else {
                        SONG_NUMBER = 0;
                        if (SONG_CHANGE_HANDLER != null)
                            SONG_CHANGE_HANDLER
                                    .sendMessage(SONG_CHANGE_HANDLER.obtainMessage());
                    }
                }
                // The pager is moved only while the player activity's static references are set,
                // with a smooth scroll to the new index.
                if (AudioPlayerActivity.mViewPager != null && AudioPlayerActivity.context != null)
                    AudioPlayerActivity.mViewPager.setCurrentItem(SONG_NUMBER, true);

                // A track change counts as playing, so the next play/pause toggle pauses.
                SONG_PAUSED = false;

            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

    }

    public static void previousControl(@NonNull Context context) {
        boolean isServiceRunning = UtilFunctions.isServiceRunning(SongService.class.getName(), context);
        try {
            if (isServiceRunning) {
                if (SONGS_LIST.size() > 0) {
                    // Wraps to the last song: with 5 songs, index 3 becomes 2, while index 0
                    // becomes 4.
                    if (SONG_NUMBER > 0) {
                        SONG_NUMBER--;
                        if (SONG_CHANGE_HANDLER != null)
                            SONG_CHANGE_HANDLER
                                    .sendMessage(SONG_CHANGE_HANDLER.obtainMessage());
                    } else {
                        SONG_NUMBER = SONGS_LIST.size() - 1;
                        if (SONG_CHANGE_HANDLER != null)
                            SONG_CHANGE_HANDLER
                                    .sendMessage(SONG_CHANGE_HANDLER.obtainMessage());
                    }
                }
                if (AudioPlayerActivity.mViewPager != null && AudioPlayerActivity.context != null)
                    AudioPlayerActivity.mViewPager.setCurrentItem(SONG_NUMBER, true);
                SONG_PAUSED = false;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Any exception is swallowed, including the one thrown when PLAY_PAUSE_HANDLER is null, so the
     * command is then silently dropped.
     */
    private static void sendMessage(String message) {
        try {
            PLAY_PAUSE_HANDLER.sendMessage(PLAY_PAUSE_HANDLER.obtainMessage(0, message));

        } catch (Exception e) {

        }
    }
}
