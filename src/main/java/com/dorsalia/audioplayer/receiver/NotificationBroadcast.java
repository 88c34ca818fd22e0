/*
 * Receives broadcasts from hardware media buttons and from the app's own notification actions, and
 * turns them into Controls calls plus direct updates to static views of the main, list and player
 * activities. A media-button intent is filtered to key-down events and mapped to play/pause, next
 * or previous. Custom action strings map to play, pause, next, previous, stop-and-reset, or
 * opening the player screen. Which way a play/pause toggle goes is decided by
 * PlayerConstants.SONG_PAUSED.
 */
package com.dorsalia.audioplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioplayer.AudioPlayerActivity;
import com.dorsalia.audioplayer.AudioplayerList;
import com.dorsalia.audioplayer.controls.Controls;
import com.dorsalia.audioplayer.service.SongService;
import com.dorsalia.audioplayer.util.PlayerConstants;

public class NotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = (KeyEvent) intent.getExtras().get(
                    Intent.EXTRA_KEY_EVENT);
            // A button press delivers both a down and an up event; acting only on the down event
            // runs each command once per press.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return;

            switch (event.getKeyCode()) {
                // The headset hook button falls through to the play/pause toggle.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Paused means resume; otherwise pause.
                    if (PlayerConstants.SONG_PAUSED) {
                        Controls.playControl(context);
                    } else {
                        Controls.pauseControl(context);
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Log.d("TAG", "TAG: KEYCODE_MEDIA_NEXT");
                    Controls.nextControl(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    Log.d("TAG", "TAG: KEYCODE_MEDIA_PREVIOUS");
                    Controls.previousControl(context);
                    break;
            }
        } else if (intent.getAction().equals("com.dorsalia.audioeditor.play")) {
            // After starting playback, the main screen swaps its play button for the running
            // animation, but only while that activity is alive and a player exists.
            Controls.playControl(context);
            if (MainActivity.context != null) {
                if (SongService.mp != null) {
                    MainActivity.pl.setVisibility(View.GONE);
                    MainActivity.gf.setVisibility(View.VISIBLE);
                    MainActivity.rocketAnimation.start();

                }
            }
        } else if (intent.getAction().equals("com.dorsalia.audioeditor.pause")) {
            // The reverse swap: the animation is stopped and hidden, and the play button shown
            // again.
            Controls.pauseControl(context);
            if (MainActivity.context != null) {
                if (SongService.mp != null) {
                    MainActivity.gf.setVisibility(View.GONE);
                    MainActivity.rocketAnimation.stop();
                    MainActivity.pl.setVisibility(View.VISIBLE);


                }
            }
        } else if (intent.getAction().equals("com.dorsalia.audioeditor.next")) {
            try {
                Controls.nextControl(context);
            } catch (Exception eee) {
                eee.printStackTrace();
            }
        } else if (intent.getAction().equals("com.dorsalia.audioeditor.delete")) {
            // Stopping the service and resetting index, shuffle flag, shuffled list and repeat
            // count returns the shared state to its initial values.
            context.stopService(new Intent(context, SongService.class));
            PlayerConstants.SONG_NUMBER = 0;
            PlayerConstants.PLAYER_SHUFFLE_Flag = false;
            PlayerConstants.SHUFFLED_SONGS_LIST.clear();
            PlayerConstants.repeatcount = 0;

            // Each static activity reference is finished and nulled, so later null checks treat
            // the screen as closed.
            if (AudioplayerList.context != null) {
                AudioplayerList.context.finish();
                AudioplayerList.context = null;
            }
            if (AudioPlayerActivity.context != null) {
                AudioPlayerActivity.context.finish();
                AudioPlayerActivity.context = null;
            }
            // The main screen stays open, and only its playing indicator is reset.
            if (MainActivity.context != null) {
                MainActivity.gf.setVisibility(View.GONE);
                MainActivity.rocketAnimation.stop();
                MainActivity.pl.setVisibility(View.VISIBLE);
            }

        } else if (intent.getAction().equals("com.dorsalia.audioeditor.previous")) {
            try {
                Controls.previousControl(context);
            } catch (Exception eee) {
                eee.printStackTrace();
            }
        } else if (intent.getAction().equals("com.dorsalia.audioeditor.openapp")) {
            try {
                // Collapses the notification shade before the player opens; a failure here is
                // ignored and the activity still starts.
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception e) {

            }
            Intent in = new Intent(context, AudioPlayerActivity.class);
            // A receiver's context is not an activity, so starting one from here requires a new
            // task.
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);

        }
    }


    /**
     * Returns the fully qualified class name of the receiver.
     */
    public String ComponentName() {
        return this.getClass().getName();
    }
}
