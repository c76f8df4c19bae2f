/*
 * Robolectric UI tests that drive the app's screens through AppTestBase's launch, started,
 * waitUntil, db, settings and context. Most tests first run importSites, which goes through
 * SelectNewspapersActivity for CA as a user would and leaves The Maple Ledger and Prairie Gazette
 * with their feeds in the database. The launched screens' tabs, lists, dialogs, popup menus and
 * started intents are then checked against the database. Helpers read tab titles, press popup
 * items, fill the edit dialog and fake a drag with touch events. The main looper is idled after
 * each UI action so posted work runs before the asserts, and waitUntil covers work that finishes
 * in the background.
 */
package com.fenrivik.canewspapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenrivik.canewspapers.Model.FeedData;
import com.fenrivik.canewspapers.Model.Site;
import com.fenrivik.canewspapers.Model.SiteItem;

import ru.nikartm.support.ImageBadgeView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SiteScreensTest extends AppTestBase {

    /** Imports the CA sites as a user does: all newspapers chosen in SelectNewspapersActivity, Next. */
    static void importSites() {
        // The COUNTRY_CODE extra picks which country's newspaper list the screen shows.
        SelectNewspapersActivity select = launch(SelectNewspapersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectNewspapersActivity.class).putExtra("COUNTRY_CODE", "CA"));
        // Waits until the list is filled before pressing Next.
        waitUntil(() -> select.listView.getAdapter() != null);
        // Calls the Next handler directly, passing no view.
        select.onClickNext(null);
        // The import counts as finished once the screen starts its next activity.
        waitUntil(() -> shadowOf(select).peekNextStartedActivity() != null);
    }

    /** The titles the tab strip shows. */
    private static List<String> tabs(Activity activity) {
        // The first child of the tab layout is the strip that holds one TextView per tab, in
        // order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        return titles;
    }

    private static void clickPopupItem(View anchor, int id) {
        // The click opens the row's popup menu. After idling, the latest popup window's content is
        // a ListView whose adapter items are MenuItems.
        anchor.performClick();
        idle();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Clicks every entry whose item ID matches.
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == id) menu.performItemClick(null, i, 0);
        }
        idle();
    }

    private Intent siteIntent(Class<?> type, Site site) {
        // The site's ID goes under SITE_ID, the same key the app's own intents carry in the
        // asserts below.
        return new Intent(context, type).putExtra("SITE_ID", site.getID());
    }

    private static void idle() {
        // Runs everything queued on the main looper, so clicks and posted callbacks take effect
        // before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // Returns the most recently shown AlertDialog, or null before any has appeared.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Fills the open edit dialog and presses Save. */
    private static void save(String title, String url) {
        ((EditText) dialog().findViewById(R.id.title)).setText(title);
        ((EditText) dialog().findViewById(R.id.url)).setText(url);
        // Both fields are looked up in the latest dialog, so call this only while the edit dialog
        // is the newest one shown.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static List<String> names(List<SiteItem> items) {
        List<String> names = new ArrayList<>();
        for (SiteItem item : items) names.add(item.getSiteItemName());
        return names;
    }

    /** Long press on row from, move the finger onto row to, lift it. */
    private static void drag(ListView list, int from, int to) {
        // getChildAt indexes the visible children, so both rows must be laid out on screen.
        View a = list.getChildAt(from), b = list.getChildAt(to);
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t. After ACTION_DOWN the looper idles for one
        // second, so the long-press timeout fires and starts the drag; ACTION_MOVE then goes to
        // the target row's centre and ACTION_UP drops it there.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, a.getTop() + a.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, 10, b.getTop() + b.getHeight() / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 10, b.getTop() + b.getHeight() / 2f, 0));
        idle();
    }

    /** A server entry marking Harbor Daily, which is not stored here, as updated. */
    private static Site harborUpdate() {
        // Built only in memory and never inserted, so no stored site has this name or an ID; its
        // one feed has backup name and URL equal to the current ones.
        Site harbor = new Site();
        harbor.SetSiteName("Harbor Daily");
        harbor.SetSiteURL("http://localhost:18080/sample/harbor/rss.xml");
        harbor.setModify(1);
        SiteItem feed = new SiteItem();
        feed.setSiteItemName("Harbor Daily");
        feed.setSiteItemNameBackup("Harbor Daily");
        feed.setSiteItemURL(harbor.GetSiteURL());
        feed.setSiteItemURLBackup(harbor.GetSiteURL());
        harbor.setSiteItemList(new ArrayList<>(List.of(feed)));
        return harbor;
    }

    /** The chooser's mail intent reaches an installed mail app. */
    private void assertMailApp(Intent chooser, String address) {
        // Registers an activity with a SENDTO mailto filter, so queryIntentActivities can resolve
        // the mail intent; addActivityIfNotPresent stops repeat calls from adding it twice.
        ComponentName mail = new ComponentName("com.example.mail", "Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mail, filter);
        // The chooser wraps the real mail intent in EXTRA_INTENT. The test checks its first
        // recipient and that exactly one activity accepts it.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(address, email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(1, context.getPackageManager().queryIntentActivities(email, 0).size());
    }

    private Site ledger() {
        // The first entry of getAllSite is The Maple Ledger right after import, as the first list
        // row shows.
        return db.getAllSite().get(0);
    }

    private EditSiteActivity editLedger() {
        // importSites has to run before ledger(), or getAllSite has no entry to return.
        importSites();
        return launch(EditSiteActivity.class, siteIntent(EditSiteActivity.class, ledger()));
    }

    @Test
    public void fullLayoutShowsNewspapersAndHotTopicsPages() {
        importSites();
        MainActivity main = launch(MainActivity.class);
        assertEquals(List.of("Newspapers", "Hot topics"), tabs(main));
        ListView sites = main.findViewById(R.id.siteList);
        assertEquals("The Maple Ledger", ((TextView) sites.getChildAt(0).findViewById(R.id.txtSiteName)).getText().toString());
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        assertTrue(main.getSupportFragmentManager().getFragments().get(1) instanceof HotTopicFragment);
    }

    @Test
    public void siteListOffersUpdateThenOpensEditsDeletesAndAddsMore() {
        // With no sites stored, CA chosen and database version 0, launching MainActivity brings up
        // the update dialog, which lists both newspapers as new.
        settings.setCountryCodeSelected("CA");
        settings.setDatabaseVersion(0);
        MainActivity main = launch(MainActivity.class);
        waitUntil(() -> dialog() != null);
        assertTrue(((TextView) dialog().findViewById(R.id.txtMoreDetail)).getText().toString().contains("New: The Maple Ledger,Prairie Gazette "));
        ((SiteListFragment) main.getSupportFragmentManager().getFragments().get(0)).siteListUpdate.add(harborUpdate());
        dialog().findViewById(R.id.btnUpdateNow).performClick();
        ListView list = main.findViewById(R.id.siteList);
        // The update counts as finished once both newspapers show as rows.
        waitUntil(() -> list.getChildCount() == 2);
        // The update raises the stored database version to 1, and The Maple Ledger gets its four
        // feeds.
        assertEquals(1, settings.getDatabaseVersion());
        assertEquals(4, db.getSiteItemsBySiteID(ledger().getID()).size());
        // Nothing is stored for the updated site that is not here.
        assertEquals(0, db.getAllSiteItemsBySiteID(0).size());

        // Tapping a row opens DetailSiteActivity for that site; the popup's Edit item opens
        // EditSiteActivity with the same ID.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = started(main);
        assertEquals(DetailSiteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ledger().getID(), open.getIntExtra("SITE_ID", 0));
        clickPopupItem(list.getChildAt(0).findViewById(R.id.button_popup), R.id.popup_menu_item_edit);
        Intent edit = started(main);
        assertEquals(EditSiteActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(ledger().getID(), edit.getIntExtra("SITE_ID", 0));

        // Delete on the second row needs the confirm dialog's positive button. It removes Prairie
        // Gazette from the database and the adapter, and the toast names the site.
        clickPopupItem(list.getChildAt(1).findViewById(R.id.button_popup), R.id.popup_menu_item_delete);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, db.getAllSite().size());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Prairie Gazette deleted", ShadowToast.getTextOfLatestToast());

        // The floating button leads to SelectCountryActivity, so more newspapers can be added.
        main.findViewById(R.id.fab).performClick();
        assertEquals(SelectCountryActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void siteDetailHasOneTabPerFeed() {
        importSites();
        // The action bar shows the site name, and there is one tab per feed in stored order.
        DetailSiteActivity detail = launch(DetailSiteActivity.class, siteIntent(DetailSiteActivity.class, ledger()));
        assertEquals("The Maple Ledger", detail.getSupportActionBar().getTitle());
        assertEquals(List.of("Top Stories", "Business", "Technology", "Latest"), tabs(detail));
        List<SiteItem> items = db.getSiteItemsBySiteID(ledger().getID());
        // The second feed's two articles arrive from the sample server in the background, hence
        // the wait.
        waitUntil(() -> db.getFeedDatabySiteItemID(items.get(1).getID()).size() == 2);
    }

    @Test
    public void compactLayoutHasSiteTabsDrawerCountersBadgeAndMenus() throws Exception {
        importSites();
        // This article belongs to none of the imported feeds; it is what the notification badge
        // counts as 1 below.
        FeedData pushed = new FeedData();
        pushed.setSiteItemID(7777777);
        pushed.setTitle("Pushed article");
        pushed.setLink("http://localhost:18080/sample/harbor/2026/12/fish-market-lights.html");
        db.InsertFeedData(pushed);
        CompactSiteActivity compact = launch(CompactSiteActivity.class);
        assertEquals(List.of("The Maple Ledger", "Prairie Gazette"), tabs(compact));
        // ImageBadgeView keeps its count in the private field badgeValue, so the test reads it by
        // reflection.
        Field badge = ImageBadgeView.class.getDeclaredField("badgeValue");
        badge.setAccessible(true);
        assertEquals(1, badge.getInt(compact.findViewById(R.id.image_notification)));
        compact.findViewById(R.id.image_notification).performClick();
        assertEquals(NotificationActivity.class.getName(), started(compact).getComponent().getClassName());

        // The compact pages follow GetAllSiteCompactItem; the first has three articles to load and
        // the second two.
        List<SiteItem> pages = db.GetAllSiteCompactItem();
        waitUntil(() -> db.getFeedDatabySiteItemID(pages.get(0).getID()).size() == 3 && db.getFeedDatabySiteItemID(pages.get(1).getID()).size() == 2);
        ListView drawer = compact.findViewById(R.id.list_slidermenu);
        for (int i = 0; i < 2; i++) {
            // getView builds each drawer row fresh; its counter reads "3/3" for the first page and
            // "2/2" for the second once loading is done.
            View row = drawer.getAdapter().getView(i, null, drawer);
            assertEquals(i == 0 ? "3/3" : "2/2", ((TextView) row.findViewById(R.id.counter)).getText().toString());
        }
        // Tapping drawer row 1 moves the pager to page 1.
        drawer.performItemClick(null, 1, 1);
        assertEquals(1, ((ViewPager) compact.findViewById(R.id.pager)).getCurrentItem());

        // Contact from the options menu and Contact from the settings popup's dialog each start a
        // chooser, but they mail different recipients.
        compact.onOptionsItemSelected(new RoboMenuItem(R.id.nav_contact));
        assertMailApp(started(compact), "support@mail.example");
        clickPopupItem(compact.findViewById(R.id.ic_settings), R.id.nav_contact);
        dialog().findViewById(R.id.layout_email).performClick();
        assertMailApp(started(compact), "feedback@mail.example");

        // The layout switch stores full layout 1, starts MainActivity and finishes the compact
        // screen.
        compact.onOptionsItemSelected(new RoboMenuItem(R.id.action_switch));
        assertEquals(1, settings.getFullLayout());
        assertEquals(MainActivity.class.getName(), started(compact).getComponent().getClassName());
        assertTrue(compact.isFinishing());
    }

    @Test
    public void compactUpdateThatDeletesASiteKeepsEachTabOnItsOwnPage() {
        importSites();
        // Old Courier is inserted straight into the database with default flag 1 and position -1,
        // which puts it before the imported sites, as its first tab shows.
        Site courier = new Site();
        courier.SetSiteName("Old Courier");
        courier.SetSiteURL("http://localhost:18080/sample/courier/");
        courier.SetIsDefault(1);
        courier.SetPosition(-1);
        SiteItem courierFeed = new SiteItem();
        courierFeed.setSiteID(db.InsertSite(courier).getID());
        courierFeed.setSiteItemName("Old Courier");
        courierFeed.setSiteItemNameBackup("Old Courier");
        courierFeed.setSiteItemURL("http://localhost:18080/sample/courier/rss.xml");
        courierFeed.setSiteItemURLBackup("http://localhost:18080/sample/courier/rss.xml");
        db.InsertSiteItem(courierFeed);
        // These settings make CompactSiteActivity check for updates at launch, so the update
        // dialog appears.
        settings.setCountryCodeSelected("CA");
        settings.setDatabaseVersion(0);
        settings.setCheckUpdate(true);
        settings.setUpdateCheckDate(0);
        CompactSiteActivity compact = launch(CompactSiteActivity.class);
        assertEquals(List.of("Old Courier", "The Maple Ledger", "Prairie Gazette"), tabs(compact));
        waitUntil(() -> dialog() != null && dialog().findViewById(R.id.btnUpdateNow) != null);
        // The server also marks The Maple Ledger, stored here, and Harbor Daily, not stored here,
        // as updated.
        compact.siteListUpdate.get(0).setModify(1);
        compact.siteListUpdate.add(harborUpdate());
        dialog().findViewById(R.id.btnUpdateNow).performClick();
        // The update removes Old Courier, leaving two tabs; The Maple Ledger keeps four feeds, and
        // nothing is stored for the unstored entry.
        waitUntil(() -> tabs(compact).size() == 2);
        assertEquals(4, db.getAllSiteItemsBySiteID(ledger().getID()).size());
        assertEquals(0, db.getAllSiteItemsBySiteID(0).size());

        // Asks the pager's adapter for each page the way the pager does.
        ViewPager pager = compact.findViewById(R.id.pager);
        List<SiteItem> pages = db.GetAllSiteCompactItem();
        // Calls startUpdate, instantiateItem and finishUpdate in the order the pager itself uses.
        // Each page's fragment must carry the site item ID found at the same index in
        // GetAllSiteCompactItem, so a page that survives the deletion under a shifted index fails
        // here.
        pager.getAdapter().startUpdate(pager);
        for (int i = 0; i < 2; i++) {
            Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            assertEquals(pages.get(i).getID(), shown.getArguments().getInt("siteItemIDSelected"));
        }
        pager.getAdapter().finishUpdate(pager);
    }

    @Test
    public void editSiteRenamesAddsHidesAndResets() {
        EditSiteActivity edit = editLedger();
        int siteId = ledger().getID();
        ListView list = edit.findViewById(R.id.editSiteList);
        String tribune = "http://localhost:18080/sample/tribune/headlines.xml";
        // Tapping the first row opens its edit dialog; Save renames the feed and changes its URL,
        // which the database shows once the background save finishes.
        list.performItemClick(list.getChildAt(0), 0, 0);
        save("Front Page", tribune);
        waitUntil(() -> db.getSiteItemsBySiteID(siteId).get(0).getSiteItemName().equals("Front Page"));
        assertEquals(tribune, db.getSiteItemsBySiteID(siteId).get(0).getSiteItemURL());
        assertEquals("Front Page", ((TextView) list.getChildAt(0).findViewById(R.id.txtSiteName)).getText().toString());

        // Add opens an empty dialog, and the saved feed is appended as the fifth item.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        save("Harbour", "http://localhost:18080/sample/harbor/rss.xml");
        waitUntil(() -> list.getAdapter().getCount() == 5);
        assertEquals("Harbour", names(db.getSiteItemsBySiteID(siteId)).get(4));

        // Delete on row 1 (Business) takes it out of the list and out of getSiteItemsBySiteID.
        clickPopupItem(list.getChildAt(1).findViewById(R.id.button_popup), R.id.popup_menu_item_delete);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(4, list.getAdapter().getCount());
        assertFalse(names(db.getSiteItemsBySiteID(siteId)).contains("Business"));

        // Undo, once confirmed, restores the original four names and the first feed's original
        // URL; the list shows four rows again.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_undo));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("Top Stories", "Business", "Technology", "Latest"), names(db.getSiteItemsBySiteID(siteId)));
        assertEquals("http://localhost:18080/sample/ledger/top.xml", db.getSiteItemsBySiteID(siteId).get(0).getSiteItemURL());
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void editSiteAlertsOnEmptyUrlAndRejectsANonFeedUrl() {
        EditSiteActivity edit = editLedger();
        ListView list = edit.findViewById(R.id.editSiteList);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // An empty URL brings up an alert. Pressing OK reopens the edit dialog with the stored
        // URL, not the empty text.
        save("Top Stories", "");
        assertEquals(context.getString(R.string.url_not_empty), shadowOf(dialog()).getMessage().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("http://localhost:18080/sample/ledger/top.xml", ((EditText) dialog().findViewById(R.id.url)).getText().toString());

        // This page exists but is not a feed: a toast reports it, the dialog keeps the typed URL,
        // and the stored URL stays unchanged.
        String page = "http://localhost:18080/sample/ledger/";
        save("Top Stories", page);
        waitUntil(() -> ("No feed found at " + page).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(page, ((EditText) dialog().findViewById(R.id.url)).getText().toString());
        assertEquals("http://localhost:18080/sample/ledger/top.xml", db.getSiteItemsBySiteID(ledger().getID()).get(0).getSiteItemURL());
    }

    @Test
    public void emptyTitleAlertInAddModeReopensInAddMode() {
        EditSiteActivity edit = editLedger();
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        // An empty title brings up its own alert. After OK the dialog is still in add mode, so the
        // later valid save adds a fifth feed rather than editing one.
        save("", "http://localhost:18080/sample/harbor/rss.xml");
        assertEquals(context.getString(R.string.title_not_empty), shadowOf(dialog()).getMessage().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        save("Harbour", "");
        assertEquals(context.getString(R.string.url_not_empty), shadowOf(dialog()).getMessage().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        save("Harbour", "http://localhost:18080/sample/harbor/rss.xml");
        waitUntil(() -> db.getSiteItemsBySiteID(ledger().getID()).size() == 5);
        assertTrue(names(db.getSiteItemsBySiteID(ledger().getID())).contains("Harbour"));
    }

    @Test
    public void draggingReordersSitesAndFeeds() {
        importSites();
        MainActivity main = launch(MainActivity.class);
        // Dragging row 0 onto row 1 swaps the first two sites in stored order.
        drag(main.findViewById(R.id.siteList), 0, 1);
        assertEquals("Prairie Gazette", db.getAllSite().get(0).GetSiteName());

        // After the swap, index 1 is The Maple Ledger; dragging its feed 0 onto row 3 moves Top
        // Stories to the end.
        EditSiteActivity edit = launch(EditSiteActivity.class, siteIntent(EditSiteActivity.class, db.getAllSite().get(1)));
        drag(edit.findViewById(R.id.editSiteList), 0, 3);
        assertEquals(List.of("Business", "Technology", "Latest", "Top Stories"), names(db.getSiteItemsBySiteID(db.getAllSite().get(1).getID())));
    }
}
