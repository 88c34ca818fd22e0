package com.dorsalia.outputaudiousingcheche.medialibraryvideo.mediachooser;

import android.os.AsyncTask;

/**
 * Base of the thumbnail loaders: AsyncTask's shape (doInBackground, onPostExecute, execute).
 */
public abstract class AudioMediaAsync<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
