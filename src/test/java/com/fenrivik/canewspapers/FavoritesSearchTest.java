/*
 * Tests the favourites screen and the search results screen against articles inserted directly
 * into the database. They check which rows each screen lists and in what order, when the empty
 * text shows, and what a search or a row click starts. feed stores one article under site item 1,
 * with a link built from the title's length.
 */
package com.fenrivik.canewspapers;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenrivik.canewspapers.Model.FeedData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class FavoritesSearchTest extends AppTestBase {
    private static final String LINK = "http://localhost:18080/sample/ledger/2026/12/";

    private void feed(String title, int favourite) {
        FeedData feed = new FeedData();
        feed.setSiteItemID(1);
        feed.setTitle(title);
        feed.setDescription("");
        // The link uses the title's length, so the titles here get distinct links. "Winter
        // bonspiel" has 15 characters, which gives the link ending in 15.html that the open check
        // expects.
        feed.setLink(LINK + title.length() + ".html");
        feed.setIsFavorite(favourite);
        db.InsertFeedData(feed);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((FeedData) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    @Test
    public void favouritesListSearchAndOpen() {
        feed("Harbour footbridge reopens", 1);
        feed("Lake ice thickens", 0);
        feed("Winter bonspiel", 1);
        FavoriteArticlesActivity screen = launch(FavoriteArticlesActivity.class);
        ListView list = screen.findViewById(R.id.listFeed);
        // Only the two favourites are listed, and the later-inserted one comes first.
        assertEquals(List.of("Winter bonspiel", "Harbour footbridge reopens"), titles(list));
        assertEquals(View.GONE, screen.findViewById(R.id.txtFarivoteDesc).getVisibility());

        // The favourites screen is expected to add a FAVORITE extra to an outgoing search intent.
        // The recorded next started intent shows whether it did.
        screen.startActivity(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "bonspiel"));
        Intent search = started(screen);
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("FAVORITE", search.getStringExtra("FAVORITE"));

        // Row 0 is the bonspiel favourite. Clicking it must open the reader with its link and mark
        // it read. The check assumes getFeedDatabyIsFavorite(1) lists it first as well.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = started(screen);
        assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(LINK + 15 + ".html", open.getStringExtra("FEED_URL"));
        assertEquals(1, db.getFeedDatabyIsFavorite(1).get(0).getIsRead());
    }

    @Test
    public void emptyFavouritesShowTheEmptyText() {
        feed("Lake ice thickens", 0);
        FavoriteArticlesActivity screen = launch(FavoriteArticlesActivity.class);
        assertEquals(0, ((ListView) screen.findViewById(R.id.listFeed)).getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtFarivoteDesc).getVisibility());
        // An empty favourites list must start no activity of its own.
        assertNull(started(screen));
    }

    @Test
    public void searchResultsListMatchesAndOnlyFavouritesFromFavourites() {
        feed("Harbour footbridge reopens", 1);
        feed("Harbour ferry timetable", 0);
        feed("Winter bonspiel", 1);
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "harbour");
        SearchResultsActivity all = launch(SearchResultsActivity.class, intent);
        // The lowercase query matches titles that start with "Harbour", so matching must ignore
        // case. Again the later-inserted article is expected first.
        assertEquals(List.of("Harbour ferry timetable", "Harbour footbridge reopens"), titles(all.findViewById(R.id.listFeed)));
        assertEquals(View.GONE, all.findViewById(R.id.txtFarivoteDesc).getVisibility());

        // putExtra changes the same Intent object, so this launch and the next both carry
        // FAVORITE, and only favourite matches remain.
        SearchResultsActivity favourites = launch(SearchResultsActivity.class, intent.putExtra("FAVORITE", "FAVORITE"));
        assertEquals(List.of("Harbour footbridge reopens"), titles(favourites.findViewById(R.id.listFeed)));

        // With FAVORITE still set, a query that matches nothing must show the empty text.
        SearchResultsActivity none = launch(SearchResultsActivity.class, intent.putExtra(SearchManager.QUERY, "curling"));
        assertEquals(View.VISIBLE, none.findViewById(R.id.txtFarivoteDesc).getVisibility());
    }
}
