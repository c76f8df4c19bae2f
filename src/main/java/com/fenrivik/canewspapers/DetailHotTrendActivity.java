/*
 * Hosts a pager of hot-trend pages, one DetailHotTrendFragment per trend stored in the database,
 * opened at the trend named in the launching intent. A tab strip and a left drawer list the same
 * trends in the same order, so their indices match. Picking a drawer row moves the pager,
 * selecting a page checks its row, and scrolling closes an open drawer. The ad bar is hidden when
 * ads are blocked or the app has launched three times or fewer, and the base context goes through
 * LocaleHelper.
 */
package com.fenrivik.canewspapers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenrivik.canewspapers.Model.Constanst;
import com.fenrivik.canewspapers.Model.NavDrawerItem;
import com.fenrivik.canewspapers.Model.PagerSlidingTabStrip;
import com.fenrivik.canewspapers.Model.SiteItem;
import com.fenrivik.canewspapers.database.DatabaseHelper;
import com.fenrivik.canewspapers.util.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

public class DetailHotTrendActivity extends AppCompatActivity {
    String trendName;
    Activity activity;
    Settings settings;
    DatabaseHelper databaseHelper;
    private NavDrawerListHotTrendAdapter adapter;

    /**
     * Loaded once in onCreate; its order fixes the page, tab and drawer-row indices.
     */
    List<SiteItem> hotTrends = new ArrayList<>();

    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private ViewPageHotTrend viewPageHotTrendViewPage;
    LinearLayout adsLayout;

    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    private ArrayList<NavDrawerItem> navDrawerItems;

    ImageView imgMenu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new Settings(this);
        databaseHelper = new DatabaseHelper(getApplicationContext());

        // trendName must be present in the intent, or the equals call below throws.
        trendName = getIntent().getStringExtra(Constanst.HOT_TREND_KEY);

        // Loaded before the layout so that the start index and both adapters use the same list.
        hotTrends = databaseHelper.getAllSiteItemByHotTrend();

        setContentView(R.layout.activity_detail_hottopic_page);
        adsLayout = (LinearLayout)findViewById(R.id.adsLayout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Trends");

        int position = 0;
        // Picks the first trend whose name is trendName; falls back to the first tab.
        for(int index = 0; index < hotTrends.size(); index++) {
            String item = hotTrends.get(index).getSiteItemName();
            if (trendName.equals(item)) {
                position = index;
                break;
            }
        }

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        viewPageHotTrendViewPage = new ViewPageHotTrend(getSupportFragmentManager(), hotTrends);
        imgMenu = (ImageView) findViewById(R.id.ic_menu);

        pager.setAdapter(viewPageHotTrendViewPage);
        // The page is chosen before the tabs are bound, so the strip starts on the same page.
        pager.setCurrentItem(position, true);
        // 4 dp converted to pixels for the current screen: at a density of 2.0 this gives 8 px
        // between pages.
        final int pageMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(getResources().getColor(R.color.grid_header));
        tabs.setDividerColor(getResources().getColor(R.color.grid_header));
        tabs.setIndicatorHeight((int) getResources().getDimension(R.dimen.tabstrip_indicator_height));

        // The listener reads mDrawerLayout and mDrawerList, which are assigned further down in
        // onCreate, so no page event may reach it before those lines run.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any page scroll closes an open drawer.
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the checked drawer row equal to the page index.
                mDrawerList.setItemChecked(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // One drawer row per trend, in list order, so a row's index is its page index.
        navDrawerItems = new ArrayList<NavDrawerItem>();
        for(SiteItem item : hotTrends) {
            navDrawerItems.add(new NavDrawerItem(item.getSiteItemName(), 0, true, ""));
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
        adapter = new NavDrawerListHotTrendAdapter(getApplicationContext(),
                navDrawerItems);
        mDrawerList.setAdapter(adapter);

        // A row tap moves the pager to the page with the same index; the page listener then checks
        // that row.
        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
                                    long id) {
                pager.setCurrentItem(itemPosition);
            }
        });

        mDrawerList.setDivider(getResources().getDrawable(R.drawable.background_tabs));

        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener(){
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
                super.onDrawerSlide(drawerView, slideOffset);
            }
            public void onDrawerOpened(View drawerView)
            {
                // The menu icon is turned 90 degrees while the drawer is open and back to 0 when
                // it closes.
                imgMenu.setRotation(90);
                super.onDrawerOpened(drawerView);
            }
            public void onDrawerClosed(View drawerView)
            {
                imgMenu.setRotation(0);
                super.onDrawerClosed(drawerView);
            }
        });

        // The row of the page the pager opened on is marked.
        mDrawerList.setItemChecked(position, true);

        // Hidden when ads are blocked or on any of the first three launches: a count of 3 hides
        // it, while 4 leaves it shown unless ads are blocked.
        if (settings.getIsAdsBlocked() || settings.getLaunchAppCount() <= 3) {
            adsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Opens the left drawer when it is closed and closes it when it is open.
     */
    public void onIcMenuClick(View view) {
        if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * Drawer list adapter over the trend names; each row shows only a title.
     */
    public class NavDrawerListHotTrendAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<NavDrawerItem> navDrawerItems;

        public NavDrawerListHotTrendAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems){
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

            // A row is inflated only when no recycled view is offered; recycled rows are refilled
            // below.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater)
                        context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.drawer_list_item, null);
            }

            TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
            TextView txtCount = (TextView) convertView.findViewById(R.id.counter);
            // The counter view is hidden on every row, recycled ones included.
            txtCount.setVisibility(View.GONE);
            txtTitle.setText(navDrawerItems.get(position).getTitle());

            return convertView;
        }
    }

    /**
     * Pager adapter over hotTrends; each page is a DetailHotTrendFragment built from the trend's
     * name.
     */
    private class ViewPageHotTrend extends FragmentPagerAdapter {
        private List<SiteItem> listData;

        public ViewPageHotTrend(FragmentManager fm, List<SiteItem> list) {
            super(fm);
            this.listData = list;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            SiteItem temp = listData.get(position);

            String name = temp.getSiteItemName();
            // The tab title gets the getSiteItemURLBackup value in brackets unless the name
            // already holds "[": name "Elections" with value "CA" becomes "[CA]Elections", while
            // "[CA]Elections" is kept as is.
            String countryCode = temp.getSiteItemURLBackup();
            if (!name.contains("["))
                name = "[" + countryCode + "]" + name;
            return name;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter calls this only when it holds no fragment for the position;
            // after that, the fragment manager's existing one is reused.
            DetailHotTrendFragment fragment = DetailHotTrendFragment.newInstance(listData.get(position).getSiteItemName());
            return fragment;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper.onAttach before the activity uses it, so
        // resources come from the returned context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
