/*
 * Drives the hot-topic screens under Robolectric, seeding the shared db through small builders and
 * then checking both the views and the stored rows. The first test adds, hides, removes and opens
 * topic chips on the main screen's page. The second lists the stored articles of one topic, and
 * the third checks that each trend tab downloads and shows its country's articles. Helpers find
 * fragments by type and position, find a chip by its label, and press the positive button of the
 * newest alert dialog, so each action that opens a dialog must come before the confirm that
 * answers it.
 */
package com.fenrivik.canewspapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.fenrivik.canewspapers.Model.FeedData;
import com.fenrivik.canewspapers.Model.SiteItem;
import com.fenrivik.canewspapers.Model.Utitlites;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class HotTopicTest extends AppTestBase {

    /**
     * Stores a SiteItem and returns what db.InsertSiteItem gives back; the tests read IDs from
     * this returned item (topic.getID(), us.getID()), so use it rather than the local one.
     */
    private SiteItem item(int siteId, String name, String url, String backup, long loadedTime) {
        SiteItem item = new SiteItem();
        item.setSiteID(siteId);
        item.setSiteItemName(name);
        item.setSiteItemURL(url);
        item.setSiteItemURLBackup(backup);
        item.setLoadedTime(loadedTime);
        return db.InsertSiteItem(item);
    }

    /**
     * Keeps only attached fragments of the given type, in fragment manager order, and skips index
     * of them, so index 0 is the first match; gives null when too few exist, e.g. index 2 with two
     * trend pages.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type, int index) {
        return activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).map(type::cast).skip(index).findFirst().orElse(null);
    }

    /**
     * Scans children by shown text and casts each one to Chip, so the group must hold only chips;
     * null when no label matches, which the waits use to detect a removed chip.
     */
    private static Chip chip(ChipGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            Chip chip = (Chip) group.getChildAt(i);
            if (chip.getText().toString().equals(text)) return chip;
        }
        return null;
    }

    /**
     * Answers whichever alert dialog was shown last, so it must follow the click that opens the
     * intended dialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void hotTopicsShowAddHideAndOpen() {
        // The country code is set before launch so the main screen starts with it in place.
        settings.setCountryCodeSelected("CA");
        MainActivity main = launch(MainActivity.class);
        HotTopicFragment page = fragment(main, HotTopicFragment.class, 0);
        ChipGroup chips = page.getView().findViewById(R.id.chipsHotTopics);
        // Chips appear asynchronously; waiting for both the count of 3 and the Curling label keeps
        // later steps from acting on an empty or partly filled group.
        waitUntil(() -> chips.getChildCount() == 3 && chip(chips, "Curling") != null);

        // A second main screen, opened and closed, leaves the first page its own activity.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        page.getView().findViewById(R.id.fab).performClick();
        // The dialog's context may be wrapped several times; unwrapping ContextWrapper layers down
        // to the Activity checks that the add dialog belongs to the first main screen and not to
        // the one just destroyed.
        Context owner = ShadowAlertDialog.getLatestAlertDialog().getContext();
        while (!(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
        assertSame(main, owner);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_topic_name)).setText("Lighthouse");
        confirm();
        // Adding raises the chip count from 3 to 4, and the new topic is first in
        // getAllSiteItemByTopic.
        waitUntil(() -> chips.getChildCount() == 4 && chip(chips, "Lighthouse") != null);
        assertEquals("Lighthouse", db.getAllSiteItemByTopic().get(0).getSiteItemName());

        Chip curling = chip(chips, "Curling");
        // The close icon stays hidden until a long click; its click only asks for confirmation,
        // and the topic is removed after confirm.
        assertFalse(curling.isCloseIconVisible());
        curling.performLongClick();
        assertTrue(curling.isCloseIconVisible());
        curling.performCloseIconClick();
        confirm();
        waitUntil(() -> chip(chips, "Curling") == null);
        // After deletion the name lookup gives null and the stored topics drop from 4 back to 3.
        assertNull(db.getSiteItemsByNameByTopic("Curling"));
        assertEquals(3, db.getAllSiteItemByTopic().size());

        // A plain click opens the detail screen with the chip's label as a CharSequence extra
        // under HOT_TOPIC_KEY.
        chip(chips, "Harbour").performClick();
        Intent intent = started(main);
        assertEquals(DetailHotTopicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Harbour", intent.getCharSequenceExtra("HOT_TOPIC_KEY").toString());
    }

    @Test
    public void hotTopicDetailListsStoredArticles() {
        // Both items share site ID 888888; a plain Harbour item is stored beside Harbour news, so
        // the detail screen must match the full extra, and only the topic's own feeds are linked
        // by its ID.
        item(888888, "Harbour", "Harbour", "Harbour", Utitlites.ConvertDateToLong(new Date()));
        SiteItem topic = item(888888, "Harbour news", "Harbour news", "Harbour news", Utitlites.ConvertDateToLong(new Date()));
        for (String title : new String[]{"Harbour footbridge reopens", "Harbour ferry schedule"}) {
            FeedData feed = new FeedData();
            feed.setSiteID(888888);
            feed.setSiteItemID(topic.getID());
            feed.setTitle(title);
            // Links differ by title length, 26 and 22 characters here, so the two articles get
            // distinct links.
            feed.setLink("http://localhost:18080/sample/" + title.length() + ".html");
            db.InsertFeedData(feed);
        }
        DetailHotTopicActivity detail = launch(DetailHotTopicActivity.class,
                new Intent(context, DetailHotTopicActivity.class).putExtra("HOT_TOPIC_KEY", (CharSequence) "Harbour news"));
        ListView list = detail.findViewById(R.id.listFeed);
        assertEquals(2, list.getAdapter().getCount());
        // The article inserted second is at position 0.
        assertEquals("Harbour ferry schedule", ((FeedData) list.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void hotTrendTabsDownloadTheirArticles() {
        // Trend items use site ID 9999999, carry the country code in the backup field and start
        // with loaded time 0.
        SiteItem ca = item(9999999, "Canada", "http://localhost:18080/sample/trends/CA.xml", "CA", 0);
        SiteItem us = item(9999999, "United States", "http://localhost:18080/sample/trends/US.xml", "US", 0);
        DetailHotTrendActivity trends = launch(DetailHotTrendActivity.class,
                new Intent(context, DetailHotTrendActivity.class).putExtra("HOT_TREND_KEY", "United States"));
        ViewPager pager = trends.findViewById(R.id.pager);
        // The HOT_TREND_KEY name selects page 1, the United States item's position; page titles
        // are built as the bracketed backup code followed by the name.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("[CA]Canada", pager.getAdapter().getPageTitle(0));
        assertEquals("[US]United States", pager.getAdapter().getPageTitle(1));
        // Downloads run asynchronously, so the test waits until both items have two stored
        // articles.
        waitUntil(() -> db.getFeedDatabySiteItemID(us.getID()).size() == 2 && db.getFeedDatabySiteItemID(ca.getID()).size() == 2);
        assertEquals("Lakeside hockey", db.getFeedDatabySiteItemID(us.getID()).get(0).getTitle());
        for (int i = 0; i < 2; i++) {
            // Each tab's list fills after its download, so each page is waited on separately by
            // its fragment index.
            ListView list = fragment(trends, DetailHotTrendFragment.class, i).getView().findViewById(R.id.listFeed);
            waitUntil(() -> list.getAdapter().getCount() == 2);
        }
    }
}
