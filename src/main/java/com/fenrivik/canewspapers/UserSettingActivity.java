/*
 * Runs the settings screen built from R.xml.user_settings. Each preference gets a listener that
 * writes through Settings and then acts on the change: it restarts into a layout activity,
 * reapplies the theme, switches the locale, opens another screen, or clears data in a task. Cache
 * clearing resets each site's loaded time before deleting feeds, with or without favorites. Image
 * clearing empties Glide's disk cache in the task and its memory cache on the UI thread.
 * onPostCreate inserts a toolbar above the list, and the language is applied through LocaleHelper
 * both when the context is attached and in setLocale.
 */
package com.fenrivik.canewspapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.fenrivik.canewspapers.Model.SiteItem;
import com.fenrivik.canewspapers.database.DatabaseHelper;
import com.fenrivik.canewspapers.util.AsyncTask;
import com.fenrivik.canewspapers.util.LocaleHelper;
import com.fenrivik.canewspapers.util.Utils;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Locale;

public class UserSettingActivity extends PreferenceActivity {
    Activity activity;
    Locale myLocale;
    /**
     * currentLang is never assigned, so it is used as a null key both when the extra is read in
     * onCreate and when it is written in setLocale; the two uses still match each other.
     */
    String currentLanguage = "en", currentLang;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.user_settings);
        activity = this;

        // getStringExtra returns null when the extra is absent. On a first open, setLocale's
        // equals check then never matches, so any language choice triggers a restart.
        currentLanguage = getIntent().getStringExtra(currentLang);
        final Settings settings = new Settings(this);

        // Every findPreference result in onCreate, except "ads", is used without a null check, so
        // those keys must exist in user_settings.
        final Preference FULL_LAYOUT_KEY =  getPreferenceManager().findPreference("FULL_LAYOUT_KEY");
        FULL_LAYOUT_KEY.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is compared as a String, so the list entries must be "0" or "1" for
                // either branch to run.
                if (newValue.equals("1")) {
                    settings.setFullLayout(1);
                    Intent it = new Intent(activity, MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK clears the existing task, so the back
                    // stack holds only the newly chosen layout.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    Utils.CustomStartActivity(activity, it);
                    finish();
                } else if (newValue.equals("0")) {
                    settings.setFullLayout(0);
                    Intent it = new Intent(activity, CompactSiteActivity.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    Utils.CustomStartActivity(activity, it);
                    finish();
                }

                // Any other value changes nothing and still closes the screen. Returning false
                // stops the Preference from storing newValue itself, so only Settings keeps the
                // choice.
                finish();
                return false;
            }
        });

        final Preference DARK_THEME_KEY =  getPreferenceManager().findPreference("DARK_THEME_KEY");
        DARK_THEME_KEY.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Three modes are accepted. Any other value leaves the stored mode unchanged, but
                // the mode is still reapplied and the screen still closes.
                if (newValue.equals("0")) {
                    settings.setDarkTheme(0);
                } else if (newValue.equals("1")) {
                    settings.setDarkTheme(1);
                }
                else if (newValue.equals("2")) {
                    settings.setDarkTheme(2);
                }
                // Applies the newly stored mode at once, before the screen closes.
                Utils.setAutoDarkMode(activity);
                finish();
                return false;
            }
        });

        Preference ChooseLanguageCode = getPreferenceManager().findPreference("ChooseLanguageCode");
        ChooseLanguageCode.setDefaultValue(settings.getChooseLanguageCode());

        ChooseLanguageCode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                settings.setChooseLanguageCode(String.valueOf(newValue));

                setLocale(String.valueOf(newValue));
                // Unlike the layout and theme listeners, this returns true, so the Preference also
                // persists the new code after Settings stores it and setLocale runs.
                return true;
            }
        });

        ChooseLanguageCode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                return true;
            }
        });

// notification_setting
        final Preference notification_setting_key = getPreferenceManager().findPreference("notification_setting_key");
        notification_setting_key.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent it= new Intent(activity, NotificationTopicActivity.class);
                Utils.CustomStartActivity(activity, it);
                // Opens the topic screen and returns false, leaving the click unconsumed.
                return false;
            }
        });

        //clear_cached
        final Preference clear_cached = getPreferenceManager().findPreference("clear_cached");
        clear_cached.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override public boolean onPreferenceClick(Preference arg0) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle(R.string.clear_cache);
                // The dialog offers three choices: the neutral button keeps favorite feeds, the
                // positive button deletes all feeds, and the negative button only closes the
                // dialog.
                dialogBuilder.setMessage(R.string.clear_data_confirm)
                        .setNeutralButton(R.string.clear_cache_exclude_favorite, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // A local task. onPreExecute shows a progress dialog,
                                // doInBackground clears the data, and onPostExecute shows the
                                // toast and dismisses that same dialog.
                                class MyClearCacheTask extends AsyncTask<String, Void, Boolean> {
                                    ProgressDialog mDialog;

                                    @Override
                                    protected void onPreExecute() {
                                        mDialog = new ProgressDialog(activity);
                                        mDialog.setMessage(getResources().getString(R.string.clearing_cache));
                                        mDialog.setCancelable(true);
                                        mDialog.show();

                                    }
                                    @Override
                                    protected Boolean doInBackground(String... params) {
                                        DatabaseHelper db = new DatabaseHelper(activity);
                                        List<SiteItem> siteItems = db.getAllSiteItem();
                                        // Each stored site gets its loaded time set to 0 and is
                                        // written back, one update per site, before any feeds are
                                        // deleted.
                                        for (SiteItem it : siteItems) {
                                            it.setLoadedTime(0);
                                            db.UpdateSiteItem(it);
                                        }
                                        db.DeleteAllExcludeFavoriteFeeds();
                                        return true;
                                    }
                                    private final ProgressDialog progressDialog = new ProgressDialog(activity);
                                    @Override
                                    protected void onPostExecute(Boolean result) {
                                        super.onPostExecute(result);
                                        Toast.makeText(activity,R.string.clear_data_success,Toast.LENGTH_SHORT).show();
                                        // mDialog was created in onPreExecute. Because it is
                                        // cancelable, the user may already have closed it by the
                                        // time this runs.
                                        mDialog.dismiss();
                                    }
                                }
                                MyClearCacheTask myClearCacheTask =new MyClearCacheTask();
                                // The task starts on the executor, and the confirmation dialog is
                                // dismissed right away without waiting for the task to finish.
                                myClearCacheTask.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.clear_all, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The same steps as the neutral button's task, except that
                                // DeleteAllFeeds also removes favorite feeds.
                                class MyClearCacheTask extends AsyncTask<String, Void, Boolean> {
                                    ProgressDialog mDialog;

                                    @Override
                                    protected void onPreExecute() {
                                        mDialog = new ProgressDialog(activity);
                                        mDialog.setMessage(getResources().getString(R.string.clearing_cache));
                                        mDialog.setCancelable(true);
                                        mDialog.show();

                                    }
                                    @Override
                                    protected Boolean doInBackground(String... params) {
                                        DatabaseHelper db = new DatabaseHelper(activity);
                                        List<SiteItem> siteItems = db.getAllSiteItem();
                                        for (SiteItem it : siteItems) {
                                            it.setLoadedTime(0);
                                            db.UpdateSiteItem(it);
                                        }
                                        db.DeleteAllFeeds();
                                        return true;
                                    }
                                    private final ProgressDialog progressDialog = new ProgressDialog(activity);
                                    @Override
                                    protected void onPostExecute(Boolean result) {
                                        super.onPostExecute(result);
                                        Toast.makeText(activity,R.string.clear_data_success,Toast.LENGTH_SHORT).show();
                                        mDialog.dismiss();
                                    }
                                }
                                MyClearCacheTask myClearCacheTask =new MyClearCacheTask();
                                myClearCacheTask.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
                                 dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();

                return true;
            }
        });

        //clear_image
        final Preference clear_image = getPreferenceManager().findPreference("clear_image");
        clear_image.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override public boolean onPreferenceClick(Preference arg0) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle(R.string.clear_image);
                dialogBuilder.setMessage(R.string.clear_image_confirm)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Clears images only. Glide's disk cache is cleared inside
                                // doInBackground, since Glide requires a background thread for
                                // that call.
                                class MyClearCacheTask extends AsyncTask<String, Void, Boolean> {
                                    ProgressDialog mDialog;

                                    @Override
                                    protected void onPreExecute() {

                                        mDialog = new ProgressDialog(activity);
                                        mDialog.setMessage(getResources().getString(R.string.clearing_image));
                                        mDialog.setCancelable(true);
                                        mDialog.show();
                                    }

                                    @Override
                                    protected Boolean doInBackground(String... params) {
                                        try{
                                            Glide.get(getApplicationContext()).clearDiskCache();
                                        }
                                        catch(Exception e){
                                            // A failure is only logged, and true is still
                                            // returned, so the success toast appears either way.
                                            Log.e("Error",e.getMessage());
                                        }
                                        return true;
                                    }

                                    private final ProgressDialog progressDialog = new ProgressDialog(activity);
                                    @Override
                                    protected void onPostExecute(Boolean result) {
                                        super.onPostExecute(result);
                                        Toast.makeText(activity,R.string.clear_image_success,Toast.LENGTH_SHORT).show();
                                        mDialog.dismiss();
                                    }
                                }

                                MyClearCacheTask myClearCacheTask =new MyClearCacheTask();
                                myClearCacheTask.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
                                dialog.dismiss();
                                // Glide's memory cache must be cleared on the main thread, so this
                                // part is posted through runOnUiThread instead of running in the
                                // task.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            Glide.get(getApplicationContext()).clearMemory();
                                        }
                                        catch(Exception e){
                                            Log.e("Error",e.getMessage());
                                        }
                                    }
                                });
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();

                return true;
            }
        });



        Preference remove_ads = getPreferenceManager().findPreference("remove_ads");
        Preference ads = getPreferenceManager().findPreference("ads");

        // When ads are blocked, both entries are disabled and the billing screen cannot be opened.
        // The "ads" entry is null-checked because it may be absent from the XML.
        if (settings.getIsAdsBlocked()) {
            if (ads != null)
                ads.setEnabled(false);
            remove_ads.setEnabled(false);
        } else {
            remove_ads.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Only reachable while ads are not blocked; the click opens the in-app billing
                    // screen.
                    Intent intent = new Intent(activity, InAppBillingActivity.class);
                    Utils.CustomStartActivity(activity, intent);
                    return true;
                }
            });
        }

        Preference extra_browser = getPreferenceManager().findPreference("extra_browser");
        extra_browser.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                CheckBoxPreference extra_browser = (CheckBoxPreference) findPreference("extra_browser");
                // The box is checked here directly because, when unchecking, the method returns
                // false and the Preference does not update itself.
                extra_browser.setChecked((boolean)newValue);
                settings.setIsExtralWebBrowser((boolean)newValue);
                return (boolean)newValue;
            }});
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Climbs three parents from the preference list to reach the activity's root LinearLayout.
        // The cast relies on PreferenceActivity's view hierarchy having exactly that shape.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
        // Index 0 places the toolbar above the list. Its navigation icon closes the screen just as
        // Back does.
        root.addView(bar, 0); // insert at top
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setLocale(String lang) {
        // Choosing the language already in use does nothing. After a restart, currentLanguage
        // holds the code passed as the extra, so picking "fr" twice restarts only once.
        if (lang.equals(currentLanguage))
            return;

        Context context = LocaleHelper.setLocale(this, lang);
        myLocale = new Locale(lang);

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        // Pushes the new locale into the configuration of the resources returned by LocaleHelper,
        // so strings load in that language.
        res.updateConfiguration(conf, dm);
        // Reopen the settings screen with the new language
        Intent refresh = new Intent(this, UserSettingActivity.class);
        // With this same activity on top and the standard launch mode, CLEAR_TOP finishes this
        // instance and creates a fresh one, which then reads the new code from the extra.
        refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        refresh.putExtra(currentLang, lang);
        startActivity(refresh);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context through LocaleHelper so the screen opens in the stored language.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
