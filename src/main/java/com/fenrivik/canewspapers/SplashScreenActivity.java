/*
 * Shows a splash screen with one randomly picked stored feed title while it fetches a key from the
 * server, then opens the layout the user chose. onCreate reads the feeds and the site name through
 * DatabaseHelper, sizes the text from Settings, and starts a background task on the key URL. That
 * task stores the response through Settings. Its onPostExecute then starts CompactSiteActivity or
 * MainActivity and finishes the splash.
 */
package com.fenrivik.canewspapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrivik.canewspapers.Model.Constanst;
import com.fenrivik.canewspapers.Model.FeedData;
import com.fenrivik.canewspapers.Model.Utitlites;
import com.fenrivik.canewspapers.database.DatabaseHelper;
import com.fenrivik.canewspapers.util.LocaleHelper;
import com.fenrivik.canewspapers.util.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;

public class SplashScreenActivity extends AppCompatActivity {

    Activity activity;
    DatabaseHelper databaseHelper;
    Settings settings;
    /**
     * Static, so one value is shared by every instance of this screen.
     */
    static boolean startFromFinestWebView = false;
    String earned, now_playing;
    long loadTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        try {

            activity = this;
            databaseHelper = new DatabaseHelper(activity);
            settings = new Settings(activity);

            List<FeedData> feedDataList = databaseHelper.getFeedForSplashScreen();
            // Math.max keeps the bound at least 1, because Random.nextInt needs a positive bound.
            // With 5 feeds, for example, the index falls in 0..4.
            FeedData randomData = feedDataList.get(new Random().nextInt(Math.max(feedDataList.size(), 1)));

            String siteName = databaseHelper.getSiteByID(randomData.getSiteID()).GetSiteName();
            // A site with no name still gets a bracketed label, so the text reads like "[Hot
            // Trend] Some headline".
            if (siteName == null)
                siteName = "Hot Trend";
            String section = "[" + siteName + "] ";
            String feedText = randomData.getTitle();

            String text = section + feedText;
            TextView txtInstructionText = (TextView) findViewById(R.id.txtInstructionText);
            txtInstructionText.setText(text);
            // set a larger text size than the user setting
            txtInstructionText.setTextSize(settings.getTextSize() + 5);

            loadTime = settings.getAdMobCheckDate();

            final LinearLayout instructionLayout = (LinearLayout) findViewById(R.id.instructionLayout);
            // The splash screen leaves only from onPostExecute, after the key request (and, when it
            // succeeds, a one second pause), so the next screen waits on this network call.
            BackgroundTaskAsyncCoroutine<String, Integer, String> backTask = new BackgroundTaskAsyncCoroutine<String, Integer, String>() {
                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                public void onPostExecute(String result) {
                    super.onPostExecute(result);

                    // This is the same choice StartupActivity makes: a stored value of 0 opens
                    // CompactSiteActivity, and any other value opens MainActivity.
                    Class activityClass = settings.getFullLayout() == 0 ? CompactSiteActivity.class : MainActivity.class;
                    Intent it = new Intent(SplashScreenActivity.this, activityClass);
                    Utils.CustomStartActivity(activity, it);
                    // Both branches call finish(); the static flag decides only whether the log
                    // line is written.
                    if (!startFromFinestWebView) {
                        Log.i("AAA", "startFromFinestWebView ==finish()==onPostExecute");
                        finish();
                        return;
                    } else {
                        finish();
                    }
                }

                @Override
                public String doInBackground(String... urlSite) {
                    // Starts empty. If the connection or read throws, this empty value is
                    // returned, and Settings is not updated because the setter is skipped.
                    String request_string = "";
                    InputStream instream = null;
                    HttpURLConnection urlConnection = null;
                    try {
                        URL url = new URL(urlSite[0]);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.connect();
                        //Converting stream  to string type
                        instream = urlConnection.getInputStream();
                        request_string = Utitlites.convertStreamToString(instream);
                        // The stream is closed here only on success. The finally block disconnects
                        // the connection on both the success and the failure path.
                        instream.close();
                        // The whole response body, as a string, is stored as the interstitial unit
                        // key.
                        settings.setInterestial_admob_unit_idKey(request_string);

                        // The pause is reached only after a successful store, because an exception
                        // jumps past it to the catch.
                        Thread.sleep(1000);
                        Log.i("AAA", "Thread.sleep(1000);");

                    } catch (Exception e) {
                        Log.e(Constanst.TAG_ERROR, e.getMessage());
                    }
                    finally {
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    }

                    return request_string;
                }
            };

            // The path is appended to the base_url resource with no separator added, so any slash
            // between them has to come from base_url itself.
            String adMobKeyUrl = String.format("%1$s%2$s", getResources().getString(R.string.base_url), "api/AdmobKey");
            // The URL reaches doInBackground as urlSite[0].
            backTask.execute(adMobKeyUrl);

        } catch (Exception e) {
            // An exception thrown before execute() is called is only logged, so the key request is
            // never made.
            Log.e(Constanst.TAG_ERROR, e.getMessage());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the context through LocaleHelper so this screen's resources use the app's chosen
        // language.
        super.attachBaseContext(LocaleHelper.onAttach(context));
    }
}
