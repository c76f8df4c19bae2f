/*
 * Handles uncaught exceptions by logging each crash and then passing it to the handler supplied at
 * construction, which decides how the process ends. A helper can also append the exception and its
 * stack trace to crash_report.txt in the app's files directory.
 */
package com.fenrivik.canewspapers;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    /**
     * The handler that runs after logging; it has to be non-null, because uncaughtException calls
     * it unconditionally.
     */
    private final Thread.UncaughtExceptionHandler defaultExceptionHandler;

    public GlobalExceptionHandler(Context ctx, Thread.UncaughtExceptionHandler defaultExceptionHandler) {
        this.context = ctx;
        this.defaultExceptionHandler = defaultExceptionHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Log the exception
        Log.e("GlobalExceptionHandler", "Uncaught exception: ", throwable);

        // Call the default exception handler to terminate the application
        defaultExceptionHandler.uncaughtException(thread, throwable);
    }

    private void saveCrashDetails(Throwable throwable) {
        try {
            File crashFile = new File(context.getFilesDir(), "crash_report.txt");
            // Append mode keeps earlier reports in the file, each starting with a Crash Report
            // header line.
            FileWriter fileWriter = new FileWriter(crashFile, true);
            fileWriter.write("Crash Report:\n");
            fileWriter.write(throwable.toString() + "\n");
            for (StackTraceElement element : throwable.getStackTrace()) {
                fileWriter.write(element.toString() + "\n");
            }
            fileWriter.close();
        } catch (IOException e) {
            Log.e("GlobalExceptionHandler", "Error saving crash details: ", e);
        }
    }
}
