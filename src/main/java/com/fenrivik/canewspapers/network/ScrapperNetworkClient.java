package com.fenrivik.canewspapers.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ScrapperNetworkClient {
    /**
     * The article scraper, a part of the backend.
     */
    public static final String BASE_URL = "http://localhost:18080/scraper/";

    /**
     * JSON bodies; dates come as yyyy-MM-dd'T'HH:mm:ss; callbacks run on the main thread.
     */
    public static Retrofit getRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
