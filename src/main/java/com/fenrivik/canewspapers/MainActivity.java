/*
 * Builds the main screen: a toolbar, a two-page ViewPager tied to a tab strip, and an options menu
 * whose search view uses this activity's searchable configuration. The menu items open settings,
 * favorites or country selection, or switch to the compact layout. The activity and settings
 * fields are set once in onCreate and then read by the menu handlers.
 */
package com.fenrivik.canewspapers;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenrivik.canewspapers.Model.PagerSlidingTabStrip;
import com.fenrivik.canewspapers.util.LocaleHelper;
import com.fenrivik.canewspapers.util.Utils;

/**
 * The full layout: the newspapers list and the hot topics as the two pages of a tabbed pager.
 */
public class MainActivity extends AppCompatActivity {
    Activity activity;
    Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        // Kept as a field so the menu handlers can use it as the context for their intents.
        activity = this;
        settings = new Settings(activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                // Position 0 gets the newspapers title and every other index gets hot topics; with
                // a count of 2, that means only index 1.
                return getString(position == 0 ? R.string.tab_newspapers : R.string.tab_hot_topics);
            }

            @Override
            public int getCount() {
                // Fixed at two. getPageTitle and getItem both treat position 0 as newspapers and
                // any other index as hot topics, so adding a page means changing all three
                // methods.
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when the fragment manager holds no fragment
                // for that position yet.
                return position == 0 ? SiteListFragment.newInstance() : HotTopicFragment.newInstance();
            }
        });
        ((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The action_search item in main_menu must have a SearchView as its action view for this
        // cast to succeed.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Hands the view this activity's searchable configuration, so a submitted query is sent as
        // that configuration describes.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                // Every handled case returns true to mark the menu item as consumed.
                Utils.CustomStartActivity(activity, new Intent(activity, UserSettingActivity.class));
                return true;
            case R.id.nav_favorite:
                Utils.CustomStartActivity(activity, new Intent(activity, FavoriteArticlesActivity.class));
                return true;
            case R.id.nav_addmore:
                Utils.CustomStartActivity(activity, new Intent(activity, SelectCountryActivity.class));
                return true;
            case R.id.action_switch:
                // Save the compact-layout choice and finish, so Back does not return here.
                settings.setFullLayout(0);
                Utils.CustomStartActivity(activity, new Intent(activity, CompactSiteActivity.class));
                finish();
                return true;
        }
        // Items not handled here, such as the home item, get the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // This screen's resources come from the context that LocaleHelper.onAttach returns.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
