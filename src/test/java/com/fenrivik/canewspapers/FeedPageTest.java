/*
 * Exercises the site detail screen, its feed rows and the article reader against the sites loaded
 * by SiteScreensTest.importSites. Each test checks what ends up in the database and which activity
 * is started. Helpers map site and feed indexes to stored rows, open DetailSiteActivity for a
 * site, and move its pager to a page until the list fills. Downloads finish off the main thread,
 * so every check goes through waitUntil, which idles the main looper until its condition holds.
 */
package com.fenrivik.canewspapers;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.fenrivik.canewspapers.Model.FeedAdapter;
import com.fenrivik.canewspapers.Model.FeedData;
import com.fenrivik.canewspapers.Model.SiteItem;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.fenrivik.canewspapers.SiteScreensTest.importSites;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedPageTest extends AppTestBase {

    /**
     * The feeds of the site at index site in getAllSite order; feeds(0).get(1) is the second feed
     * of the first site.
     */
    private List<SiteItem> feeds(int site) {
        return db.getSiteItemsBySiteID(db.getAllSite().get(site).getID());
    }

    /**
     * The number of articles stored for this feed.
     */
    private int stored(SiteItem item) {
        return db.getFeedDatabySiteItemID(item.getID()).size();
    }

    /**
     * Reads the article's current row again by site item and link, so assertions see what was
     * written to the database rather than the in-memory object.
     */
    private FeedData stored(FeedData feed) {
        return db.getFeedDatabySiteItemIDAndUrl(feed.getSiteItemID(), feed.getLink());
    }

    private DetailSiteActivity open(int site) {
        // The SITE_ID extra carries the site's database ID, not its list index.
        return launch(DetailSiteActivity.class, new Intent(context, DetailSiteActivity.class).putExtra("SITE_ID", db.getAllSite().get(site).getID()));
    }

    /** Shows the feed page at position and gives its list once it holds count rows. */
    private static ListView page(DetailSiteActivity detail, int position, int count) {
        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(position);
        // Idling lets the pager create the fragment for the new position before the search below
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            // Pages are matched by their position argument, because the pager also keeps
            // neighbouring fragments alive.
            if (f instanceof DetailSitePageFragment && f.getArguments().getInt("position") == position) {
                ListView list = f.getView().findViewById(R.id.listFeed);
                // This waits on laid-out child rows, not adapter items, so it passes only after
                // the download has been parsed, bound and drawn.
                waitUntil(() -> list.getChildCount() == count);
                return list;
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The first Top Stories article of The Maple Ledger, downloaded by its feed page. */
    private FeedData storedArticle() {
        // Opening the first site starts its downloads. The first feed must hold 3 stored articles
        // and the second 2 before one is picked.
        importSites();
        open(0);
        waitUntil(() -> stored(feeds(0).get(0)) == 3 && stored(feeds(0).get(1)) == 2);
        // The reader tests expect the footbridge article at index 0 of this list.
        return db.getFeedDatabySiteItemID(feeds(0).get(0).getID()).get(0);
    }

    private static Intent reader(FeedData feed) {
        // The intent has no component; launch adds the activity class itself.
        return new Intent().putExtra("FEED_URL", feed.getLink()).putExtra("SITE_ITEM_ID_KEY", feed.getSiteItemID());
    }

    /** Chrome with custom tabs is on the device. */
    private void installChrome() {
        // Registers a custom-tabs service for one browser package, so the code under test finds a
        // browser that can show custom tabs.
        ResolveInfo chrome = new ResolveInfo();
        chrome.serviceInfo = new ServiceInfo();
        chrome.serviceInfo.packageName = "com.android.chrome";
        chrome.serviceInfo.name = "CustomTabsService";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("com.android.chrome"), chrome);
    }

    private static void assertCustomTab(String url, Intent intent) {
        assertEquals(url, intent.getDataString());
        // The session extra shows the intent was built as a custom tab and is not a plain
        // ACTION_VIEW.
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void feedPagesDownloadParseStoreAndListEveryFormat() {
        importSites();
        DetailSiteActivity ledger = open(0);
        String[] first = {"Harbour footbridge reopens after autumn repairs", "Riverside credit union holds its savings rate",
                "Library robotics club builds a snow-clearing rover", "Harbour footbridge reopens after autumn repairs"};
        // Row counts for the first site's four pages. Page 3, the sitemap, repeats page 0's first
        // title.
        int[] count = {3, 2, 2, 3};
        for (int i = 0; i < 4; i++) {
            ListView list = page(ledger, i, count[i]);
            assertEquals(first[i], text(list.getChildAt(0), R.id.title));
            // The stored count must equal the row count, so each parsed entry is stored exactly
            // once.
            assertEquals(count[i], stored(feeds(0).get(i)));
        }
        // The sitemap's first <url> holds its <loc> with no space between them.
        assertEquals("http://localhost:18080/sample/ledger/2026/12/harbour-footbridge-reopens.html", ((FeedData) page(ledger, 3, 3).getAdapter().getItem(0)).getLink());
        // The second site's first page has 2 rows, and both are stored.
        assertEquals("Volunteers finish the grain elevator mural", text(page(open(1), 0, 2).getChildAt(0), R.id.title));
        assertEquals(2, stored(feeds(1).get(0)));
    }

    @Test
    public void refreshingTheAtomAndSitemapPagesStoresNoEntryTwice() throws Exception {
        importSites();
        DetailSiteActivity ledger = open(0);
        // The Atom feed's entry links are relative, the sitemap's absolute.
        for (int position : new int[]{2, 3}) {
            // The Atom page has 2 entries and the sitemap page 3.
            int count = position == 2 ? 2 : 3;
            ListView list = page(ledger, position, count);
            waitUntil(() -> stored(feeds(0).get(position)) == count);
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
            // The private refresh listener is read by reflection and called directly, which is the
            // same call a swipe gesture makes.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // The spinner is switched on first, so the wait below can tell the reload has finished
            // when it goes off.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            waitUntil(() -> !swipe.isRefreshing());
            // After the reload the count is unchanged. Each entry must be matched to its stored
            // row, whether its link is relative or absolute.
            assertEquals(count, stored(feeds(0).get(position)));
            assertEquals(count, list.getAdapter().getCount());
        }
    }

    @Test
    public void feedRowOpensArticleFavouritesSharesExpandsAndFetchesMissingImage() {
        importSites();
        DetailSiteActivity gazette = open(1);
        ListView list = page(gazette, 0, 2);
        FeedData mural = (FeedData) list.getAdapter().getItem(0);
        // The missing picture is looked up in the background and written to the stored article;
        // the wait covers that write.
        waitUntil(() -> stored(mural).getLinkImage() != null);
        assertEquals("http://localhost:18080/sample/img/photo3.png", stored(mural).getLinkImage());
        View row = list.getChildAt(0);

        row.findViewById(R.id.title).performClick();
        Intent open = started(gazette);
        assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(mural.getLink(), open.getStringExtra("FEED_URL"));
        // The reader gets the database ID of the second site's first feed.
        assertEquals(feeds(1).get(0).getID(), open.getIntExtra("SITE_ITEM_ID_KEY", 0));
        // Opening an article marks it read in the database.
        assertEquals(1, stored(mural).getIsRead());

        row.findViewById(R.id.img_favorite).performClick();
        assertEquals(1, stored(mural).getIsFavorite());
        row.findViewById(R.id.img_share).performClick();
        // Sharing goes through a chooser, so the link sits in the wrapped intent's EXTRA_TEXT.
        assertEquals(mural.getLink(), started(gazette).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        row.findViewById(R.id.img_expand).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.description).getVisibility());
        // A second click collapses the description again.
        row.findViewById(R.id.img_expand).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.description).getVisibility());

        // When the external browser setting is on, a title click starts ACTION_VIEW for the link
        // instead of the reader.
        settings.setIsExtralWebBrowser(true);
        row.findViewById(R.id.title).performClick();
        Intent browse = started(gazette);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(mural.getLink(), browse.getDataString());

        // A row recycled, while the mural's request is pending, for a page with no picture or
        // description (its reply clears the description).
        FeedData first = new FeedData();
        first.setLink(mural.getLink());
        FeedData channel = new FeedData();
        channel.setLink("http://localhost:18080/sample/gazette/channel.xml");
        channel.setDescription("Prairie Gazette");
        // A separate adapter with thumbnail size 0, holding an item that shares the mural's link
        // and a channel item.
        FeedAdapter adapter = new FeedAdapter(gazette, R.layout.feed_list_rows, new ArrayList<>(List.of(first, channel)), db, 0);
        View recycled = adapter.getView(0, null, list);
        // The view made for row 0 is reused for row 1 while row 0's lookup is still pending. The
        // wait needs both replies. The hidden image shows that the late reply for row 0 must not
        // put a picture on the reused row.
        adapter.getView(1, recycled, list);
        waitUntil(() -> first.getLinkImage() != null && channel.getDescription() == null);
        assertEquals(View.GONE, recycled.findViewById(R.id.imgFeedImage).getVisibility());
    }

    @Test
    public void articleReaderShowsScrapedArticleSharesReadsInFullAndFallsBack() {
        FeedData article = storedArticle();
        ArticleDetailActivity reader = launch(ArticleDetailActivity.class, reader(article));
        WebView web = reader.findViewById(R.id.webViewArticle);
        // The scraped page is shown through loadDataWithBaseURL once the reply arrives.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String shown = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(shown.contains("The footbridge that links the ferry terminal"));
        // Only part of the article is shown: a later sentence of the page must be missing.
        assertFalse(shown.contains("Crews replaced forty deck boards"));
        assertEquals("Harbour footbridge reopens after autumn repairs", ((TextView) reader.findViewById(R.id.article_title)).getText().toString());
        // The author field shows the site name.
        assertEquals("The Maple Ledger", ((TextView) reader.findViewById(R.id.article_author)).getText().toString());

        reader.findViewById(R.id.img_share).performClick();
        assertEquals(article.getLink(), started(reader).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        installChrome();
        reader.findViewById(R.id.button_read_full).performClick();
        // Read-in-full opens the link in a custom tab and closes the reader.
        assertCustomTab(article.getLink(), started(reader));
        assertTrue(reader.isFinishing());

        FeedData home = new FeedData();
        home.setSiteItemID(article.getSiteItemID());
        home.setTitle("The Maple Ledger home page");
        home.setLink("http://localhost:18080/sample/ledger/");
        // The home page is expected to give no article, so the reader has to fall back to a custom
        // tab and finish on its own.
        db.InsertFeedData(home);
        ArticleDetailActivity fallback = launch(ArticleDetailActivity.class, reader(home));
        waitUntil(fallback::isFinishing);
        assertCustomTab(home.getLink(), started(fallback));

        // This article page has no excerpt for the scraper to send.
        FeedData noExcerpt = db.getFeedDatabySiteItemIDAndUrl(article.getSiteItemID(), "http://localhost:18080/sample/ledger/2026/12/library-robotics-rover.html");
        WebView shownWeb = launch(ArticleDetailActivity.class, reader(noExcerpt)).findViewById(R.id.webViewArticle);
        waitUntil(() -> shadowOf(shownWeb).getLastLoadDataWithBaseURL() != null);
        // The body is still shown when the scrape reply carries no excerpt.
        assertTrue(shadowOf(shownWeb).getLastLoadDataWithBaseURL().data.contains("Members of the robotics club"));
    }

    @Test
    public void articleFavouriteClickStoresTheFlippedFlag() {
        FeedData article = storedArticle();
        ArticleDetailActivity reader = launch(ArticleDetailActivity.class, reader(article));
        // The click waits until the reader has loaded its feedData.
        waitUntil(() -> reader.feedData != null);
        reader.findViewById(R.id.img_favorite).performClick();
        // Each click flips the flag and stores it, and the store may finish after the click
        // returns, so each check waits for the new value.
        waitUntil(() -> stored(article).getIsFavorite() == 1);
        reader.findViewById(R.id.img_favorite).performClick();
        waitUntil(() -> stored(article).getIsFavorite() == 0);
    }
}
