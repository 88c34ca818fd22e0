/*
 * Polls the job state on a main-thread Handler every 500 ms. While servicestart.flag_complete is
 * false, it shows servicestart.progresscal() capped at 100. Once the flag is true, it shows 100
 * and the saved text and Done button, and stops posting. The static context lets other code reach
 * the shown instance, and onDestroy clears it and drops any pending poll.
 */
package com.dorsalia.ffmpeg;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import creative.photo.video.tools.audiovideocutter.R;

/**
 * Shows the running job's progress, read from servicestart about twice a second. When the job's
 * progress file says it ended, it shows 100 %, that the file is saved, and a button that closes
 * it. servicestart finishes it through context when the job fails.
 */
public class progressShowActivity extends AppCompatActivity {

    /**
     * This activity while it is shown, null otherwise.
     */
    @Nullable
    public static Context context;
    /**
     * Holds the percent last shown, from 0 to 100. The field is static, so it keeps its last value
     * after the activity closes.
     */
    public static int mProgressStatus = 0;

    private ProgressBar progressBar;
    private TextView percentText, nameText, savedText;
    private Button doneButton;
    /**
     * The Handler is created with the activity on the main thread, so the posted refresh runs
     * there and may touch the views.
     */
    private final Handler handler = new Handler();
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            showProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_show_activity);
        context = this;
        progressBar = (ProgressBar) findViewById(R.id.progress_show_bar);
        percentText = (TextView) findViewById(R.id.progress_show_percent);
        nameText = (TextView) findViewById(R.id.progress_show_name);
        savedText = (TextView) findViewById(R.id.progress_show_saved);
        doneButton = (Button) findViewById(R.id.progress_show_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showProgress();
    }

    /**
     * Shows the current percent and output name, then runs again in 500 ms until the job ends.
     */
    private void showProgress() {
        // The name "/sdcard/Music/mix.mp3" shows as "mix.mp3". A name with no "/" gives
        // lastIndexOf -1 and shows whole.
        String name = MyResources.strname;
        // Only the file name of the output path is shown.
        nameText.setText(name == null ? "" : name.substring(name.lastIndexOf("/") + 1));
        // No refresh is posted in this branch, so polling ends once the job is complete.
        if (servicestart.flag_complete) {
            mProgressStatus = 100;
            savedText.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
        } else {
            // The cast drops any fraction, and values above 100 are shown as 100.
            mProgressStatus = Math.min((int) servicestart.progresscal(), 100);
            handler.postDelayed(refresh, 500);
        }
        progressBar.setProgress(mProgressStatus);
        // The percent is formatted through the progress_show_percent string resource.
        percentText.setText(getString(R.string.progress_show_percent, mProgressStatus));
    }

    @Override
    protected void onDestroy() {
        // Removing the pending refresh keeps showProgress from running after the activity is gone.
        handler.removeCallbacks(refresh);
        // The field is cleared only when it still points at this instance, so a newer instance's
        // reference is kept.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }
}
