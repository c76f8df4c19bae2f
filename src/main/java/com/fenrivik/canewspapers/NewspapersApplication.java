package com.fenrivik.canewspapers;

import android.app.Application;

public class NewspapersApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Uncaught exceptions are logged first, then handed to the handler that was there before.
        Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler(this, Thread.getDefaultUncaughtExceptionHandler()));
    }
}
