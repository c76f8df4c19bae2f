/*
 * Lists the feed rows that push messages stored under site item ID 7777777, and lets the user open
 * them, mark them read or delete them. When launched from a notification tap, the intent carries
 * the url in "pushNotification". onCreate then marks the matching row read and opens
 * ArticleDetailActivity before building the list. The list is reloaded from the database in onResume
 * and after each menu action. Each reload replaces arrayList and the adapter together, so click
 * positions index the list being shown. Back and Up start a main screen explicitly, because this
 * activity may be the root of its task.
 */
package com.fenrivik.canewspapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.fenrivik.canewspapers.Model.Constanst;
import com.fenrivik.canewspapers.Model.FeedAdapter;
import com.fenrivik.canewspapers.Model.FeedData;
import com.fenrivik.canewspapers.database.DatabaseHelper;
import com.fenrivik.canewspapers.util.LocaleHelper;
import com.fenrivik.canewspapers.util.Utils;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;

public class NotificationActivity extends AppCompatActivity {
    LinearLayout adsLayout;

    ListView listView;
    Settings settings;
    Activity activity;
    DatabaseHelper databaseHelper;
    /**
     * Shared by the click listener and every reload. It must stay the same list the current
     * adapter was built from, or a click position would pick the wrong row.
     */
    ArrayList<FeedData> arrayList = new ArrayList<FeedData>();
    private FeedAdapter listAdapter;
    TextView textViewEmpty;


    public static InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup ends onCreate early without closing the activity.
        try {
            activity = this;
            settings = new Settings(activity);


            setContentView(R.layout.activity_notification);

            adsLayout = findViewById(R.id.adsLayout);


            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.default_notification_channel_name));

            listView =
                    findViewById(R.id.listFeedNotification);

            databaseHelper = new DatabaseHelper(this);
            textViewEmpty = (TextView) findViewById(R.id.txtError);

            Intent intent = getIntent();
            // Only a notification tap supplies this extra. Ordinary launches go straight to
            // building the list.
            if (intent.hasExtra(Constanst.PUSH_NOTIFICATION)) {

                // Night mode follows the stored setting: 2 forces light, 1 forces dark, and any
                // other value follows battery saver.
                if (settings.getDarkTheme() == 2) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else if (settings.getDarkTheme() == 1) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
                }


                String pushNotification = intent.getStringExtra(Constanst.PUSH_NOTIFICATION);
                String FeedTitle = intent.getStringExtra(Constanst.FEED_TITLE_KEY);

                // Removing the extra from this activity's intent means later getIntent() checks in
                // this instance no longer see a notification launch.
                intent.removeExtra(Constanst.PUSH_NOTIFICATION);
                // The row is looked up by the fixed site item ID and the url, the same pair
                // MyFirebaseMessagingService used to insert it. It is saved as read before the web
                // view opens.
                FeedData feedData = databaseHelper.getFeedDatabySiteItemIDAndUrl(Constanst.NotificationSiteID, pushNotification);
                feedData.setIsRead(1);
                databaseHelper.UpdateFeedData(feedData);


                Intent intentWeb = new Intent(activity, ArticleDetailActivity.class);
                intentWeb.putExtra(Constanst.FEED_URL_KEY, feedData.getLink());
                intentWeb.putExtra("SITE_ITEM_ID_KEY", feedData.getSiteItemID());
                intentWeb.putExtra(Constanst.FEED_TITLE_KEY, feedData.getTitle());
                Utils.CustomStartActivity(activity, intentWeb);

            }

            // Runs for both launch paths. onResume rebuilds the same list right afterwards, so the
            // first display is loaded twice.
            arrayList = databaseHelper.getFeedDatabySiteItemID(Constanst.NotificationSiteID);
            listAdapter = new FeedAdapter(activity, R.layout.feed_list_rows, arrayList, databaseHelper, 90);
            listView.setAdapter(listAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // The position indexes arrayList. This holds because every reload assigns the
                    // new list and a new adapter built from it in the same step.
                    FeedData feedDataSelected = arrayList.get(position);
                    feedDataSelected.setIsRead(1);
                    databaseHelper.UpdateFeedData(feedDataSelected);

                    Intent intent = new Intent(activity, ArticleDetailActivity.class);
                    intent.putExtra(Constanst.FEED_URL_KEY, feedDataSelected.getLink());
                    intent.putExtra("SITE_ITEM_ID_KEY", feedDataSelected.getSiteItemID());
                    intent.putExtra(Constanst.FEED_TITLE_KEY, feedDataSelected.getTitle());
                    Utils.CustomStartActivity(activity, intent);

                }

            });

            // Visibility of the empty-list message is decided here from the list loaded in
            // onCreate, and again after each reload that can change the number of rows.
            if (arrayList.size() == 0) {
                textViewEmpty.setVisibility(View.VISIBLE);
            } else {
                textViewEmpty.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up read flags that changed while another screen was on
        // top, such as the web view opened above.
        arrayList = databaseHelper.getFeedDatabySiteItemID(Constanst.NotificationSiteID);

        listAdapter = new FeedAdapter(activity, R.layout.feed_list_rows, arrayList, databaseHelper, 90);

        listView.setAdapter(listAdapter);
        textViewEmpty.setVisibility(arrayList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();


        switch (id) {
            case android.R.id.home:

                // Both branches start MainActivity first. A task-root instance is then only
                // finished; otherwise finishAndRemoveTask closes this activity together with its
                // task.
                if (isTaskRoot()) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    Utils.CustomStartActivity(activity, intent);
                    finish();
                } else {
                    Intent intent = new Intent(activity, MainActivity.class);
                    Utils.CustomStartActivity(activity, intent);
                    finishAndRemoveTask();

                }
                return true;
            case R.id.readAll: {

                // Marks every notification row read, then reloads so the adapter shows the new
                // flags.
                databaseHelper.MarkAllNotifyToRead();
                arrayList = databaseHelper.getFeedDatabySiteItemID(Constanst.NotificationSiteID);
                listAdapter = new FeedAdapter(activity, R.layout.feed_list_rows, arrayList, databaseHelper, 90);
                listView.setAdapter(listAdapter);
                return true;
            }

            case R.id.delete_all: {
                // Deletion happens only after the user confirms. The positive handler clears the
                // rows, reloads list and adapter together, dismisses the dialog and reports with a
                // toast.
                new android.app.AlertDialog.Builder(activity).setTitle(R.string.delete)
                        .setMessage(getResources().getString(R.string.delete_all_confirm))

                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                databaseHelper.DeleteAllNotification();
                                arrayList = databaseHelper.getFeedDatabySiteItemID(Constanst.NotificationSiteID);
                                listAdapter = new FeedAdapter(activity, R.layout.feed_list_rows, arrayList, databaseHelper, 90);
                                listView.setAdapter(listAdapter);
                                textViewEmpty.setVisibility(arrayList.size() == 0 ? View.VISIBLE : View.GONE);
                                dialog.dismiss();
                                Toast.makeText(activity, getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                return true;
            }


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

        // Back picks its destination from the layout setting: 0 opens CompactSiteActivity, and any
        // other value opens MainActivity. As with Up, a task-root instance is only finished;
        // otherwise its task is removed as well.
        if (isTaskRoot()) {
            Intent intentFromNotification = getIntent();

            Intent intent;
            if (settings.getFullLayout() == 0) {
                intent = new Intent(this, CompactSiteActivity.class);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            Utils.CustomStartActivity(activity, intent);
            finish();
        } else {

            Intent intent;
            Intent intentFromNotification = getIntent();

            if (settings.getFullLayout() == 0) {
                intent = new Intent(this, CompactSiteActivity.class);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            Utils.CustomStartActivity(activity, intent);
            finishAndRemoveTask();


        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.notification_menu, menu);
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Apply the selected app language
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
