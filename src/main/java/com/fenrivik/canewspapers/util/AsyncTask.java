package com.fenrivik.canewspapers.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * onPreExecute runs on the caller's thread, doInBackground on the given executor, and
 * onPostExecute on the main thread with doInBackground's result.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2);

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    public void executeOnExecutor(Executor executor, final Params... params) {
        onPreExecute();
        executor.execute(() -> {
            final Result result = doInBackground(params);
            new Handler(Looper.getMainLooper()).post(() -> onPostExecute(result));
        });
    }
}
