/*
 * Lists the articles whose favorite flag is 1, loaded straight from DatabaseHelper into a
 * FeedAdapter, and shows a description text when there are none. Pull-to-refresh and onCreate both
 * call getFeedsFavorite, which rebuilds the adapter from a fresh query each time. Tapping an
 * article marks it read, saves it, then opens its link in an external browser or in
 * ArticleDetailActivity, as Settings decides. A search launch goes through the startActivity
 * override, which tags it with a FAVORITE extra before handing it to Utils.CustomStartActivity.
 */
package com.fenrivik.canewspapers;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenrivik.canewspapers.Model.Constanst;
import com.fenrivik.canewspapers.Model.FeedAdapter;
import com.fenrivik.canewspapers.Model.FeedData;
import com.fenrivik.canewspapers.database.DatabaseHelper;
import com.fenrivik.canewspapers.util.LocaleHelper;
import com.fenrivik.canewspapers.util.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class FavoriteArticlesActivity extends AppCompatActivity {
    DatabaseHelper databaseHelper;
    Activity activity;
    ArrayList<FeedData> feedDataArrayList = new ArrayList<>();
    private FeedAdapter listAdapter;
    private ListView infiniteScrollListView;
    int mImageThumbSize;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Stays empty here and is used only as the search view's hint.
     */
    String query = "";
    TextView txtFarivoteDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_site);
        Toolbar toolbar = findViewById(R.id.toolbar_detail);
        toolbar.setVisibility(View.VISIBLE);
        txtFarivoteDesc = findViewById(R.id.txtFarivoteDesc);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.favirote_articles));

        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The reload is synchronous, so the spinner can be stopped right after it
                        // returns.
                        getFeedsFavorite();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );


        FloatingActionButton fabScrollToTop = findViewById(R.id.fab);
        fabScrollToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls back to the first article.
                infiniteScrollListView.setSelection(0);
            }
        });
        activity = this;
        databaseHelper = new DatabaseHelper(activity);
        Resources r = getResources();
        mImageThumbSize = r.getDimensionPixelSize(R.dimen.image_thumbnail_size);

        infiniteScrollListView = findViewById(R.id.listFeed);
        infiniteScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView txtTitle = view.findViewById(R.id.title);
                // The title is unbolded at once in the tapped row, alongside setting the read flag
                // below.
                txtTitle.setTypeface(null, Typeface.NORMAL);
                FeedData feedData = (FeedData) parent.getItemAtPosition(position);
                Intent intent;
                Settings settings = new Settings(activity);
                // Settings picks an external browser via ACTION_VIEW on the link; otherwise the
                // link goes to ArticleDetailActivity in the FEED_URL extra.
                if (settings.getIsExtralWebBrowser()) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(feedData.getLink()));
                } else {

                    intent = new Intent(activity, ArticleDetailActivity.class);
                    intent.putExtra(Constanst.FEED_URL_KEY, feedData.getLink());
                    intent.putExtra("SITE_ITEM_ID_KEY", feedData.getSiteItemID());
                }
                // The read flag is stored before the activity starts, so a later reload shows the
                // article as read.
                feedData.setIsRead(1);
                databaseHelper.UpdateFeedData(feedData);
                Utils.CustomStartActivity(activity, intent);
            }
        });


        getFeedsFavorite();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater mi = getMenuInflater();
        // Removes any item with id 1 before the favorites menu is inflated.
        menu.removeItem(1);
        mi.inflate(R.menu.favorite_menu_main, menu);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Wires the search view to this activity's searchable configuration, so a submitted query
        // arrives as an ACTION_SEARCH intent through startActivity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(query);
        searchView.setIconifiedByDefault(true);
        return true;
    }

    /**
     * Every one-argument startActivity call from this activity passes through here, including the
     * one the search view makes. A search intent gets the FAVORITE extra, and each launch then goes
     * through Utils.CustomStartActivity.
     */
    @Override
    public void startActivity(Intent intent) {
        // check if search intent
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            intent.putExtra(Constanst.FAVORITE_KEY, "FAVORITE");
        }
        Utils.CustomStartActivity(activity, intent);
    }

    private void getFeedsFavorite() {
        try {

            // The argument 1 selects favorited articles; the result also replaces
            // feedDataArrayList.
            feedDataArrayList = databaseHelper.getFeedDatabyIsFavorite(1);
            // The description text is shown when the result is null or empty and hidden when at
            // least one favorite exists.
            if (feedDataArrayList != null && feedDataArrayList.size() > 0)
                txtFarivoteDesc.setVisibility(View.GONE);
            else
                txtFarivoteDesc.setVisibility(View.VISIBLE);

            // A new adapter is built on each call rather than refreshing the existing one, so a
            // refresh always shows the current favorites.
            listAdapter = new FeedAdapter(activity, R.layout.feed_list_rows, feedDataArrayList, databaseHelper, mImageThumbSize);
            infiniteScrollListView.setAdapter(listAdapter);
        } catch (Exception ex) {

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resource lookups in this activity use the context returned by LocaleHelper.onAttach.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
