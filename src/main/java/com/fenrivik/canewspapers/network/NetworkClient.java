package com.fenrivik.canewspapers.network;

import android.content.Context;

import com.fenrivik.canewspapers.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkClient {

    /**
     * The backend at R.string.base_url, with JSON bodies.
     */
    public static Retrofit getRetrofit(Context context) {
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
