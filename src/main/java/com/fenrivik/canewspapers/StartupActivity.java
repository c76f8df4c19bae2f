/*
 * Decides where each launch goes, then finishes itself. It applies dark mode, increments the
 * stored launch count, and reads sites and splash feeds. With no stored sites it opens
 * SelectCountryActivity; with sites and more than two feeds it opens the splash; otherwise it
 * opens the chosen layout.
 */
package com.fenrivik.canewspapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrivik.canewspapers.database.DatabaseHelper;
import com.fenrivik.canewspapers.util.LocaleHelper;
import com.fenrivik.canewspapers.util.Utils;

import java.util.List;

public class StartupActivity extends AppCompatActivity {
    /**
     * Static fields that every onCreate overwrites with the newest instance and its Settings.
     */
    static Settings settings;
    static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity=this;
        settings = new Settings(activity);

        Utils.setAutoDarkMode(activity);
        settings.getNotification();

        DatabaseHelper databaseHelper = new DatabaseHelper(activity);
        List<?> sites = databaseHelper.getAllSite();
        int feedCount = databaseHelper.getFeedForSplashScreen().size();

        // The count is saved before routing, so a stored 4 becomes 5 on this launch, whichever
        // screen follows.
        int launchCount = settings.getLaunchAppCount() + 1;
        settings.setLaunchAppCount(launchCount);

        Intent it;
        // With no stored sites, country selection comes first, whatever the feed count.
        if (sites.size() == 0) {
            it = new Intent(StartupActivity.this, SelectCountryActivity.class);
        }
        else {
            // The splash screen is shown only with more than two unread feeds, so it has titles to
            // pick from. Otherwise the app goes straight to the chosen layout.
            if (feedCount > 2) {
                it = new Intent(StartupActivity.this, SplashScreenActivity.class);
            }
            else {
                // A stored value of 0 picks the compact site list, and any other value picks
                // MainActivity.
                Class activityClass = settings.getFullLayout() == 0 ? CompactSiteActivity.class : MainActivity.class;
                it = new Intent(StartupActivity.this, activityClass);
            }
        }

        Utils.CustomStartActivity(activity, it);
        finish();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
