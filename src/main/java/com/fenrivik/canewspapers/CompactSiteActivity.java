/*
 * Shows the user's stored site items as swipeable pages, with a tab strip above them and a side
 * drawer that lists the same items. Both the pager adapter and the drawer adapter are built from
 * siteItemList, so a page and a drawer row at the same position name the same item. A drawer tap
 * moves the pager, and a page change checks the matching drawer row. At creation a site list for
 * the selected country may be fetched in the background; CheckUpdate decrypts and parses it, and
 * if its version is newer it offers a dialog. From that dialog a background task applies
 * additions, item changes and deletions to the database, then rebuilds both adapters.
 */
package com.fenrivik.canewspapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenrivik.canewspapers.Model.AppRater;
import com.fenrivik.canewspapers.Model.Constanst;
import com.fenrivik.canewspapers.Model.NavDrawerItem;
import com.fenrivik.canewspapers.Model.PagerSlidingTabStrip;
import com.fenrivik.canewspapers.Model.Site;
import com.fenrivik.canewspapers.Model.SiteItem;
import com.fenrivik.canewspapers.Model.SitesSource;
import com.fenrivik.canewspapers.Model.Utitlites;
import com.fenrivik.canewspapers.database.DatabaseHelper;
import com.fenrivik.canewspapers.util.LocaleHelper;
import com.fenrivik.canewspapers.util.Utils;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.nikartm.support.ImageBadgeView;

public class CompactSiteActivity extends AppCompatActivity implements  NavigationView.OnNavigationItemSelectedListener{
    /**
     * Created in onCreate before any query runs; it is also read by NavDrawerListAdapter.getView
     * for every row and by the update task's background work.
     */
    DatabaseHelper databaseHelper ;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private ViewPageAdapter viewPageAdapter;
    private AlertDialog dialog;
    private NavDrawerListAdapter adapter;
    private ArrayList<NavDrawerItem> navDrawerItems;

    int siteItemID = 0;
    Activity activity;
    /**
     * Items shown as pages and drawer rows. NavDrawerListAdapter.getView indexes this field by
     * drawer position, so it must stay the same length and order as navDrawerItems; every rebuild
     * replaces both together.
     */
    List<SiteItem> siteItemList = new ArrayList<SiteItem>();
    /**
     * Shows the unread count for the notification site; set in onCreate and refreshed in onResume
     * after returning from NotificationActivity.
     */
    ImageBadgeView imageBadgeView;
    /**
     * Created in onCreate before the popup menu, the rating check and the update check read it.
     */
    Settings settings ;


    ImageView imgMenu;
    /**
     * Version read from the server list in CheckUpdate; after an applied update it is stored as
     * the local database version, and after "No thanks" as the version to ignore.
     */
    int databaseServerVersion = 1;

    /**
     * Sites built from the server list by getContentToUpdate. It is filled only while empty, so
     * later CheckUpdate calls and the update button in the same activity reuse the first list.
     */
    ArrayList<Site> siteListUpdate = new ArrayList<>();
    /**
     * Default local sites that the server list no longer contains; CheckUpdate adds them and the
     * update task deletes them before it handles siteListUpdate.
     */
    List<Site> siteDeleteLocal = new ArrayList<>();

    /**
     * All local sites as read in onCreate; CheckUpdate compares them with the server list by URL.
     */
    List<Site> siteArrayList  ;
    /**
     * Hidden while the drawer is open and shown again when it closes; it may be null, so both
     * drawer callbacks check it first.
     */
    LinearLayout adsLayout;


    /**
     * Sets up the screen in order: settings and database, then the lists the adapters need, then
     * toolbar actions, pager, tabs and drawer, and last the rating and update checks. The page
     * listener refers to mDrawerLayout, which is assigned further down; this works because its
     * callbacks only fire once pages scroll, after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sitecompact_pager);
        activity = this;
        settings = new Settings(activity);

        databaseHelper = new DatabaseHelper(this);

        // Loaded before ViewPageAdapter and the drawer rows are built, since both take their size
        // and order from this list.
        siteItemList = databaseHelper.GetAllSiteCompactItem();
        siteArrayList = databaseHelper.getAllSite();

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        imageBadgeView = (ImageBadgeView)findViewById(R.id.image_notification);

        // Counts unread feeds stored under the notification site ID; the badge opens
        // NotificationActivity when tapped.
        int notifynumber = databaseHelper.CountFeedDataUnRead(Constanst.NotificationSiteID);
        imageBadgeView.setBadgeValue(notifynumber);
        imageBadgeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, NotificationActivity.class);
                Utils.CustomStartActivity(activity, intent);
            }
        });
        final ImageView imgViewSetting = (ImageView)findViewById(R.id.ic_settings);
        imgViewSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap, anchored to the settings icon, with actions
                // that match onOptionsItemSelected.
                PopupMenu popupMenu = new PopupMenu(activity,imgViewSetting);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.site_compact_popup,popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_settings:
                                Intent intent;
                                intent = new Intent(activity, UserSettingActivity.class);
                                Utils.CustomStartActivity(activity,intent);
                                return true;
                            // Stores layout choice 1 and opens MainActivity; finish() removes this
                            // screen so Back does not return to the compact view.
                            case R.id.action_switch:

                                settings.setFullLayout(1);
                                intent = new Intent(activity,MainActivity.class);
                                Utils.CustomStartActivity(activity,intent);
                                finish();
                                return true;
                            // Shows a dialog built from a custom layout with a phone row and an
                            // email row; if building it throws, the error is logged and no dialog
                            // appears, but the item still counts as handled.
                            case R.id.nav_contact:
                                try {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setTitle(R.string.app_name);
                                    LayoutInflater inflater = getLayoutInflater();
                                    View alertLayout = inflater.inflate(R.layout.contact_custom_layout, null);
                                    builder.setView(alertLayout);

                                    LinearLayout layout_phone = (LinearLayout) alertLayout.findViewById(R.id.layout_phone);
                                    layout_phone.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_DIAL);
                                            // ACTION_DIAL only opens the dialer with the number
                                            // filled in; it does not place the call.
                                            intent.setData(Uri.parse("tel:" + activity.getString(R.string.support_phone)));
                                            Utils.CustomStartActivity(activity,intent);
                                        }
                                    });
                                    LinearLayout layout_email = (LinearLayout) alertLayout.findViewById(R.id.layout_email);
                                    layout_email.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                                                emailIntent.setData(Uri.parse("mailto:feedback@mail.example"));
                                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
                                                // getPackageInfo can throw NameNotFoundException,
                                                // which the catch below logs, so no chooser opens in
                                                // that case.
                                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name) + " "+ "Version: " + activity.getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " - " + activity.getResources().getString(R.string.feed_back));
                                                Utils.CustomStartActivity(activity,Intent.createChooser(emailIntent, activity.getResources().getString(R.string.feed_back)));
                                            }catch (Exception ex) {
                                                Log.e(Constanst.TAG_ERROR,ex.getMessage());
                                            }
                                        }
                                    });

                                    // No work is needed here: an AlertDialog button dismisses the
                                    // dialog on its own.
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                                    builder.show();
                                }catch (Exception ex) {
                                    Log.e(Constanst.TAG_ERROR,ex.getMessage());
                                }
                                return true;
                            // Shows name with version, plus contact lines, centred in a plain
                            // TextView; if the version lookup throws, the dialog still opens, only
                            // without that body.
                            case R.id.nav_about:
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle(R.string.about);
                                final TextView about = new TextView(activity);
                                try {
                                    // Positional arguments fill the three lines in order: app name
                                    // with version, email, phone.
                                    about.setText(String.format("\n - App: %1$s \n - Email: %2$s \n - Phone: %3$s \n",activity.getResources().getString(R.string.app_name) + " "+ activity.getPackageManager().getPackageInfo(getPackageName(), 0).versionName,"support@mail.example","+(00)555010000"));
                                    about.setGravity(Gravity.CENTER_HORIZONTAL  | Gravity.CENTER_VERTICAL);
                                    builder.setView(about);
                                }catch (Exception ex)
                                {
                                    Log.e(Constanst.TAG_ERROR,ex.getMessage());
                                }

                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                                builder.show();
                                return true;
                            case R.id.nav_rate:
                                String appPackageName = activity.getPackageName(); // getPackageName() from Context or Activity object
                                // The market scheme asks an installed store app to open this
                                // package's listing.
                                Intent intentReview = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                                Utils.CustomStartActivity(activity,intentReview);
                                return true;
                            case R.id.nav_favorite:
                                intent = new Intent(activity, FavoriteArticlesActivity.class);
                                Utils.CustomStartActivity(activity,intent);
                                return true;
                            case R.id.nav_share:

                                Intent intentShare = new Intent(Intent.ACTION_SEND);
                                intentShare.setType("text/plain");
                                intentShare.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                                // The shared text ends with a store listing URL built from this
                                // package name.
                                intentShare.putExtra(Intent.EXTRA_TEXT, "\n 2131886391\n"+ "\nhttps://play.google.com/store/apps/details?id="+activity.getPackageName());
                                Utils.CustomStartActivity(activity,Intent.createChooser(intentShare, "choose one"));

                                return true;
                            case R.id.nav_addmore:
                                intent = new Intent(activity, SelectCountryActivity.class);
                                Utils.CustomStartActivity(activity,intent);
                                return true;
                            // Returning false leaves unknown menu ids to any other handler.
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.show();
            }
        });

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        viewPageAdapter = new ViewPageAdapter(getSupportFragmentManager(),siteItemList);
        imgMenu = (ImageView) findViewById(R.id.ic_menu) ;
        pager.setAdapter(viewPageAdapter);
        // Converts 4dp to pixels for this screen; for example, at density 2.0 this gives 8.0, and
        // the int cast drops any fraction.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // Bound only after the pager has its adapter.
        tabs.setViewPager(pager);

        // Customize the tab strip colours.
        tabs.setIndicatorColor(getResources().getColor(R.color.grid_header)); // bottom indicator
        tabs.setDividerColor(getResources().getColor(R.color.feed_footer));
        tabs.setIndicatorHeight((int) getResources().getDimension(R.dimen.tabstrip_indicator_height));

        // Scrolling the pager closes an open left drawer, and a selected page checks the drawer
        // row at the same index; this only stays right because pages and rows are built from the
        // same siteItemList.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
                {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
            }
            @Override
            public void onPageSelected(int position) {
                mDrawerList.setItemChecked(position, true);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // One row per site item, in page order; each passes true for the counter, so getView
        // always fills in the count.
        navDrawerItems = new ArrayList<NavDrawerItem>();
        for(SiteItem item: siteItemList) {
            navDrawerItems.add(new NavDrawerItem(item.getSiteItemName(), 0, true, ""));
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

        adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
        mDrawerList.setAdapter(adapter);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Drawer position equals page position, since both lists come from siteItemList in
                // the same order.
                pager.setCurrentItem(position);
            }
        });

        mDrawerList.setDivider(getResources().getDrawable(R.drawable.background_tabs));
        // Opening turns the menu icon by 90 degrees, hides the ads layout and refreshes the rows
        // so the counters are read again; closing shows the ads layout and sets the icon back.
        // runOnUiThread runs its Runnable at once when it is called on the UI thread.
        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                imgMenu.setRotation(90);
                super.onDrawerOpened(drawerView);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adsLayout != null)
                        {
                            adsLayout.setVisibility(View.GONE);
                        }

                        // Makes the list call getView again, which queries the database afresh for
                        // each row's counter.
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            public void onDrawerClosed(View drawerView) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adsLayout != null)
                        {
                            adsLayout.setVisibility(View.VISIBLE);
                        }
                        imgMenu.setRotation(0);
                    }
                });
                super.onDrawerClosed(drawerView);
            }

            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        });
        // Matches the first page, which the pager shows when it starts.
        mDrawerList.setItemChecked(0, true);


        AppRater.WhatsNewChecking(activity);

        /**
         * show the rating prompt if it was not turned off and the app was launched more than twice
         */
        if (!settings.getRatingDontShow() && settings.getLaunchAppCount() > 2)
        {
            AppRater.app_launched(this);

        }

        // Runs after the pager and drawer exist, because an applied update rebuilds both.
        ExecuteCheckUpdateData();

        if (!settings.getIsAdsBlocked())
        {
            settings.getLaunchAppCount();
        }



    }
    /**
     * If the resources' language differs from the default locale, for example after a language
     * change elsewhere, the activity is finished and started again with transitions turned off, so
     * that attachBaseContext can apply the new locale. The badge is refreshed in every case.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!getResources().getConfiguration().locale.getLanguage().equals(Locale.getDefault().getLanguage()))
        {
            Intent intent = new Intent(activity,CompactSiteActivity.class);
            finish(); // finish this activity and call it again for applying new locale
            overridePendingTransition( 0, 0);
            startActivity(intent);
            overridePendingTransition( 0, 0);

        }

        int notifynumber = databaseHelper.CountFeedDataUnRead(Constanst.NotificationSiteID);
        imageBadgeView.setBadgeValue(notifynumber);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Prunes old rows each time the activity is destroyed, including the restart from onResume and
     * the switch to MainActivity.
     */
    @Override
    protected void onDestroy() {

        // Delete image feeds after 3 days
        databaseHelper.DeleteImageFeedsAfterDay(3);
        // Hot trends and hot topics use the same 7-day cutoff as notifications and general feeds;
        // only image feeds use 3 days.
        databaseHelper.DeleteHotTrendsFeedsAfterDay(7);
        databaseHelper.DeleteHotTopicsFeedsAfterDay(7);
        // Delete notify feed after 1 week
        databaseHelper.DeleteNotificationFeedsAfterDay(7);
        //Delete feed after 1 week
        databaseHelper.DeleteFeedsAfterDay(7);

        super.onDestroy();
    }

    /**
     * Connects the toolbar SearchView to this component's searchable configuration and turns on
     * its submit button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.site_compact_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting a query resets the int stored under PREFERENCE_FILE_KEY in this
                // activity's private preferences to 0.
                SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
                editor.putInt(Constanst.PREFERENCE_FILE_KEY, 0);
                // commit() writes at once, before the search starts; returning false then lets
                // SearchView carry out its default submit.
                editor.commit();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the same actions as the settings popup, except that About shows only name and
     * version and Contact goes straight to the email chooser; any other id falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (id) {
            case R.id.action_settings:
                Intent intent;
                intent = new Intent(activity, UserSettingActivity.class);
                Utils.CustomStartActivity(activity,intent);
                return true;
            // Stores layout choice 1 and finishes, so the user lands in MainActivity without this
            // screen left behind.
            case R.id.action_switch:

                settings.setFullLayout(1);
                intent = new Intent(activity,MainActivity.class);
                Utils.CustomStartActivity(activity,intent);
                finish();
                return true;

            case R.id.nav_about:
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.about);
                final TextView about = new TextView(activity);
                try {
                    about.setText(activity.getResources().getString(R.string.app_name) + " "+ activity.getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                    about.setGravity(Gravity.CENTER_HORIZONTAL  | Gravity.CENTER_VERTICAL);
                    builder.setView(about);
                }catch (Exception ex)
                {
                    Log.e(Constanst.TAG_ERROR,ex.getMessage());
                }

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.show();
                return true;
            // Any failure while building the email, such as the version lookup, is logged, and the
            // item is still reported as handled.
            case R.id.nav_contact:
                try {
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:support@mail.example"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name) + " "+ "Version: " + activity.getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " - " + activity.getResources().getString(R.string.feed_back));
                    Utils.CustomStartActivity(activity,Intent.createChooser(emailIntent, activity.getResources().getString(R.string.feed_back)));
                }catch (Exception ex) {
                    Log.e(Constanst.TAG_ERROR,ex.getMessage());
                }
                return true;
            case R.id.nav_rate:
                String appPackageName = activity.getPackageName(); // getPackageName() from Context or Activity object
                Utils.CustomStartActivity(activity,new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                return true;
            case R.id.nav_favorite:
                intent = new Intent(activity, FavoriteArticlesActivity.class);
                Utils.CustomStartActivity(activity,intent);
                return true;
            case R.id.nav_share:

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, "\n 2131886391\n"+ "\nhttps://play.google.com/store/apps/details?id="+activity.getPackageName());
                Utils.CustomStartActivity(activity,Intent.createChooser(shareIntent, "choose one"));

                return true;
            case R.id.nav_addmore:
                intent = new Intent(activity, SelectCountryActivity.class);
                Utils.CustomStartActivity(activity,intent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Every resource lookup in this activity uses the context that LocaleHelper.onAttach returns;
     * onResume restarts the activity when its language no longer matches the default.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Opens the left drawer if it is closed, otherwise closes it.
     */
    public void onIcMenuClick(View v)
    {
        if(!mDrawerLayout.isDrawerOpen(Gravity.LEFT))
            mDrawerLayout.openDrawer(Gravity.LEFT);
        else mDrawerLayout.closeDrawer(Gravity.LEFT);
    }
    /**
     * Supplies one page per site item in the list it was given. It keeps its own reference, so
     * replacing the outer siteItemList field does nothing until a new adapter is set, as the
     * update task does.
     */
    private class ViewPageAdapter extends FragmentPagerAdapter {
        private List<SiteItem> siteItemList;

        public ViewPageAdapter(FragmentManager fm , List<SiteItem> siteItemList) {
            super(fm);
            this.siteItemList = siteItemList;

        }
        @Override
        public CharSequence getPageTitle(final int position) {
            SiteItem item = siteItemList.get(position);
            return item.getSiteItemName();
        }

        @Override
        public int getCount() {
            return siteItemList.size();
        }

        @Override
        public Fragment getItem(final int position) {
            SiteItem item = siteItemList.get(position);
            return DetailSitePageFragment.newInstance(item.getID(),position);
        }

        // Pages are found by their site item's ID rather than their position, so a new adapter
        // on a changed site list does not reuse another site's page.
        @Override
        public long getItemId(int position) {
            return siteItemList.get(position).getID();
        }
    }
    /**
     * Drawer rows that show a title from navDrawerItems and a counter queried for the outer
     * siteItemList entry at the same position.
     */
    private class NavDrawerListAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<NavDrawerItem> navDrawerItems;

        public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems){
            this.context = context;
            this.navDrawerItems = navDrawerItems;
        }

        @Override
        public int getCount() {
            return navDrawerItems.size();
        }

        @Override
        public Object getItem(int position) {
            return navDrawerItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater)
                        context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.drawer_list_item, null);
            }

            TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
            TextView txtCount = (TextView) convertView.findViewById(R.id.counter);
            txtTitle.setText(navDrawerItems.get(position).getTitle());

            // Runs a database query for every row each time getView is called; it indexes the
            // outer siteItemList, which matches navDrawerItems because both are rebuilt together.
            String number = databaseHelper.getFeedStatusBySiteItem(siteItemList.get(position).getID());

            // All rows built in this class pass true here, so the counter text is always set.
            if (navDrawerItems.get(position).getCounterVisibility()) {
                txtCount.setText( number);
            } else {
                // hide the counter view
                txtCount.setVisibility(View.GONE);
            }

            return convertView;
        }

    }


    /**
     * Fetches the server site list only when checking for updates is turned on in settings and
     * Utitlites reports that enough time has passed since the stored check date. The date is
     * stamped before the request starts, so a failed or slow fetch still waits for the next
     * interval. The URL joins the base URL resource, a country-list path, the selected country
     * code and the database file name.
     */
    private void ExecuteCheckUpdateData()
    {

        if (settings.getCheckUpdate() )
        {
            if (Utitlites.CompareTwoDateTime_UpdateData_CheckAdmobKey(new Date(),String.valueOf(settings.getUpdateCheckDate())) )
            {
                settings.setUpdateCheckDate(Utitlites.ConvertDateToLong(new Date()));
                new BackgroundTaskAsyncCoroutine<String, Integer, String>() {
                    @Override
                    public String doInBackground(String... params) {
                        URL updateURL = null;
                        HttpURLConnection urlConnection = null;
                        String response = "";
                        try {

                            updateURL = new URL(params[0]);
                            urlConnection = (HttpURLConnection) updateURL.openConnection();
                            urlConnection.connect();
                            response = Utitlites.convertStreamToString(urlConnection.getInputStream());
                        } catch (Exception ex) {
                            Log.e(Constanst.TAG_ERROR, ex.getMessage());
                        } finally {
                            if (urlConnection != null)
                                urlConnection.disconnect();
                        }

                        return response;
                    }
                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();

                    }

                    @Override
                    public void onPostExecute(String s) {
                        super.onPostExecute(s);

                        // Passes on the body, or the empty string if the fetch failed.
                        CheckUpdate(s);
                    }
                }.execute(String.format("%1$s%2$s%3$s%4$s",getResources().getString(R.string.base_url),"Resources/CountryList/",settings.getCountryCodeSelected(),"/database.txt"));
            }
        }
    }

    /**
     * Decrypts the body, parses it with Gson into SitesSource, and shows an update dialog only
     * when the server version is newer than both the stored version and the ignored one. The
     * dialog lists what would be added, updated and deleted.
     */
    private void CheckUpdate(String json)
    {
        if(json != null)
        {
            if ( json != "")
            {
                String sourceString = Utitlites.DecryptionString(json);

                SitesSource sitesSource = new Gson().fromJson(sourceString, SitesSource.class);
                // Gson returns null when there is nothing to parse, for example when the decrypted
                // text is empty.
                if(sitesSource == null)return;

                databaseServerVersion = sitesSource.version;
                int currentDatabaseVersion = settings.getDatabaseVersion();

                int dontShowUpdateDataVersion = settings.getDatabaseVersionIgnoreKey();
                // Example: stored version 3, ignored version 4. A server version of 5 shows the
                // dialog; a server version of 4 does not, because 4 < 4 is false.
                if ( databaseServerVersion > currentDatabaseVersion && dontShowUpdateDataVersion < databaseServerVersion )
                {
                    if (siteListUpdate.size() == 0)
                    {
                        getContentToUpdate(sitesSource);
                    }

                    String MessageDelete = "";
                    String MessageAdd = "";
                    String MessageUpdate = "";
                    // A site counts as new only if modify is 0 and it is not stored, as updated if
                    // modify is 1 and it is stored, and as deleted if modify is 2 and it is
                    // stored; any other pairing is left out of the message.
                    for (Site site : siteListUpdate) {

                        if (site.getModify() == 0 && !databaseHelper.checkSiteExist(site)) {
                            MessageAdd += site.GetSiteName() + ",";
                        } else if (site.getModify() == 1 && databaseHelper.checkSiteExist(site)) {
                            MessageUpdate += site.GetSiteName() + ",";
                        } else if (site.getModify() == 2 && databaseHelper.checkSiteExist(site)) {
                            MessageDelete += site.GetSiteName() + ",";
                        }
                    }

                    // Default local sites missing from the server list get deleted
                    for (Site localsite : siteArrayList) {
                        // Matches by exact URL. Only sites with IsDefault 1 are queued for
                        // deletion, so sites added by the user stay.
                        if (!Contains(siteListUpdate, localsite.GetSiteURL()) && localsite.GetIsDefault() == 1) {
                            MessageDelete += localsite.GetSiteName() + ",";
                            siteDeleteLocal.add(localsite);
                        }
                    }

                    // Drops the trailing comma, for example "A,B," becomes "A,B".
                    if (MessageAdd.length() > 0) {
                        MessageAdd = MessageAdd.substring(0, MessageAdd.length() - 1);
                    }
                    if (MessageUpdate.length() > 0) {
                        MessageUpdate = MessageUpdate.substring(0, MessageUpdate.length() - 1);
                    }
                    if (MessageDelete.length() > 0) {
                        MessageDelete = MessageDelete.substring(0, MessageDelete.length() - 1);
                    }

                    // An empty group prints nothing after its label, for example "Update:" with no
                    // names.
                    String messages = String.format("\n - New: %1$s \n - Update: %2$s \n - Delete: %3$s \n", MessageAdd, MessageUpdate, MessageDelete);
                    LayoutInflater factory = LayoutInflater.from(activity);
                    final View updateDialogView = factory.inflate(R.layout.update_database, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setView(updateDialogView);

                    alertDialogBuilder.setTitle(R.string.update_now);
                    // The buttons belong to the inflated layout, not to the builder, so each click
                    // handler below dismisses the dialog itself.
                    final AlertDialog alertDialog = alertDialogBuilder.create();


                    TextView txtTitle = updateDialogView.findViewById(R.id.txtTitle);
                    txtTitle.setText(R.string.update_message);

                    Button btnUpdateNow = ((Button) updateDialogView.findViewById(R.id.btnUpdateNow));
                    // Stamps the check date again, makes sure siteListUpdate is filled, closes the
                    // dialog and applies the changes in the background.
                    btnUpdateNow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            settings.setUpdateCheckDate(Utitlites.ConvertDateToLong(new Date()));

                            if (siteListUpdate.size() == 0)
                            {
                                getContentToUpdate(sitesSource);
                            }

                            alertDialog.dismiss();

                            // Shows a progress dialog that cannot be cancelled while the database
                            // is being changed, then reloads the pages and drawer when done.
                            new BackgroundTaskAsyncCoroutine<Void, Integer, String>() {
                                private ProgressDialog progressDialog = new ProgressDialog(CompactSiteActivity.this.activity);
                                ProgressDialog mDialog;

                                @Override
                                public void onPreExecute() {
                                    mDialog = new ProgressDialog(CompactSiteActivity.this.activity);
                                    mDialog.setMessage(getResources().getString(R.string.updating_newspaper));
                                    mDialog.setCancelable(false);
                                    mDialog.show();

                                    super.onPreExecute();
                                }

                                @Override
                                public void onPostExecute(String result) {

                                    // A new ViewPageAdapter is needed because the old one keeps
                                    // the old list. The drawer list is rebuilt right after, from
                                    // the same list, so that positions still line up.
                                    siteItemList = databaseHelper.GetAllSiteCompactItem();
                                    viewPageAdapter = new ViewPageAdapter(getSupportFragmentManager(),siteItemList);
                                    pager.setAdapter(viewPageAdapter);
                                    tabs.setViewPager(pager);

                                    navDrawerItems = new ArrayList<NavDrawerItem>();
                                    for(SiteItem item: siteItemList) {
                                        navDrawerItems.add(new NavDrawerItem(item.getSiteItemName(), 0, true, ""));
                                    }

                                    adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
                                    mDrawerList.setAdapter(adapter);
                                    mDialog.dismiss();
                                    super.onPostExecute(result);
                                }

                                // An item counts as present only if both its URL and its name
                                // match; a renamed item therefore counts as missing, is deleted,
                                // and comes back from the server list.
                                private boolean checkSiteItemIsExist(SiteItem siteItem, ArrayList<SiteItem> siteItemDes)
                                {
                                    boolean isExist = false;
                                    for (SiteItem item:siteItemDes
                                        ) {
                                        if (item.getSiteItemURL().equals(siteItem.getSiteItemURL()) && item.getSiteItemName().equals(siteItem.getSiteItemName()))
                                        {
                                            isExist = true;
                                            break;
                                        }
                                    }

                                    return isExist;
                                }

                                @Override
                                public String doInBackground(Void...param) {

                                    // Removes stale default sites before the server entries are
                                    // handled.
                                    for (Site site : siteDeleteLocal) {
                                        // delete local site
                                        databaseHelper.DeleteSite(site);
                                    }
                                    for (Site site : siteListUpdate) {

                                        // For modify 1 and 2, the local site is looked up by URL;
                                        // a site not stored here comes back empty, with ID 0.
                                        Site siteDes = databaseHelper.getSiteByURL(site.GetSiteURL());
                                        // When the site is not stored, getSiteByURL returns an
                                        // empty site with ID 0, and that is what DeleteSite
                                        // receives.
                                        if (site.getModify() == 2) {
                                            // delete server if exist local
                                            databaseHelper.DeleteSite(siteDes);
                                        } else if (site.getModify() == 1) {
                                            // A site not stored here has nothing to update, and
                                            // its items must not be stored without a site.
                                            if (siteDes.getID() == 0) continue;
                                            // Local items that are not in the server list are
                                            // removed. Then every server item is inserted under
                                            // the local site's ID; InsertSiteItem skips the URLs
                                            // already stored.
                                            List<SiteItem> siteItemList = databaseHelper.getSiteItemsBySiteID(siteDes.getID());
                                            // Example: local items A and B, server items B and C.
                                            // A is deleted, then B and C are inserted, and the
                                            // insert skips B because its URL is already stored.
                                            for (SiteItem item : siteItemList
                                                    ) {
                                                if (!checkSiteItemIsExist(item, site.getSiteItemList())) {
                                                    databaseHelper.DeleteSiteItem(item);
                                                }
                                            }
                                            for (SiteItem item : site.getSiteItemList()
                                                    ) {
                                                item.setSiteID(siteDes.getID());
                                                databaseHelper.InsertSiteItem(item);
                                            }
                                            // do update site items
                                        } else if (!databaseHelper.checkSiteExist(site)) {

                                            site.SetSiteIconPath("http://www.google.com/s2/favicons?domain_url=" + site.GetSiteURL());
                                            site.SetPosition(databaseHelper.GetMaxSitePosition() + 1);
                                            Site siteReturn = databaseHelper.InsertSite(site);

                                            for (SiteItem item : siteReturn.getSiteItemList()
                                                    ) {
                                                // Items take the ID returned for the newly stored
                                                // site, replacing the ID set in getContentToUpdate
                                                // before the site had one.
                                                item.setSiteID(siteReturn.getID());
                                                databaseHelper.InsertSiteItem(item);
                                            }
                                        }
                                    }

                                    // Records the server version and turns off update checking, so
                                    // ExecuteCheckUpdateData does not fetch again until that
                                    // setting is turned back on.
                                    settings.setDatabaseVersion(databaseServerVersion);
                                    settings.setCheckUpdate(false);

                                    return null;
                                }


                            }.execute();
                        }
                    });
                    ((Button) updateDialogView.findViewById(R.id.btnRemindLate)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    ((Button) updateDialogView.findViewById(R.id.btnNoThanks)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ignoring this version keeps CheckUpdate silent until the server
                            // reports a higher one.
                            settings.setDatabaseVersionIgnoreKey(databaseServerVersion);
                            alertDialog.dismiss();
                        }
                    });

                    TextView desText = ((TextView) updateDialogView.findViewById(R.id.txtMoreDetail));
                    desText.setText(messages);

                    alertDialog.show();

                }

            }
        }
    }

    /**
     * Turns each server entry into a Site, with positions counting up from the current maximum;
     * for example, a maximum of 5 and three entries give 5, 6 and 7. An entry with isLeaf 0 gets
     * one item per feed, at positions 0 to n-1. Any other entry gets a single item made from its
     * own name and URL. All items are marked default, unsynced and visible.
     */
    private void getContentToUpdate(SitesSource sitesSource)
    {
        int Position = databaseHelper.GetMaxSitePosition();
        for (SitesSource.SiteSource siteSource: sitesSource.getSites()
        ) {
            Site newSite = new Site();
            newSite.SetSiteName(siteSource.getName());
            newSite.SetSiteURL(siteSource.getUrl());
            newSite.SetIsDefault(siteSource.is_default());
            newSite.setModify(siteSource.getModify());
            newSite.SetSiteIconPath(siteSource.getIcon());
            newSite.SetPosition(Position);
            newSite.setCountryCode(settings.getCountryCodeSelected());

            siteListUpdate.add(newSite);
            Position++;

            if (siteSource.isLeaf()==0)
            {
                SitesSource.SiteItemSource[] siteItemSourceArray = siteSource.getfeeds();

                ArrayList<SiteItem> siteItemArrayList = new ArrayList<>();
                int siteItemPosition =0;
                for (SitesSource.SiteItemSource siteItemSource : siteItemSourceArray
                ) {
                    SiteItem siteItem = new SiteItem();
                    // The site is not stored yet, so this ID is replaced with the stored site's ID
                    // when the update task inserts the items.
                    siteItem.setSiteID(newSite.getID());
                    siteItem.setSiteItemName(siteItemSource.getName());
                    siteItem.setSiteItemURL(siteItemSource.getUrl());
                    siteItem.setSiteItemNameBackup(siteItemSource.getName());
                    siteItem.setSiteItemURLBackup(siteItemSource.getUrl());
                    siteItem.setIsFavorite(siteItemSource.isDirect());
                    siteItem.setIsSync(0);
                    siteItem.setPosition(siteItemPosition);
                    siteItem.setIsDefault(1);

                    siteItem.setEncoding(siteItemSource.getEncoding());
                    siteItem.setIsHide(0);

                    siteItemArrayList.add(siteItem);

                    siteItemPosition++;
                }
                newSite.setSiteItemList(siteItemArrayList);
            }
            else
            {
                ArrayList<SiteItem> siteItemArrayList = new ArrayList<>();
                SiteItem siteItem = new SiteItem();
                siteItem.setSiteID(newSite.getID());
                siteItem.setSiteItemName(siteSource.getName());
                siteItem.setSiteItemURL(siteSource.getUrl());
                siteItem.setSiteItemNameBackup(siteSource.getName());
                siteItem.setSiteItemURLBackup(siteSource.getUrl());
                siteItem.setIsFavorite(siteSource.isDirect());
                siteItem.setIsSync(0);
                siteItem.setPosition(0);
                siteItem.setIsDefault(1);
                siteItem.setIsHide(0);
                siteItem.setEncoding(siteSource.getEncoding());

                siteItemArrayList.add(siteItem);

                newSite.setSiteItemList(siteItemArrayList);
            }



        }


    }

    /**
     * Scans the list for an exact URL match; an empty list gives false.
     */
    boolean Contains(List<Site> siteList, String URL)
    {
        boolean isExist = false;
        for (Site site:siteList
        ) {
            if (site.GetSiteURL().equals(URL))
            {
                isExist = true;
                break;
            }
        }

        return isExist;
    }

    /**
     * Fetches the given URL on a background thread with AsyncTask and hands the body, or an empty
     * string after a logged failure, to CheckUpdate.
     */
    private class CheckUpdateDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(String... params) {
            URL updateURL = null;
            HttpURLConnection urlConnection = null;
            String response = "";
            try {

                updateURL = new URL(params[0]);
                urlConnection = (HttpURLConnection) updateURL.openConnection();
                urlConnection.connect();
                response = Utitlites.convertStreamToString(urlConnection.getInputStream());
            } catch (Exception ex) {
                Log.e(Constanst.TAG_ERROR, ex.getMessage());
            }

            return response;
        }

        @Override
        protected void onPostExecute(String s) {

            CheckUpdate(s);
        }
    }

    /**
     * Applies the queued deletions and server changes to the database in the same order as the
     * inline update task: stale default sites first, then modify 2, modify 1 and new sites. It
     * then stores the server version, turns off update checking and rebuilds the pager and drawer.
     */
    private class UpdateDataTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog = new ProgressDialog(activity);
        ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {

            mDialog = new ProgressDialog(activity);
            mDialog.setMessage(getResources().getString(R.string.updating_newspaper));
            mDialog.setCancelable(false);
            mDialog.show();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {

            // Reloads the items and replaces both adapters together, so that drawer and page
            // positions still match.
            siteItemList = databaseHelper.GetAllSiteCompactItem();
            viewPageAdapter = new ViewPageAdapter(getSupportFragmentManager(),siteItemList);
            pager.setAdapter(viewPageAdapter);
            tabs.setViewPager(pager);

            navDrawerItems = new ArrayList<NavDrawerItem>();
            for(SiteItem item: siteItemList) {
                navDrawerItems.add(new NavDrawerItem(item.getSiteItemName(), 0, true, ""));
            }

            adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
            mDrawerList.setAdapter(adapter);
            mDialog.dismiss();
            super.onPostExecute(result);
        }

        /**
         * Compares both URL and name, so an item counts as present only if both are unchanged.
         */
        private boolean checkSiteItemIsExist(SiteItem siteItem, ArrayList<SiteItem> siteItemDes)
        {
            boolean isExist = false;
            for (SiteItem item:siteItemDes
                 ) {
                if (item.getSiteItemURL().equals(siteItem.getSiteItemURL()) && item.getSiteItemName().equals(siteItem.getSiteItemName()))
                {
                    isExist = true;
                    break;
                }
            }

            return isExist;
        }

        @Override
        protected String doInBackground(String... params) {

            for (Site site: siteDeleteLocal
            ) {
                // delete local site
                databaseHelper.DeleteSite(site);
            }
            for (Site site: siteListUpdate
                    ) {
                Site siteDes = databaseHelper.getSiteByURL(site.GetSiteURL());
                if (site.getModify() == 2)
                {
                    // delete server if exist local
                    databaseHelper.DeleteSite(siteDes);
                }
                else if(site.getModify() == 1) {
                    // Item sync works as in the inline task: local items missing from the server
                    // list are deleted, then every server item is inserted under the local site's
                    // ID.
                    List<SiteItem> siteItemList  = databaseHelper.getSiteItemsBySiteID(siteDes.getID());
                    for (SiteItem item :siteItemList
                         ) {
                        if(!checkSiteItemIsExist(item,site.getSiteItemList()))
                        {
                            databaseHelper.DeleteSiteItem(item);
                        }
                    }
                    for (SiteItem item:site.getSiteItemList()
                            ) {
                        item.setSiteID(siteDes.getID());
                        databaseHelper.InsertSiteItem(item);
                    }
                    // do update site items
                }
                else if (!databaseHelper.checkSiteExist(site))
                {

                    // The new site gets an icon URL built from its own URL and is placed one past
                    // the current maximum position.
                    site.SetSiteIconPath("http://www.google.com/s2/favicons?domain_url="+site.GetSiteURL());
                    site.SetPosition(databaseHelper.GetMaxSitePosition() + 1);
                    Site siteReturn = databaseHelper.InsertSite(site);

                    for (SiteItem item: siteReturn.getSiteItemList()
                    ) {
                        item.setSiteID(siteReturn.getID());
                        databaseHelper.InsertSiteItem(item);
                    }
                }
            }

            settings.setDatabaseVersion(databaseServerVersion);
            settings.setCheckUpdate(false);

            return null;
        }


    }

}
