package com.fenrivik.canewspapers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * execute runs onPreExecute on the caller's thread and doInBackground on a background thread;
 * onProgressUpdate (from publishProgress) and onPostExecute then run on the main thread, in order.
 * It declares no other members, so names in the subclasses still reach the enclosing screen.
 */
public abstract class BackgroundTaskAsyncCoroutine<Params, Progress, Result> {
    private static final Executor BACKGROUND_EXECUTOR = Executors.newCachedThreadPool();

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params... params);

    public void onProgressUpdate(Progress... values) {
    }

    public void onPostExecute(Result result) {
    }

    public void publishProgress(final Progress... values) {
        new Handler(Looper.getMainLooper()).post(() -> onProgressUpdate(values));
    }

    public void execute(final Params... params) {
        onPreExecute();
        BACKGROUND_EXECUTOR.execute(() -> {
            final Result result = doInBackground(params);
            new Handler(Looper.getMainLooper()).post(() -> onPostExecute(result));
        });
    }
}
