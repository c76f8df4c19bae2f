/*
 * Lists the stored articles that match a search query. onCreate reads the query from the intent,
 * shows it as the toolbar title and runs search. search checks for the FAVORITE_KEY extra to
 * choose between the favourites-only database query and the full one. Pull-to-refresh runs the
 * same search again, and the floating button scrolls back to the top.
 */
package com.fenrivik.canewspapers;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenrivik.canewspapers.Model.Constanst;
import com.fenrivik.canewspapers.Model.FeedAdapter;
import com.fenrivik.canewspapers.Model.FeedData;
import com.fenrivik.canewspapers.database.DatabaseHelper;
import com.fenrivik.canewspapers.util.LocaleHelper;

import java.util.ArrayList;

/**
 * Receives the ACTION_SEARCH intents of the search views and lists the stored articles matching
 * the query; only favourites when the favourites screen added its FAVORITE extra.
 */
public class SearchResultsActivity extends AppCompatActivity {
    DatabaseHelper databaseHelper;
    String query;
    ListView listView;
    TextView txtEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen reuses the detail-site layout, so the detail toolbar is made visible here.
        // The favourites empty-text view is given the no-results text.
        setContentView(R.layout.activity_detail_site);
        Toolbar toolbar = findViewById(R.id.toolbar_detail);
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // If the intent has no query extra, this is null, and null becomes both the title and the
        // search keyword.
        query = getIntent().getStringExtra(SearchManager.QUERY);
        getSupportActionBar().setTitle(query);

        databaseHelper = new DatabaseHelper(this);
        listView = findViewById(R.id.listFeed);
        txtEmpty = findViewById(R.id.txtFarivoteDesc);
        txtEmpty.setText(R.string.search_no_results);
        findViewById(R.id.fab).setOnClickListener(view -> listView.setSelection(0));
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            search();
            // search runs synchronously on the main thread, so the spinner can be turned off as
            // soon as it returns.
            swipeRefreshLayout.setRefreshing(false);
        });
        search();
    }

    private void search() {
        // Only the presence of the extra counts, not its value. The intent is read again on each
        // call, so a refresh uses the same choice.
        ArrayList<FeedData> results = getIntent().hasExtra(Constanst.FAVORITE_KEY)
                ? databaseHelper.getFeedDataFavoriteBySearchKeyword(query)
                : databaseHelper.getFeedDatabySearchKeyword(query);
        txtEmpty.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
        // Each call sets a new adapter, so a refresh replaces the rows instead of adding to them.
        // The thumbnail size comes from the image_thumbnail_size dimension.
        listView.setAdapter(new FeedAdapter(this, R.layout.feed_list_rows, results, databaseHelper, getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size)));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up just finishes, which returns to whichever screen started the search.
        finish();
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The wrapped context makes resources load in the language stored in Settings.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
