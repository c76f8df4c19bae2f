/*
 * Builds a Retrofit client for the backend, using the base URL from a string resource.
 */
package com.fenrivik.canewspapers.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenrivik.canewspapers.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkClient {

    /**
     * The backend at R.string.base_url, with JSON bodies; callbacks run on the main thread.
     */
    public static Retrofit getRetrofit(Context context) {
        // Each call builds a new instance, and none is cached. Retrofit rejects a base URL that
        // does not end with a slash.
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
