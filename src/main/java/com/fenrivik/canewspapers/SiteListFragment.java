/*
 * Shows the locally stored news sites in a reorderable list and keeps them in step with a
 * server-side site list for the selected country. onCreate may start a download of that list. The
 * downloaded text is decrypted, parsed and compared with the local database in CheckUpdate. If the
 * server version is newer, a dialog offers to apply it, and a background task then deletes,
 * updates and inserts rows. Both the summary and that task share siteListUpdate and
 * siteDeleteLocal. CheckUpdate uses databaseHelper and siteArrayList, which onCreateView assigns,
 * so the view must exist before the download result arrives. Row popups let the user delete or
 * edit a site, and the floating button opens country selection.
 */
package com.fenrivik.canewspapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.fenrivik.canewspapers.Model.Constanst;
import com.fenrivik.canewspapers.Model.DynamicListView;
import com.fenrivik.canewspapers.Model.Site;
import com.fenrivik.canewspapers.Model.SiteItem;
import com.fenrivik.canewspapers.Model.SitesSource;
import com.fenrivik.canewspapers.Model.Utitlites;
import com.fenrivik.canewspapers.database.DatabaseHelper;
import com.fenrivik.canewspapers.util.Utils;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SiteListFragment extends Fragment {
    DatabaseHelper databaseHelper;
    private String[] mPlanetTitles;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    /**
     * Rows read from the database. The whole list is replaced after each update or delete, and the
     * same list object is handed to both the list view and the adapter.
     */
    List<Site> siteArrayList;
    CustomSiteListAdapter customSiteListAdapter;
    DynamicListView listView;
    Settings settings;
    Activity activity;
    /**
     * Version from the last parsed server list, 1 until one is parsed. After an update it is saved
     * as the client version; if the user declines, it is saved as the ignored version.
     */
    int databaseServerVersion = 1;
    /**
     * Sites built from the server list by getContentToUpdate. Both callers fill it only while it
     * is empty, so it is built once per fragment instance. The summary and the update task both
     * read it.
     */
    ArrayList<Site> siteListUpdate = new ArrayList<>();
    /**
     * Local default sites whose URLs are absent from the server list; collected while the summary
     * is built and deleted first by the update task.
     */
    List<Site> siteDeleteLocal = new ArrayList<>();

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public static SiteListFragment newInstance() {
        return new SiteListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireActivity throws if the fragment is not attached. By onCreate it is attached, so
        // the activity is kept here for all later dialogs, intents and database helpers.
        this.activity = requireActivity();
        this.settings = new Settings(activity);
        try{
            // This only starts the download; the result is handled later on the main thread by
            // CheckUpdate. The catch covers errors raised while starting it, such as reading
            // settings or resources.
            ExecuteCheckUpdateData();
        }
        catch (Exception ex) {
            Log.e(Constanst.TAG_ERROR, ex.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_main, container, false);
        FloatingActionButton floatingActionButton = view.findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The country selection screen is started through the shared Utils helper, as are
                // the other screens in this fragment.
                Intent selectCountryActivity = new Intent(activity, SelectCountryActivity.class);
                Utils.CustomStartActivity(activity, selectCountryActivity);
            }
        });

        listView = (DynamicListView) view.findViewById(R.id.siteList);
        // The helper kept in this field is also used by CheckUpdate, the update task and the
        // adapter, so they all rely on this view having been created.
        databaseHelper = new DatabaseHelper(activity);
        siteArrayList = databaseHelper.getAllSite();
        // The list view and the adapter receive the same list and helper, so both work on the same
        // rows. The cast requires getAllSite to return an ArrayList.
        listView.setSiteList((ArrayList<Site>)siteArrayList, databaseHelper);
        customSiteListAdapter = new CustomSiteListAdapter(activity, siteArrayList);
        listView.setAdapter(customSiteListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItemAtPosition returns the adapter's getItem, the Site at that row. Only its
                // ID is passed on, so the detail screen loads the site itself.
                Site site = (Site) adapterView.getItemAtPosition(i);
                Intent detailSiteActivity = new Intent(activity, DetailSiteActivity.class);
                detailSiteActivity.putExtra(Constanst.SITE_ID_KEY, site.getID());
                Utils.CustomStartActivity(activity, detailSiteActivity);
            }
        });
        // Single choice mode lets at most one row be checked at a time.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        return view;
    }

    private void ExecuteCheckUpdateData() {
        // The check runs when the stored flag asks for it or when the date comparison against the
        // last check time allows it; otherwise nothing is downloaded.
        if (settings.getCheckUpdate() || Utitlites.CompareTwoDateTime_UpdateData_CheckAdmobKey(new Date(), String.valueOf(settings.getUpdateCheckDate())))
        {
            // The check time is stored before downloading, so a failed or empty download still
            // counts as the latest check.
            settings.setUpdateCheckDate(Utitlites.ConvertDateToLong(new Date()));
            // The URL is base_url, then "Resources/CountryList/", then the selected country code,
            // then "/database.txt". For example, code CA gives base_url followed by
            // Resources/CountryList/CA/database.txt.
            String url = String.format("%1$s%2$s%3$s%4$s", getResources().getString(R.string.base_url), "Resources/CountryList/", settings.getCountryCodeSelected(), "/database.txt");
            new BackgroundTaskAsyncCoroutine<String, Integer, String>(){
                @Override
                public String doInBackground(String... strings) {
                    // Starts as an empty string, so any connect or read failure is logged and
                    // yields empty text rather than null.
                    String result = "";
                    HttpURLConnection connection = null;
                    try{
                        connection = (HttpURLConnection) new URL(strings[0]).openConnection();
                        connection.connect();
                        InputStream inputStream = connection.getInputStream();
                        result = Utitlites.convertStreamToString(inputStream);
                        // The stream is closed here only after a successful read; the finally
                        // block disconnects in every case.
                        inputStream.close();
                    }
                    catch (Exception ex) {
                        Log.e(Constanst.TAG_ERROR, ex.getMessage());
                    }
                    finally {
                        if (connection != null)
                            connection.disconnect();
                    }
                    return result;
                }

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                public void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // Runs on the main thread after the download and passes the raw text, possibly
                    // empty, to CheckUpdate.
                    CheckUpdate(result);
                }
            }.execute(url);
        }
    }

    /**
     * Shows the update dialog only when the server version is newer than both the stored version
     * and the ignored version; otherwise it returns without a message. Any decrypt, parse or
     * dialog error is logged and dropped.
     */
    private void CheckUpdate(String sources){
        if (sources == null)
            return;
        if (sources != "")
        {
            String message = "", siteNamesNew = "", siteNamesUpdate = "", siteNamesDelete = "";
            String siteSourceDecryption = "";
            try
            {
                // The downloaded text is encrypted and must be decrypted before Gson can map it
                // onto SitesSource.
                siteSourceDecryption = Utitlites.DecryptionString(sources);
                SitesSource siteSources = (new Gson()).fromJson(siteSourceDecryption, SitesSource.class);
                // Gson's fromJson returns null for empty input, so an empty decryption result
                // stops here.
                if (siteSources == null)
                    return;
                databaseServerVersion = siteSources.version;
                int databaseClientVersion = settings.getDatabaseVersion();
                int databaseIgnoreVersion = settings.getDatabaseVersionIgnoreKey();
                // With server 5, client 4 and ignored 3, the dialog shows. With ignored 5, set
                // after No thanks, it stays hidden until the server reaches 6. With client 5,
                // nothing is offered.
                if (databaseServerVersion > databaseClientVersion && databaseIgnoreVersion < databaseServerVersion)
                {
                    // The list is built only once, so a second call reuses it instead of appending
                    // duplicate sites.
                    if (siteListUpdate.size() == 0)
                        getContentToUpdate(siteSources);
                    for (Site item: siteListUpdate)
                    {
                        // Modify codes are 0 for new, 1 for update and 2 for delete, matching the
                        // update task. A name is listed only when the local state fits: new only
                        // if not yet stored, update or delete only if already stored.
                        if (item.getModify() == 0 && !databaseHelper.checkSiteExist(item))
                            siteNamesNew += item.GetSiteName() + ",";
                        else if (item.getModify() == 1 && databaseHelper.checkSiteExist(item))
                            siteNamesUpdate += item.GetSiteName() + ",";
                        else if (item.getModify() == 2 && databaseHelper.checkSiteExist(item))
                            siteNamesDelete += item.GetSiteName() + ",";
                    }
                    //check siteDeleteLocal
                    for (Site item: siteArrayList)
                    {
                        // Sites still on the server are kept. Of the rest, only default sites
                        // (IsDefault 1) are queued for deletion, so sites the user added stay.
                        if (Contains(siteListUpdate, item.GetSiteURL()))
                            continue;
                        if (item.GetIsDefault() == 1)
                        {
                            siteDeleteLocal.add(item);
                            siteNamesDelete += item.GetSiteName() + ",";
                        }
                    }
                    // Drops the trailing comma, so "A,B," becomes "A,B"; an empty string stays
                    // empty.
                    siteNamesNew = siteNamesNew.length() > 0 ? siteNamesNew.substring(0, siteNamesNew.length() - 1) : siteNamesNew;
                    siteNamesUpdate = siteNamesUpdate.length() > 0 ? siteNamesUpdate.substring(0, siteNamesUpdate.length() - 1) : siteNamesUpdate;
                    siteNamesDelete = siteNamesDelete.length() > 0 ? siteNamesDelete.substring(0, siteNamesDelete.length() - 1) : siteNamesDelete;
                    // The summary gives one line each for new, updated and deleted names; a
                    // category with no sites shows nothing after its label.
                    message = String.format("\n - New: %1$s \n - Update: %2$s \n - Delete: %3$s \n", siteNamesNew, siteNamesUpdate, siteNamesDelete);
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    View dialogView = inflater.inflate(R.layout.update_database, null);
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    alertDialog.setView(dialogView);
                    alertDialog.setTitle(R.string.update_now);
                    // The dialog is created before the button listeners are set so that each
                    // listener can dismiss it.
                    AlertDialog dialog = alertDialog.create();
                    ((TextView) dialogView.findViewById(R.id.txtTitle)).setText(R.string.update_message);
                    Button buttonUpdateNow = dialogView.findViewById(R.id.btnUpdateNow);
                    buttonUpdateNow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try
                            {
                                // Stores the time again, so the next date comparison counts from
                                // when the update was chosen.
                                settings.setUpdateCheckDate(Utitlites.ConvertDateToLong(new Date()));
                                // Same guard as in CheckUpdate; the list has normally been built
                                // already, so this rarely does anything.
                                if (siteListUpdate.size() == 0)
                                    getContentToUpdate(siteSources);
                                dialog.dismiss();
                                // Runs the database writes off the main thread behind a progress
                                // dialog, then reloads the list in onPostExecute.
                                new BackgroundTaskAsyncCoroutine<Void, Integer, String>() {
                                    ProgressDialog mDialog;
                                    private final ProgressDialog progressDialog = new ProgressDialog(activity);

                                    @Override
                                    public void onPreExecute() {
                                        mDialog = new ProgressDialog(activity);
                                        mDialog.setMessage(getResources().getString(R.string.updating_newspaper));
                                        // Not cancelable, so the user cannot dismiss the progress
                                        // dialog and touch the list while rows are being changed.
                                        mDialog.setCancelable(false);
                                        mDialog.show();
                                        super.onPreExecute();
                                    }

                                    @Override
                                    public void onPostExecute(String result) {
                                        // Reloads from the database and builds a new adapter, so
                                        // added, renamed and removed sites and their new IDs
                                        // appear. The new list is shared with the list view as in
                                        // onCreateView.
                                        siteArrayList = databaseHelper.getAllSite();
                                        listView.setSiteList((ArrayList<Site>)siteArrayList, databaseHelper);
                                        customSiteListAdapter = new CustomSiteListAdapter(activity, siteArrayList);
                                        listView.setAdapter(customSiteListAdapter);
                                        mDialog.dismiss();
                                        super.onPostExecute(result);
                                    }

                                    // Returns true only if some item in the list has both the same
                                    // URL and the same name. A feed renamed on the server with an
                                    // unchanged URL therefore counts as missing locally.
                                    private boolean checkSiteItemIsExist(SiteItem siteItem, ArrayList<SiteItem> siteListUpdateItems){
                                        boolean isExist = false;
                                        for ( SiteItem item : siteListUpdateItems){
                                            if (item.getSiteItemURL().equals(siteItem.getSiteItemURL()) && item.getSiteItemName().equals(siteItem.getSiteItemName())){
                                                isExist = true;
                                                break;
                                            }
                                        }

                                        return isExist;
                                    }

                                    @Override
                                    public String doInBackground(Void... voids) {
                                        try
                                        {
                                            //Delete local default sites that are no longer on the server
                                            for (Site item: siteDeleteLocal) {
                                                // Deletions of local-only default sites run before
                                                // the server entries are processed.
                                                databaseHelper.DeleteSite(item);
                                            }
                                            Site siteLocal;
                                            for (Site item: siteListUpdate)
                                            {
                                                // The local row is looked up by URL, because server
                                                // entries carry no local ID; a site not stored here
                                                // comes back empty, with ID 0. For new sites this
                                                // lookup result is not used.
                                                siteLocal = databaseHelper.getSiteByURL(item.GetSiteURL());
                                                if (item.getModify() == 2) //Delete
                                                {
                                                    databaseHelper.DeleteSite(siteLocal);
                                                }
                                                else if (item.getModify() == 1) //Update
                                                {
                                                    // A site not stored here has nothing to update,
                                                    // and its items must not be stored without a site.
                                                    if (siteLocal.getID() == 0) continue;
                                                    //Check Site item local exist
                                                    ArrayList<SiteItem> siteItemsLocal = databaseHelper.getSiteItemsBySiteID(siteLocal.getID());
                                                    // Local items not found in the server entry, matched
                                                    // on URL and name, are deleted first.
                                                    for (SiteItem siteItemLocal :siteItemsLocal ) {
                                                        if (!checkSiteItemIsExist(siteItemLocal, item.getSiteItemList()))
                                                            databaseHelper.DeleteSiteItem(siteItemLocal); // delete local site items missing on the server
                                                    }
                                                    //Update All Site Items
                                                    for (SiteItem siteItemServer: item.getSiteItemList()) {
                                                        // Then every server item, including those matched
                                                        // locally, takes the local site ID and is passed to
                                                        // InsertSiteItem.
                                                        siteItemServer.setSiteID(siteLocal.getID());
                                                        databaseHelper.InsertSiteItem(siteItemServer);
                                                    }
                                                }
                                                else // New add newspaper
                                                {
                                                    // Skipped when the site is already stored, so
                                                    // applying the same list again does not add it
                                                    // twice.
                                                    if (!databaseHelper.checkSiteExist(item))
                                                    {
                                                        // The icon path is a favicon service address with
                                                        // the site URL appended.
                                                        item.SetSiteIconPath("http://www.google.com/s2/favicons?domain_url=" + item.GetSiteURL());
                                                        // This replaces the position set in
                                                        // getContentToUpdate with one past the largest
                                                        // stored position, read again for each new site.
                                                        item.SetPosition(databaseHelper.GetMaxSitePosition() + 1);
                                                        // The ID of the site returned by InsertSite is given
                                                        // to each item, so the items link to the new row.
                                                        item = databaseHelper.InsertSite(item);
                                                        for (SiteItem siteItem: item.getSiteItemList()) {
                                                            siteItem.setSiteID(item.getID());
                                                            databaseHelper.InsertSiteItem(siteItem);
                                                        }
                                                    }
                                                }
                                            }
                                            // The version and flag are saved only if the whole
                                            // loop finishes. An exception skips them, so the
                                            // stored version stays below the server's.
                                            settings.setDatabaseVersion(databaseServerVersion);
                                            settings.setCheckUpdate(false);
                                        }
                                        catch (Exception ex) {
                                            Log.e(Constanst.TAG_ERROR, ex.getMessage());
                                        }
                                        // The result is not used; onPostExecute reloads the list
                                        // whatever happened here.
                                        return null;
                                    }
                                }.execute();
                            }
                            catch (Exception ex) {
                                Log.e(Constanst.TAG_ERROR, ex.getMessage());
                            }
                        }
                    });

                    Button buttonRemind = dialogView.findViewById(R.id.btnRemindLate);
                    buttonRemind.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Remind later stores nothing, so the versions are unchanged and the
                            // same update can be offered at a later check.
                            dialog.dismiss();
                        }
                    });

                    Button buttonCancel = dialogView.findViewById(R.id.btnNoThanks);
                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Saves the server version as ignored, which keeps the offer hidden
                            // until the server publishes a higher version.
                            settings.setDatabaseVersionIgnoreKey(databaseServerVersion);
                            dialog.dismiss();
                        }
                    });

                    TextView textViewMoreDetail = (TextView) dialogView.findViewById(R.id.txtMoreDetail);
                    textViewMoreDetail.setText(message);

                    dialog.show();
                }
            }
            catch (Exception ex) {
                Log.e(Constanst.TAG_ERROR, ex.getMessage());
            }
        }
    }

    /**
     * Turns each server entry into a Site with its SiteItem list and appends it to siteListUpdate.
     * Positions start at the current largest stored position and rise by one per entry: a maximum
     * of 7 with three entries gives 7, 8 and 9.
     */
    private void getContentToUpdate(SitesSource siteSources){
        int position = databaseHelper.GetMaxSitePosition();
        for (SitesSource.SiteSource siteSource : siteSources.getSites())
        {
            Site site = new Site();
            site.SetSiteName(siteSource.getName());
            site.SetSiteURL(siteSource.getUrl());
            site.SetIsDefault(siteSource.is_default());
            site.setModify(siteSource.getModify());
            site.SetPosition(position);
            site.setCountryCode(settings.getCountryCodeSelected());
            siteListUpdate.add(site);
            position++;
            // An isLeaf of 0 means the entry has a feeds array, and each feed becomes an item with
            // positions from 0. Otherwise the site gets one item built from the entry's own name,
            // URL and encoding.
            if (siteSource.isLeaf() == 0)
            {
                SitesSource.SiteItemSource[] siteItemSources = siteSource.getfeeds();
                ArrayList<SiteItem> siteItemList = new ArrayList<SiteItem>();
                int j = 0;
                for (SitesSource.SiteItemSource siteItemSource : siteItemSources)
                {
                    SiteItem siteItem = new SiteItem();
                    // The site is not stored yet, so this copies the ID a new Site holds. The
                    // update task sets the real site ID before inserting items.
                    siteItem.setSiteID(site.getID());
                    siteItem.setSiteItemName(siteItemSource.getName());
                    siteItem.setSiteItemURL(siteItemSource.getUrl());
                    // The backup name and URL are set to the same server values as the main
                    // fields.
                    siteItem.setSiteItemNameBackup(siteItemSource.getName());
                    siteItem.setSiteItemURLBackup(siteItemSource.getUrl());
                    siteItem.setIsFavorite(siteItemSource.isDirect());
                    siteItem.setIsSync(0);
                    siteItem.setPosition(j);
                    // Server items are marked as default (1), not synced (0) and not hidden (0).
                    siteItem.setIsDefault(1);
                    siteItem.setEncoding(siteItemSource.getEncoding());
                    siteItem.setIsHide(0);
                    siteItemList.add(siteItem);
                    j++;
                }
                site.setSiteItemList(siteItemList);
            }
            else
            {
                ArrayList<SiteItem> siteItemList = new ArrayList<SiteItem>();
                SiteItem siteItem = new SiteItem();
                siteItem.setSiteID(site.getID());
                siteItem.setSiteItemName(siteSource.getName());
                siteItem.setSiteItemURL(siteSource.getUrl());
                siteItem.setSiteItemNameBackup(siteSource.getName());
                siteItem.setSiteItemURLBackup(siteSource.getUrl());
                siteItem.setIsFavorite(siteSource.isDirect());
                siteItem.setIsSync(0);
                siteItem.setPosition(0);
                siteItem.setIsDefault(1);
                siteItem.setIsHide(0);
                siteItem.setEncoding(siteSource.getEncoding());
                siteItemList.add(siteItem);
                site.setSiteItemList(siteItemList);
            }
        }
    }

    /**
     * Returns true when any site's URL equals the given one exactly, comparing with equals; an
     * empty list gives false.
     */
    boolean Contains(List<Site> listSite, String siteURL){
        boolean result = false;
        for (Site site : listSite)
        {
            if (site.GetSiteURL().equals(siteURL))
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * mIdMap maps each Site to its index when the adapter is built. Because hasStableIds returns
     * true, getItemId answers from this map rather than from row positions.
     */
    public class CustomSiteListAdapter extends BaseAdapter {
        HashMap<Site, Integer> mIdMap = new HashMap<>();
        private List<Site> listData;
        private LayoutInflater layoutInflater;
        final int INVALID_ID = -1;

        public CustomSiteListAdapter(Context aContext, List<Site> listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(aContext);
            // The map is filled only here. After every reload a new adapter is built instead of
            // updating this one, so the map always matches the list it was created with.
            for (int i = 0; i < listData.size(); ++i) {
                mIdMap.put(listData.get(i), i);
            }
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions outside the map's range return INVALID_ID, -1.
            if (position < 0 || position >= mIdMap.size()) {
                return INVALID_ID;
            }
            Object item = getItem(position);
            // Returns the index stored for that Site; for example, the third site at construction
            // gives 2.
            return mIdMap.get(item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Site site = listData.get(position);
            final ViewHolder holder;
            // New rows are inflated and their holder is kept as the tag. Recycled rows reuse the
            // holder, so the popup listener is attached once per row view.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.site_list_rows, null);
                holder = new ViewHolder();
                holder.siteName = (TextView) convertView.findViewById(R.id.txtSiteName);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imgSiteImage);
                holder.imageViewPopup = (ImageView) convertView.findViewById(R.id.button_popup);
                // This TextView is never added to the layout. It stores the current row's site ID
                // as text so that the single popup listener reads the ID of whichever site the
                // recycled row now shows.
                holder.siteIdTemp = new TextView(activity);
                holder.imageViewPopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The site is reloaded from the database by that ID when the popup opens,
                        // so the menu acts on the stored row.
                        final Site sitePopup = databaseHelper.getSiteByID(Integer.parseInt(holder.siteIdTemp.getText().toString()));
                        PopupMenu popup = new PopupMenu(activity, holder.imageViewPopup);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.site_list_popup, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    case R.id.popup_menu_item_delete:
                                        DeleteSite(sitePopup);
                                        return true;
                                    case R.id.popup_menu_item_edit:
                                        Intent editSiteActivity = new Intent(activity, EditSiteActivity.class);
                                        editSiteActivity.putExtra(Constanst.SITE_ID_KEY, sitePopup.getID());
                                        Utils.CustomStartActivity(activity, editSiteActivity);
                                        return true;
                                    case R.id.popup_menu_item_reodering:
                                        // Reordering from the menu only shows a toast.
                                        Toast.makeText(activity, R.string.reordering_newspaper, Toast.LENGTH_SHORT).show();
                                        return true;
                                    default:
                                        return false;
                                }
                            }
                        });
                        popup.show();
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Set on every call, for new and recycled rows alike, so a recycled row never shows
            // the previous site.
            holder.siteName.setText(site.GetSiteName());
            holder.siteIdTemp.setText(String.valueOf(site.getID()));
            // Glide loads the stored icon path and resizes it to 24 by 24 pixels with
            // override(24).
            Glide.with(activity).load(site.GetSiteIconPath()).override(24).into(holder.imageView);
            return convertView;
        }

        /**
         * Asks for confirmation first. On Delete, it removes the site, reloads the list and builds
         * a new adapter as after an update, then shows a toast with the site name inserted into
         * the message.
         */
        private void DeleteSite(Site site){
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.delete)
                    .setMessage(String.format(getResources().getString(R.string.delete_confirm), site.GetSiteName()))
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            databaseHelper.DeleteSite(site);
                            siteArrayList = databaseHelper.getAllSite();
                            listView.setSiteList((ArrayList<Site>)siteArrayList, databaseHelper);
                            customSiteListAdapter = new CustomSiteListAdapter(activity, siteArrayList);
                            listView.setAdapter(customSiteListAdapter);
                            dialog.dismiss();
                            Toast.makeText(activity, String.format(getResources()
                                    .getString(R.string.delete_newspaper_success), site.GetSiteName()), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }

        @Override
        public boolean hasStableIds() {
            // Tells the list that getItemId values from mIdMap stay attached to their sites.
            return true;
        }

        /**
         * Keeps a row's child views so that recycled rows skip findViewById.
         */
        class ViewHolder {
            ImageView imageView;
            TextView siteName;
            TextView siteIdTemp;
            ImageView imageViewPopup;
        }
    }
}
