package com.fenrivik.canewspapers.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.fenrivik.canewspapers.Model.Constanst;
import com.fenrivik.canewspapers.Settings;

public class Utils {

    /**
     * Starts the intent through the two-argument startActivity, so an activity that overrides the
     * one-argument form to come here is not entered again. An intent no app handles is logged.
     */
    public static void CustomStartActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent, null);
        } catch (ActivityNotFoundException ex) {
            Log.e(Constanst.TAG_ERROR, String.valueOf(ex));
        }
    }

    /**
     * Night mode follows the stored setting: 2 forces light, 1 forces dark, and any other value
     * follows battery saver.
     */
    public static void setAutoDarkMode(Activity activity) {
        int darkTheme = new Settings(activity).getDarkTheme();
        if (darkTheme == 2) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (darkTheme == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
        }
    }
}
