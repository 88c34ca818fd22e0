/*
 * Receives the result of an audio codec check, stores the reported codec in a static field for
 * other code to read, and dismisses the shared progress dialog on either outcome.
 */
package com.dorsalia.ffmpeg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorsalia.audioeditor.StaticVariableClass;

public class VideoAudioCodecBroadcast extends BroadcastReceiver {
    public static String audio_codec_inside_video = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String status = intent.getStringExtra("status");
        // Cleared first, so that a failed result leaves null rather than an earlier codec. Only a
        // status equal to "sucess", in any letter case, sets the field.
        audio_codec_inside_video = null;
        if (status.equalsIgnoreCase("sucess")) {
            audio_codec_inside_video = intent.getStringExtra("audio_codec");
            if (StaticVariableClass.progressDialog != null)
                StaticVariableClass.progressDialog.dismiss();
        } else {
            if (StaticVariableClass.progressDialog != null)
                StaticVariableClass.progressDialog.dismiss();
        }
    }
}
