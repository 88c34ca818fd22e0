/*
 * Plays the shared song list in the background and keeps every screen in step with it. onCreate
 * creates the MediaPlayer and installs the song-change and play-pause handlers in PlayerConstants.
 * Every start command, and every song-change message, goes through setNextSong. setNextSong resets
 * and starts the player, restarts the progress loop, replaces the foreground notification and
 * calls both screens' changeUI. The progress loop posts position messages every half second while
 * playing and stops on its own when playback pauses. onDestroy releases the player and clears
 * every static field the other classes check for null.
 */
package com.dorsalia.audioplayer.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioplayer.AudioPlayerActivity;
import com.dorsalia.audioplayer.AudioplayerList;
import com.dorsalia.audioplayer.controls.Controls;
import com.dorsalia.audioplayer.receiver.NotificationBroadcast;
import com.dorsalia.audioplayer.util.MediaItem;
import com.dorsalia.audioplayer.util.PlayerConstants;
import com.dorsalia.audioplayer.util.UtilFunctions;

import creative.photo.video.tools.audiovideocutter.R;

/**
 * Foreground service that plays the song at PlayerConstants.SONG_NUMBER, from SONGS_LIST or, while
 * shuffle is on, from SHUFFLED_SONGS_LIST. It owns the one MediaPlayer, answers the play/pause and
 * song-change handlers that Controls signals, feeds the player screen's progress handler and keeps
 * a notification whose buttons go to NotificationBroadcast.
 */
public class SongService extends Service {

    /**
     * One id for every startForeground call, so each new notification replaces the last instead of
     * adding another.
     */
    public static final int NOTIFICATION_ID = 1111;
    @Nullable
    public static MediaPlayer mp;
    /**
     * The running instance, so that the output lists can move it to a new SONG_NUMBER.
     */
    @Nullable
    public static SongService player_service;

    private AudioManager audioManager;
    @Nullable
    private ComponentName remoteComponentName;
    /**
     * Created with the service on the main thread, so progressTask and its reposts run there.
     */
    @NonNull
    private final Handler progressHandler = new Handler();

    /**
     * Sends {position, duration} in ms to PROGRESSBAR_HANDLER about twice a second while a song
     * plays.
     */
    @NonNull
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            try {
                // A position message goes out even on the tick where playback has just paused, so
                // the bar shows where it stopped.
                if (mp != null && PlayerConstants.PROGRESSBAR_HANDLER != null) {
                    PlayerConstants.PROGRESSBAR_HANDLER.sendMessage(PlayerConstants.PROGRESSBAR_HANDLER
                            .obtainMessage(0, new Integer[]{mp.getCurrentPosition(), mp.getDuration()}));
                }
                // The loop reposts itself only while playing, so a pause ends it. The "play"
                // branch and setNextSong post it again.
                if (mp != null && mp.isPlaying()) {
                    progressHandler.postDelayed(this, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service only runs through startService and cannot be bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything can call setNextSong through it.
        player_service = this;
        mp = new MediaPlayer();
        // The end of a song moves on to the next one, wrapping at the end of the list.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Uses the application context because no activity may exist when a song ends in
                // the background.
                Controls.nextControl(getApplicationContext());
            }
        });
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (UtilFunctions.currentVersionSupportLockScreenControls()) {
            // Headset keys arrive at NotificationBroadcast as MEDIA_BUTTON.
            remoteComponentName = new ComponentName(getApplicationContext(), new NotificationBroadcast().ComponentName());
            audioManager.registerMediaButtonEventReceiver(remoteComponentName);
        }

        // Created on the main thread in onCreate, so a song change signalled from elsewhere runs
        // setNextSong there.
        PlayerConstants.SONG_CHANGE_HANDLER = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                setNextSong();
            }
        };

        // Controls sends exactly "play" or "Pause".
        PlayerConstants.PLAY_PAUSE_HANDLER = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                String message = (String) msg.obj;
                if (mp == null)
                    return;
                try {
                    // A null message throws NullPointerException inside the try. It is caught, and
                    // changeUI still runs.
                    if (message.equals("play")) {
                        mp.start();
                        PlayerConstants.SONG_PAUSED = false;
                        newNotification(currentSong());
                        // Removing the task first keeps repeated plays from running two loops at
                        // double rate.
                        progressHandler.removeCallbacks(progressTask);
                        progressHandler.post(progressTask);
                        showPlaying();
                    } else if (message.equals("Pause")) {
                        mp.pause();
                        PlayerConstants.SONG_PAUSED = true;
                        newNotification(currentSong());
                        showPaused();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so the player screen redraws even when start or pause fails.
                AudioPlayerActivity.changeUI();
            }
        };
    }

    /**
     * Every start plays the song at SONG_NUMBER.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every startService, including when the service is already running, so each start
        // replays SONG_NUMBER. START_NOT_STICKY stops the system from recreating the service after
        // it has been killed.
        setNextSong();
        return START_NOT_STICKY;
    }

    /**
     * Plays the song at SONG_NUMBER from the start and updates the notification and the screens
     * that show it.
     */
    public void setNextSong() {
        try {
            // Read before reset. An out-of-range SONG_NUMBER throws here, before the player is
            // touched, and the old song keeps playing.
            MediaItem data = currentSong();
            // A used MediaPlayer must be reset before it accepts a new data source.
            mp.reset();
            mp.setDataSource(data.getPath());
            // prepare is synchronous, so start can follow immediately.
            mp.prepare();
            mp.start();
            PlayerConstants.SONG_PAUSED = false;
            progressHandler.removeCallbacks(progressTask);
            progressHandler.post(progressTask);
            newNotification(data);
            showPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both screens are told even when the song fails to load, so they show the SONG_NUMBER
        // state.
        AudioPlayerActivity.changeUI();
        AudioplayerList.changeUI();
    }

    @NonNull
    private static MediaItem currentSong() {
        // Uses the same list choice as both screens. An index outside the list throws
        // IndexOutOfBoundsException to the caller.
        if (PlayerConstants.PLAYER_SHUFFLE_Flag) {
            return PlayerConstants.SHUFFLED_SONGS_LIST.get(PlayerConstants.SONG_NUMBER);
        }
        return PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER);
    }

    /**
     * The main screen's indicator: the running animation while a song plays.
     */
    private static void showPlaying() {
        // Does nothing unless MainActivity.context is set.
        if (MainActivity.context != null) {
            MainActivity.pl.setVisibility(View.GONE);
            MainActivity.gf.setVisibility(View.VISIBLE);
            MainActivity.rocketAnimation.start();
        }
    }

    /**
     * The reverse of showPlaying, with the same guard.
     */
    private static void showPaused() {
        if (MainActivity.context != null) {
            MainActivity.gf.setVisibility(View.GONE);
            MainActivity.rocketAnimation.stop();
            MainActivity.pl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Title, artist and album art of the song, previous, play or pause, next and close buttons;
     * tapping the body opens the player.
     */
    private void newNotification(@NonNull MediaItem data) {
        // getDefaultAlbumArt is used when the song yields no album art.
        Bitmap albumArt = UtilFunctions.getAlbumart(getApplicationContext(), data.getAlbumId(), data.getPath());
        if (albumArt == null) {
            albumArt = UtilFunctions.getDefaultAlbumArt(getApplicationContext());
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(albumArt)
                .setContentTitle(data.getTitle())
                .setContentText(data.getArtist())
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setContentIntent(broadcast("com.dorsalia.audioeditor.openapp"))
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.player_previous),
                        broadcast("com.dorsalia.audioeditor.previous"));
        // The middle button offers the next action: play while paused, pause while playing.
        if (PlayerConstants.SONG_PAUSED) {
            builder.addAction(android.R.drawable.ic_media_play, getString(R.string.player_play),
                    broadcast("com.dorsalia.audioeditor.play"));
        } else {
            builder.addAction(android.R.drawable.ic_media_pause, getString(R.string.player_pause),
                    broadcast("com.dorsalia.audioeditor.pause"));
        }
        builder.addAction(android.R.drawable.ic_media_next, getString(R.string.player_next),
                broadcast("com.dorsalia.audioeditor.next"))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.player_close),
                        broadcast("com.dorsalia.audioeditor.delete"));
        // The same id keeps the service in the foreground while each call replaces the visible
        // notification.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    /**
     * The intent names NotificationBroadcast itself: from target SDK 26 a manifest receiver gets no
     * implicit broadcast.
     */
    @NonNull
    private PendingIntent broadcast(String action) {
        Intent intent = new Intent(action);
        intent.setClass(getApplicationContext(), NotificationBroadcast.class);
        // Request code 0 is shared, but the actions differ, so each button gets its own
        // PendingIntent. FLAG_CANCEL_CURRENT replaces the earlier one for the same action.
        return PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public void onDestroy() {
        // Removed first so that no queued tick runs after teardown begins.
        progressHandler.removeCallbacks(progressTask);
        if (mp != null) {
            try {
                // stop throws IllegalStateException when the player was never prepared. The catch
                // lets release still run.
                mp.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mp.release();
            mp = null;
        }
        if (remoteComponentName != null) {
            audioManager.unregisterMediaButtonEventReceiver(remoteComponentName);
        }
        // With the handlers null, later signals find no service to reach.
        PlayerConstants.SONG_CHANGE_HANDLER = null;
        PlayerConstants.PLAY_PAUSE_HANDLER = null;
        // Left as paused, so the screens show the play icon once no service is running.
        PlayerConstants.SONG_PAUSED = true;
        player_service = null;
        // true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }
}
