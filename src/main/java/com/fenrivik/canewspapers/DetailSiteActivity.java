/*
 * Reads the site id from the launching intent and loads that site's feed items and name from the
 * database. It then builds a pager with one DetailSitePageFragment per item, passing the item's id
 * and its index, and ties a PagerSlidingTabStrip to it so the tabs show the item names. The item
 * list is loaded once in onCreate and captured by the adapter, so titles, page count and pages all
 * index the same list.
 */
package com.fenrivik.canewspapers;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenrivik.canewspapers.Model.Constanst;
import com.fenrivik.canewspapers.Model.PagerSlidingTabStrip;
import com.fenrivik.canewspapers.Model.SiteItem;
import com.fenrivik.canewspapers.database.DatabaseHelper;
import com.fenrivik.canewspapers.util.LocaleHelper;

import java.util.List;

/**
 * One tab per visible feed of the site given by the SITE_ID extra.
 */
public class DetailSiteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        // Without the extra the id defaults to 0, and both lookups below use that value.
        int siteId = getIntent().getIntExtra(Constanst.SITE_ID_KEY, 0);
        // Final so the anonymous adapter can capture it; items added to the database later appear
        // only when the activity is created again.
        final List<SiteItem> siteItemList = databaseHelper.getSiteItemsBySiteID(siteId);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(databaseHelper.getSiteByID(siteId).GetSiteName());

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // FragmentPagerAdapter keeps the fragments it creates in the fragment manager, so getItem
        // runs only for a position that has no fragment yet.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                return siteItemList.get(position).getSiteItemName();
            }

            @Override
            public int getCount() {
                return siteItemList.size();
            }

            @Override
            public Fragment getItem(int position) {
                // The position is passed along as the page's index within this site.
                return DetailSitePageFragment.newInstance(siteItemList.get(position).getID(), position);
            }
        });
        ((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(pager);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes this screen, so Up returns to whichever activity started it.
        finish();
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // This screen's resources and strings come from the context that LocaleHelper.onAttach
        // returns.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
