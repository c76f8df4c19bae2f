/*
 * Exercises the notifications screen, the settings screen, the billing screen with no store, and
 * the dialogs shown when CompactSiteActivity launches. feed stores articles with a favourite flag,
 * press answers the newest alert dialog by button, and change calls a preference's change listener
 * directly. dialogTitlesOfLaunch clears the record of shown dialogs and collects the titles from
 * one fresh launch, so each call sees only that launch's dialogs. The settings test checks that
 * clearing the cache keeps favourite articles and resets a site's loaded time.
 */
package com.fenrivik.canewspapers;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivik.canewspapers.Model.FeedData;
import com.fenrivik.canewspapers.Model.SiteItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationSettingsTest extends AppTestBase {
    /**
     * Base for every article link; feed appends the title length, so titles of different lengths
     * get distinct links.
     */
    private static final String LINK = "http://localhost:18080/sample/ledger/2026/12/";

    /**
     * Stores one article under siteItemId with its description equal to its title; favourite 1
     * marks an article that the cache clear keeps.
     */
    private void feed(int siteItemId, String title, int favourite) {
        FeedData feed = new FeedData();
        feed.setSiteItemID(siteItemId);
        feed.setTitle(title);
        feed.setDescription(title);
        feed.setLink(LINK + title.length() + ".html");
        feed.setIsFavorite(favourite);
        db.InsertFeedData(feed);
    }

    /**
     * Clicks the given button of the newest alert dialog, so the dialog must already be shown.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
    }

    private static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void notificationsOpenReadAllDeleteAllAndBack() {
        // Both articles share site item 7777777, which every later count and delete in this test
        // uses.
        feed(7777777, "Harbour footbridge reopens", 0);
        feed(7777777, "Winter bonspiel", 0);
        NotificationActivity screen = launch(NotificationActivity.class);
        ListView list = screen.findViewById(R.id.listFeedNotification);
        assertEquals(2, list.getAdapter().getCount());

        // Row 0 is Winter bonspiel, whose 15-character title gives the expected link, so the
        // later-inserted article is listed first; opening it leaves 1 of the 2 articles unread.
        list.performItemClick(null, 0, 0);
        Intent open = started(screen);
        assertEquals(ArticleDetailActivity.class.getName(), component(open));
        assertEquals(LINK + 15 + ".html", open.getStringExtra("FEED_URL"));
        assertEquals(1, db.CountFeedDataUnRead(7777777));

        // Read all brings the unread count from 1 to 0.
        shadowOf(screen).clickMenuItem(R.id.readAll);
        assertEquals(0, db.CountFeedDataUnRead(7777777));

        // Delete all only asks first; the positive button deletes, the list then empties
        // asynchronously, and a deleted toast follows.
        shadowOf(screen).clickMenuItem(R.id.delete_all);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, db.getFeedDatabySiteItemID(7777777).size());
        assertEquals(context.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());

        // Back starts MainActivity rather than only closing the screen.
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), component(started(screen)));
    }

    private static boolean change(Preference preference, Object value) {
        // Calls the listener directly and returns whether it accepts the value; no preference view
        // is clicked.
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    @Test
    public void settingsStoreBrowserChoiceClearCacheAndSwitchLayout() {
        SiteItem site = new SiteItem();
        site.setSiteItemURL(LINK + "rss.xml");
        site.setSiteItemURLBackup(LINK + "rss.xml");
        // Loaded time is set nonzero so the reset to 0 by the cache clear can be seen.
        site.setLoadedTime(20261217083000L);
        site = db.InsertSiteItem(site);
        feed(site.getID(), "Harbour footbridge reopens", 1);
        feed(site.getID(), "Winter bonspiel", 0);
        UserSettingActivity screen = launch(UserSettingActivity.class);

        assertTrue(change(screen.findPreference("extra_browser"), true));
        assertTrue(settings.getIsExtralWebBrowser());
        // Writes the Vibration and PlaySound keys straight into default shared preferences; the
        // settings getters read the same values.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("Vibration", false).putBoolean("PlaySound", true).commit();
        assertFalse(settings.getVibrate());
        assertTrue(settings.getRingtone());

        Preference clear = screen.findPreference("clear_cached");
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        // This dialog confirms the clear with its neutral button, not the positive one.
        press(DialogInterface.BUTTON_NEUTRAL);
        waitUntil(() -> context.getString(R.string.clear_data_success).equals(ShadowToast.getTextOfLatestToast()));
        // Only the favourite article survives the clear, and the site's loaded time is reset to 0.
        assertEquals(1, db.getAllFeedData().size());
        assertEquals(1, db.getAllFeedData().get(0).getIsFavorite());
        assertEquals(0, db.getSiteItemsByID(site.getID()).getLoadedTime());

        // Choosing layout "0" stores 0, starts CompactSiteActivity and finishes the settings
        // screen.
        change(screen.findPreference("FULL_LAYOUT_KEY"), "0");
        assertEquals(0, settings.getFullLayout());
        assertEquals(CompactSiteActivity.class.getName(), component(started(screen)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void purchaseWithoutStoreKeepsAds() {
        InAppBillingActivity screen = launch(InAppBillingActivity.class);
        TextView status = screen.findViewById(R.id.txtBillingStatus);
        // Without a store the status text ends as billing_unavailable and ads stay unblocked.
        waitUntil(() -> status.getText().toString().equals(context.getString(R.string.billing_unavailable)));
        assertFalse(settings.getIsAdsBlocked());
    }

    private static List<String> dialogTitlesOfLaunch() {
        // Resetting first means only dialogs from the coming launch are counted, in shown order.
        ShadowDialog.reset();
        launch(CompactSiteActivity.class);
        List<String> titles = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) titles.add(shadowOf(dialog).getTitle().toString());
        return titles;
    }

    @Test
    public void whatsNewOncePerVersionAndRatePromptUntilNoThanks() {
        String rate = context.getString(R.string.rate, context.getString(R.string.app_name));
        // Launch count 2 shows only what's new; at count 3 only the rate prompt shows, so what's
        // new appears once.
        settings.setLaunchAppCount(2);
        assertEquals(List.of(context.getString(R.string.what_new)), dialogTitlesOfLaunch());

        settings.setLaunchAppCount(3);
        assertEquals(List.of(rate), dialogTitlesOfLaunch());
        Dialog prompt = ShadowDialog.getLatestDialog();
        // No thanks closes the prompt and sets the don't-show flag, after which a launch shows no
        // dialog.
        prompt.findViewById(R.id.btnNoThanks).performClick();
        assertFalse(prompt.isShowing());
        assertTrue(settings.getRatingDontShow());

        assertEquals(List.of(), dialogTitlesOfLaunch());

        // Update on a device with no app store: the prompt is done and the app goes on.
        settings.setRatingDontShow(false);
        assertEquals(List.of(rate), dialogTitlesOfLaunch());
        // With activity checking on, starting an intent that no installed activity handles throws,
        // as on a device with no store; Update now must still mark the prompt done.
        shadowOf((Application) context).checkActivities(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUpdateNow).performClick();
        assertTrue(settings.getRatingDontShow());
    }
}
