/*
 * Walks the first-run path: choosing a country, choosing and importing its newspapers, then
 * choosing notification topics. clickNext relies on Next being the last child of the list's
 * parent, and row lays the list out so that row views exist before they are read. newspapersOf
 * launches the newspaper screen for one country code and waits for its adapter, which is set
 * asynchronously. The tests check filtering, the choice carried to the next screen, warnings when
 * nothing is chosen, the rows stored on import, and topic switches kept in the db.
 */
package com.fenrivik.canewspapers;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivik.canewspapers.Model.FCMTopic;
import com.fenrivik.canewspapers.Model.Site;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnboardingTest extends AppTestBase {

    /** Next is the last view of the screen's root, under the list. */
    private static void clickNext(ListView list) {
        ViewGroup root = (ViewGroup) list.getParent();
        root.getChildAt(root.getChildCount() - 1).performClick();
    }

    private static View row(ListView list, int position) {
        // populateItems builds the row views so getChildAt finds them; the position is a child
        // index, matching the adapter position only while the list shows its top.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.edtSearchCountry)).setText(text);
    }

    private ListView newspapersOf(String countryCode) {
        Intent intent = new Intent(context, SelectNewspapersActivity.class).putExtra("COUNTRY_CODE", countryCode);
        ListView list = launch(SelectNewspapersActivity.class, intent).findViewById(R.id.listViewNewspapers);
        // The adapter is set asynchronously, so callers get the list only once it is non-null.
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void countryListFiltersAndNextOpensNewspapersOfChosenCountry() {
        SelectCountryActivity activity = launch(SelectCountryActivity.class);
        ListView list = activity.findViewById(R.id.listCountry);
        // Two countries are listed, and the filter "united" leaves one.
        assertEquals(2, list.getAdapter().getCount());
        type(activity, "united");
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("United States", ((TextView) row.findViewById(R.id.countryName)).getText().toString());
        // Clicking the row chooses US; clearing the filter keeps that choice, and Next still sends
        // US after filtering again.
        row.performClick();
        CountryAdapter adapter = (CountryAdapter) list.getAdapter();
        adapter.filter("");
        assertEquals("US", adapter.getSelectedCountry().getCountryCode());
        adapter.filter("united");
        clickNext(list);
        Intent next = started(activity);
        assertEquals(SelectNewspapersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("US", next.getStringExtra("COUNTRY_CODE"));
    }

    @Test
    public void nextWithNoCountryChosenSaysSoAndStays() {
        SelectCountryActivity activity = launch(SelectCountryActivity.class);
        // Filtering shows Canada but no row is clicked, so Next gives a toast and starts nothing.
        type(activity, "Canada");
        clickNext(activity.findViewById(R.id.listCountry));
        assertEquals(activity.getString(R.string.country_none_selected), ShadowToast.getTextOfLatestToast());
        assertNull(started(activity));
    }

    @Test
    public void newspapersSelectedAllAreImportedWithHotTrendSettings() {
        ListView list = newspapersOf("CA");
        Activity activity = (Activity) list.getContext();
        assertEquals("The Maple Ledger", ((Site) list.getAdapter().getItem(0)).GetSiteName());
        assertEquals("Prairie Gazette", ((Site) list.getAdapter().getItem(1)).GetSiteName());
        // Unselect then select all, so both newspapers are chosen from a known state.
        activity.findViewById(R.id.cbBoxUn).performClick();
        activity.findViewById(R.id.cbBoxAll).performClick();
        // An OpenGraph answer with no icon leaves a site without an icon path.
        Site ledger = (Site) list.getAdapter().getItem(0);
        // Waits until the icon lookup has replaced the favicon default, then clears the icon path.
        waitUntil(() -> !ledger.GetSiteIconPath().startsWith("http://www.google.com/"));
        ledger.SetSiteIconPath(null);
        clickNext(list);
        // Import runs asynchronously; both the next screen and the hot topic parameter for CA must
        // be in place before checking.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null
                && "hl=en-CA&gl=CA".equals(settings.getHotTopicParamURL()));
        assertEquals(NotificationTopicActivity.class.getName(), started(activity).getComponent().getClassName());
        assertEquals("http://localhost:18080/sample/trends/CA.xml", settings.getHotTrendURLNew());
        assertEquals(2, db.getAllSite().size());
        // A site with no icon path gets the favicon service URL built from its site URL when
        // stored.
        assertEquals("http://www.google.com/s2/favicons?domain_url=" + ledger.GetSiteURL(), db.getAllSite().get(0).GetSiteIconPath());
        // The first site stores four site items and the second stores one.
        assertEquals(4, db.getSiteItemsBySiteID(db.getAllSite().get(0).getID()).size());
        assertEquals(1, db.getSiteItemsBySiteID(db.getAllSite().get(1).getID()).size());
    }

    @Test
    public void nextWithNoNewspaperChosenWarns() {
        ListView list = newspapersOf("CA");
        Activity activity = (Activity) list.getContext();
        // Unselecting all and pressing Next shows an alert, stores no site and starts nothing.
        activity.findViewById(R.id.cbBoxUn).performClick();
        clickNext(list);
        assertEquals(activity.getString(R.string.no_newspaper_selected),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, db.getAllSite().size());
        assertNull(started(activity));
    }

    @Test
    public void topicSwitchIsStoredAndShownFromCacheAndDoneOpensMain() {
        // Granting the notification permission keeps the screen from asking for it during the
        // test.
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        settings.setCountryCodeSelected("CA");
        Intent intent = new Intent(context, NotificationTopicActivity.class).putExtra("SelectNewsPaper", "SelectNewsPaper");
        NotificationTopicActivity activity = launch(NotificationTopicActivity.class, intent);
        ListView list = activity.findViewById(R.id.listTopicNotification);
        View done = activity.findViewById(R.id.btDone);
        // Done becomes visible once the topics are loaded, so rows are read only after that.
        waitUntil(() -> done.getVisibility() == View.VISIBLE);
        View row = row(list, 0);
        assertEquals("Breaking news", ((TextView) row.findViewById(R.id.txtTopicName)).getText().toString());
        // Toggling row 0 subscribes topic ID 1 in the db.
        row.findViewById(R.id.tgTopic).performClick();
        assertEquals(1, db.getFCMTopicByID(1).getIsSubscribe());
        done.performClick();
        assertEquals(MainActivity.class.getName(), started(activity).getComponent().getClassName());

        // The second launch has no SelectNewsPaper extra; the two topics now list with Breaking
        // news at position 1 and its switch on.
        ListView again = launch(NotificationTopicActivity.class).findViewById(R.id.listTopicNotification);
        assertEquals(2, again.getAdapter().getCount());
        View cached = row(again, 1);
        assertEquals("Breaking news", ((TextView) cached.findViewById(R.id.txtTopicName)).getText().toString());
        assertTrue(((CompoundButton) cached.findViewById(R.id.tgTopic)).isChecked());

        // Breaking news's row view, recycled for the other topic, shows and switches that topic.
        FCMTopic other = (FCMTopic) again.getAdapter().getItem(0);
        // Passing Breaking news's view as the convert view makes the adapter reuse it for position
        // 0.
        View recycled = again.getAdapter().getView(0, cached, again);
        assertEquals(other.getTopicName(), ((TextView) recycled.findViewById(R.id.txtTopicName)).getText().toString());
        assertFalse(((CompoundButton) recycled.findViewById(R.id.tgTopic)).isChecked());
        recycled.findViewById(R.id.tgTopic).performClick();
        // Switching the other topic subscribes it and leaves topic 1 subscribed.
        assertEquals(1, db.getFCMTopicByID(other.getID()).getIsSubscribe());
        assertEquals(1, db.getFCMTopicByID(1).getIsSubscribe());
    }
}
