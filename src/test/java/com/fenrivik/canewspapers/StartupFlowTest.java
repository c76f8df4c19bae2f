/*
 * Checks where StartupActivity sends the user and what SplashScreenActivity does, using db and
 * settings from AppTestBase. addSite and addArticles insert a site and a number of articles with a
 * chosen read flag. route() launches StartupActivity and returns the class name of the activity it
 * starts. The tests add data step by step and check the route after each step.
 */
package com.fenrivik.canewspapers;

import android.content.Intent;
import android.widget.TextView;

import com.fenrivik.canewspapers.Model.FeedData;
import com.fenrivik.canewspapers.Model.Site;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartupFlowTest extends AppTestBase {

    private Site addSite(String name) {
        Site site = new Site();
        site.SetSiteName(name);
        // Every test site shares this URL; only the name differs.
        site.SetSiteURL("http://localhost:18080/sample/ledger/");
        return db.InsertSite(site);
    }

    private void addArticles(Site site, int count, int isRead) {
        for (int i = 0; i < count; i++) {
            FeedData feed = new FeedData();
            // Articles are tied to the site by site ID only, with no site item set.
            feed.setSiteID(site.getID());
            feed.setTitle("Story " + i);
            feed.setLink("http://localhost:18080/sample/ledger/story" + i + ".html");
            feed.setIsRead(isRead);
            db.InsertFeedData(feed);
        }
    }

    private String route() {
        return started(launch(StartupActivity.class)).getComponent().getClassName();
    }

    @Test
    public void launchRoutesBySitesFeedsAndLayout() {
        // With no sites stored, startup goes to country selection.
        assertEquals(SelectCountryActivity.class.getName(), route());
        Site site = addSite("The Maple Ledger");
        addArticles(site, 2, 0);
        settings.setFullLayout(0);
        // With two unread articles the layout setting decides the route: 0 opens
        // CompactSiteActivity and 1 opens MainActivity.
        assertEquals(CompactSiteActivity.class.getName(), route());
        settings.setFullLayout(1);
        assertEquals(MainActivity.class.getName(), route());
        addArticles(site, 1, 0);
        // A third unread article sends startup to the splash screen instead, so the splash needs
        // at least three unread articles, since two did not trigger it.
        assertEquals(SplashScreenActivity.class.getName(), route());
    }

    @Test
    public void launchWithOnlyReadArticlesSkipsSplash() {
        addArticles(addSite("The Maple Ledger"), 3, 1);
        // Three articles that are all read do not count, so startup goes straight to MainActivity.
        assertEquals(MainActivity.class.getName(), route());
        // The same install after an upgrade from database version 4, whose FCMTopic table exists.
        db.getWritableDatabase().setVersion(4);
        db.close();
        assertEquals(MainActivity.class.getName(), route());
    }

    @Test
    public void splashShowsUnreadTitleStoresAdKeyAndOpensLayout() {
        addArticles(addSite("The Maple Ledger"), 3, 0);
        settings.setFullLayout(0);
        SplashScreenActivity splash = launch(SplashScreenActivity.class);
        String text = ((TextView) splash.findViewById(R.id.txtInstructionText)).getText().toString();
        // The splash text is one unread title with the site name in brackets, and it may be any of
        // the three stories.
        assertTrue(text, text.matches("\\[The Maple Ledger\\] Story [0-2]"));
        // The splash starts the next screen later, so the test waits for it; full layout 0 picks
        // CompactSiteActivity.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = started(splash);
        assertEquals(CompactSiteActivity.class.getName(), next.getComponent().getClassName());
        // Before moving on, the splash stores the interstitial ad unit key in settings and
        // finishes itself.
        assertEquals("ca-app-pub-0000000000000000/0000000000", settings.getInterestial_admob_unit_idKey());
        assertTrue(splash.isFinishing());
    }
}
