/*
 * Shows the notification topics offered for the selected country code, after first requesting the
 * notification permission where the platform needs it. Topics come from the local database when
 * cached. Otherwise they are fetched from the server through Retrofit, shown, and inserted into
 * the database so later visits skip the network. The screen is left through the Done button, a
 * permission denial, Up or Back. Whether it then goes to MainActivity, StartupActivity or simply
 * ends depends on the path taken and on the "SelectNewsPaper" extra. This activity itself only
 * unsubscribes from the "news" topic, after a server response.
 */
package com.fenrivik.canewspapers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.fenrivik.canewspapers.Model.Constanst;
import com.fenrivik.canewspapers.Model.FCMTopic;
import com.fenrivik.canewspapers.Model.TopicAdapter;
import com.fenrivik.canewspapers.database.DatabaseHelper;
import com.fenrivik.canewspapers.network.APIService;
import com.fenrivik.canewspapers.network.NetworkClient;
import com.fenrivik.canewspapers.util.LocaleHelper;
import com.fenrivik.canewspapers.util.Utils;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationTopicActivity extends AppCompatActivity {

    Activity activity;
    Settings settings;
    ListView listView;
    Button btDone;
    DatabaseHelper databaseHelper;
    APIService apiService;

    List<FCMTopic> arrayList = new ArrayList<>();
    private TopicAdapter listAdapter;

    ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;


        settings = new Settings(activity);
        // The Retrofit service is built once per activity and is only called when the topic cache
        // for the country is empty.
        apiService = NetworkClient.getRetrofit(this.activity).create(APIService.class);
        setContentView(R.layout.activity_notification_topic);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.notification));
        listView = findViewById(R.id.listTopicNotification);
        databaseHelper = new DatabaseHelper(this);
        Intent intent = getIntent();
        progressBar =
                findViewById(R.id.progressBar);
        btDone = (Button) findViewById(R.id.btDone);
        btDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the launching intent has the "SelectNewsPaper" extra, Done starts
                // MainActivity in a fresh task. CLEAR_TASK wipes whatever the task held before,
                // and then this activity's own task is removed. Without the extra, Done only
                // closes this screen and its task.
                if (getIntent().hasExtra("SelectNewsPaper")) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    Utils.CustomStartActivity(activity, intent);
                    finishAndRemoveTask();
                } else {
                    finishAndRemoveTask();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {


            }

        });
        // Below Android 13 notifications need no runtime permission, so topics load at once. On 13
        // and later they load only once the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ needs the runtime notification permission.
            askNotificationPermission();
        } else {
            showTopicNotification();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();


        switch (id) {
            case android.R.id.home:

                backtoMain();
                return true;


            // Opens the system notification settings for this app. The "app_package" and "app_uid"
            // extras are the ones read before Android 8, and android.provider.extra.APP_PACKAGE is
            // read from Android 8 on, so one intent covers both.
            case R.id.device_setting:

                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
                intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                startActivity(intent);
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {


        backtoMain();

    }

    /**
     * Up and Back both go to StartupActivity rather than the previous screen, and this activity is
     * finished.
     */
    private void backtoMain() {
        Intent intent = new Intent(activity, StartupActivity.class);
        Utils.CustomStartActivity(activity, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.device_notification_settings, menu);
        return true;
    }


    /**
     * Registered in a field initializer so registration happens during construction.
     * registerForActivityResult requires registration before the activity is started.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // A grant leads to the topic list. A denial exits exactly as the Done button does,
                // so a denied user does not stay on an empty topic screen.
                if (isGranted) {
                    try {
                       showTopicNotification();
                    } catch (Exception ex) {
                        Log.e(Constanst.TAG_ERROR, ex.getMessage());
                        Toast.makeText(activity, ex.getMessage(),Toast.LENGTH_LONG).show();
                    }

                } else {

                    if (getIntent().hasExtra("SelectNewsPaper")) {
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Utils.CustomStartActivity(activity, intent);
                        finishAndRemoveTask();
                    } else {
                        finishAndRemoveTask();
                    }

                }

            });

    /**
     * An already granted permission shows topics at once. Otherwise the system dialog is launched
     * and its answer arrives in requestPermissionLauncher. Both remaining branches launch the same
     * request, so no separate rationale screen is shown.
     */
    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                showTopicNotification();
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {

                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);

            } else {
                // Directly ask for the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    private void showTopicNotification() {
        // Cached topics are keyed by the selected country code. An empty result is the signal to
        // fetch them from the server.
        arrayList = databaseHelper.getFCMTopicByCountryCode(settings.getCountryCodeSelected());

        if (arrayList.size() == 0) {
            // While the request is pending, the progress bar is shown and Done is hidden, so the
            // screen cannot be left through Done mid-load. Both callbacks restore them.
            progressBar.setVisibility(View.VISIBLE);
            btDone.setVisibility(View.INVISIBLE);
            Call<List<FCMTopic>> call = apiService.getFCMTopicByCountry(settings.getCountryCodeSelected());
            // enqueue runs the request off the main thread. On Android, Retrofit delivers these
            // callbacks on the main thread, so views are updated directly inside them.
            call.enqueue(new Callback<List<FCMTopic>>() {
                @Override
                public void onResponse(Call<List<FCMTopic>> call, Response<List<FCMTopic>> response) {

                    if (response.isSuccessful()) {
                        // Each topic is inserted after display, so the next call of this method
                        // finds them locally and skips the network. An empty server list caches
                        // nothing, so the next visit fetches again.
                        arrayList = response.body();
                        listAdapter = new TopicAdapter(arrayList, activity);
                        listView.setAdapter(listAdapter);
                        for (FCMTopic fcmTopic : arrayList) {
                            databaseHelper.InsertFCMTopic(fcmTopic);
                        }
                    } else {
                        Toast.makeText(activity, R.string.error_mess, Toast.LENGTH_LONG).show();
                    }
                    progressBar.setVisibility(View.GONE);
                    btDone.setVisibility(View.VISIBLE);
                    // Runs after any HTTP response, successful or not, but not after a network
                    // failure, which goes to onFailure instead.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(Constanst.SUBSCRIBE_TOPIC_KEY)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void result) {

                                    Log.d("FirebaseMessaging","news: UnSubscribed");
                                }
                            });
                }

                @Override
                public void onFailure(Call<List<FCMTopic>> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    btDone.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, R.string.error_mess, Toast.LENGTH_LONG).show();
                }
            });


        } else {
            // load details from database
            listAdapter = new TopicAdapter(arrayList, activity);
            listView.setAdapter(listAdapter);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Apply the selected app language
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
