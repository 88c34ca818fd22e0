/*
 * Passes every broadcast it receives to the ExitActivity given at construction by calling
 * setNetworkdetail, without reading the intent.
 */
package creative.photo.video.tools.audiovideocutter.splashexit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import creative.photo.video.tools.audiovideocutter.splashexit.Activity.ExitActivity;

/**
 * Registered by ExitActivity for CONNECTIVITY_ACTION while it is resumed. Each connectivity
 * change (and the sticky broadcast delivered on registering) reloads the exit list.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private ExitActivity exitActivity;

    public NetworkChangeReceiver(ExitActivity exitActivity) {
        this.exitActivity = exitActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver built with a null activity ignores broadcasts.
        if (exitActivity != null) {
            exitActivity.setNetworkdetail();
        }
    }
}
