/*
 * Lets the user maintain the entries of one site stored through DatabaseHelper: rename an entry or
 * change its URL, add new entries, hide entries and reset the site to its defaults. onCreate loads
 * the site named by the SITE_ID extra and its entries, then hands that one list to both the
 * SiteItemDynamicListView and CustomSiteItemListAdapter. Every change is written through
 * databaseHelper first. The list is then reloaded and a new adapter is built, so the view, the
 * adapter's id map and the database agree. Saving from the edit dialog first checks the URL's feed
 * content on a background thread, and it writes only when that check passes. Deleting sets isHide
 * instead of removing the row, and reset restores the backup name and URL of every entry.
 */
package com.fenrivik.canewspapers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.fenrivik.canewspapers.Model.Constanst;
import com.fenrivik.canewspapers.Model.Site;
import com.fenrivik.canewspapers.Model.SiteItem;
import com.fenrivik.canewspapers.Model.SiteItemDynamicListView;
import com.fenrivik.canewspapers.Model.Utitlites;
import com.fenrivik.canewspapers.database.DatabaseHelper;
import com.fenrivik.canewspapers.util.LocaleHelper;

import java.util.HashMap;
import java.util.List;

/**
 * Screen state is kept in package-private fields, so the anonymous listeners and the inner adapter
 * class can read and replace it directly.
 */
public class EditSiteActivity extends AppCompatActivity {
    DatabaseHelper databaseHelper;
    /**
     * This list instance is passed to both listView and the adapter, and it is reassigned after
     * every reload; row positions from clicks index into it directly.
     */
    List<SiteItem> siteItemArrayList;
    CustomSiteItemListAdapter customSiteListAdapter;
    /**
     * Holds this activity so the anonymous listeners and the inner adapter can use it as a
     * Context.
     */
    EditSiteActivity activity;
    Site siteSelected;
    /**
     * Comes from the SITE_ID intent extra and defaults to 1 when the extra is absent; every query
     * and insert in this screen uses it.
     */
    int siteID;
    SiteItemDynamicListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_site);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        activity = this;
        databaseHelper = new DatabaseHelper(this);
        siteID = getIntent().getIntExtra(Constanst.SITE_ID_KEY, 1);
        // The returned Site is used at once for the title, so a SITE_ID with no matching site
        // fails here.
        siteSelected = databaseHelper.getSiteByID(siteID);
        getSupportActionBar().setTitle(siteSelected.GetSiteName());

        siteItemArrayList = databaseHelper.getSiteItemsBySiteID(siteID);

        listView = findViewById(R.id.editSiteList);
        // The list view receives the same list object and databaseHelper as the adapter in the
        // next lines, so both work on one shared ordering.
        listView.setSiteList(siteItemArrayList, databaseHelper);
        customSiteListAdapter = new CustomSiteItemListAdapter(this, siteItemArrayList);
        listView.setAdapter(customSiteListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes siteItemArrayList directly, which holds because the
                // adapter was built from this same list.
                SiteItem siteItemPopup = siteItemArrayList.get(position);
                ShowEditDialog(siteItemPopup.getSiteItemName(), siteItemPopup.getSiteItemURL(), false, siteItemPopup);
            }
        });
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_site_main_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home behaves like back, undo asks to reset the site, and add opens an empty dialog in
        // add mode with no existing item; every other id goes to the superclass.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_undo:
                ResetSiteToDefault(siteSelected);
                return true;
            case R.id.action_add:
                ShowEditDialog("", "", true, null);
                // The break falls through to the shared return true after the switch.
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Asks for confirmation with the site name in the message, and only the positive button
     * changes anything. The parameter supplies just that name; the entries are looked up through
     * the siteID field.
     */
    private void ResetSiteToDefault(Site siteSelected) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.reset_to_default)
                .setMessage(String.format(getResources().getString(R.string.reset_confirm), siteSelected.GetSiteName()))
                .setIcon(android.R.drawable.ic_dialog_alert)

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.

                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Entries are renumbered 0, 1, 2, ... in the order getAllSiteItemsBySiteID
                        // returns them, so three entries end up at positions 0, 1 and 2 whatever
                        // their previous order.
                        int position = 0;
                        for (SiteItem item : databaseHelper.getAllSiteItemsBySiteID(siteID)) {
                            // Entries with isDefault 0 are hidden and those with 1 are shown
                            // again; any other isDefault value leaves isHide as it was.
                            if (item.getIsDefault() == 0)
                                item.setIsHide(1);
                            else if (item.getIsDefault() == 1)
                                item.setIsHide(0);

                            item.setPosition(position);
                            // Name and URL are copied back from their backup fields, which undoes
                            // any edits made through the dialog.
                            item.setSiteItemName(item.getSiteItemNameBackup());
                            item.setSiteItemURL(item.getSiteItemURLBackup());
                            databaseHelper.UpdateSiteItem(item);

                            position++;
                        }

                        // Reload, hand the list to the view and build a fresh adapter, so the id
                        // map matches the reset order.
                        siteItemArrayList = databaseHelper.getSiteItemsBySiteID(siteID);
                        listView.setSiteList(siteItemArrayList, databaseHelper);
                        customSiteListAdapter = new CustomSiteItemListAdapter(activity, siteItemArrayList);
                        listView.setAdapter(customSiteListAdapter);
                    }
                })

                // A null listener allows the button to dismiss the dialog and take no further action.

                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Builds and shows the add/edit dialog prefilled with title and URL. isAddNew chooses between
     * inserting a new entry and updating siteItem, which is null when adding. Empty fields or a
     * failed feed check reopen this method recursively, so each retry is a fresh dialog.
     */
    private void ShowEditDialog(final String title, final String URL, final boolean isAddNew, final SiteItem siteItem) {
        final View customView = LayoutInflater.from(activity).inflate(R.layout.custom_dialog_add_item, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(customView);
        final EditText txtTitle = customView.findViewById(R.id.title);
        final EditText txtURL = customView.findViewById(R.id.url);
        txtTitle.setText(title);
        txtURL.setText(URL);
        // Not cancelable, so the dialog closes only through Save or Cancel and never by tapping
        // outside it.
        builder.setCancelable(false)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty title shows an alert, and its OK button reopens the dialog with
                        // the title, URL, mode and siteItem this call received, not the text the user
                        // typed.
                        if (txtTitle.getText().length() == 0) {
                            new AlertDialog.Builder(activity)
                                    .setTitle(getResources().getString(R.string.empty))
                                    .setMessage(getResources().getString(R.string.title_not_empty))

                                    // Specifying a listener allows you to take an action before dismissing the dialog.
                                    // The dialog is automatically dismissed when a dialog button is clicked.
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            ShowEditDialog(title, URL, isAddNew, siteItem);
                                        }
                                    })

                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                            txtTitle.setFocusable(true);
                        } else if (txtURL.getText().length() == 0) {
                            new AlertDialog.Builder(activity)
                                    .setTitle(getResources().getString(R.string.empty))
                                    .setMessage(getResources().getString(R.string.url_not_empty))

                                    // Specifying a listener allows you to take an action before dismissing the dialog.
                                    // The dialog is automatically dismissed when a dialog button is clicked.
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            ShowEditDialog(title, URL, isAddNew, siteItem);
                                        }
                                    })

                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                            txtURL.setFocusable(true);
                        } else {
                            try {
                                // Runs on the thread pool executor so it does not queue behind
                                // other AsyncTasks; the outcome is handled in
                                // MyAsyncTask.onPostExecute on the UI thread. An exception while
                                // starting the task is only logged.
                                new MyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, txtURL.getText().toString());
                            } catch (Exception ex) {
                                Log.e(Constanst.TAG_ERROR, ex.getMessage());
                            }
                        }
                    }

                    // Local to the Save listener, so it captures isAddNew, siteItem and both text
                    // fields from the enclosing call. Its flow is: show a progress dialog, check
                    // the feed, then save or reopen the dialog.
                    class MyAsyncTask extends AsyncTask<String, Void, Boolean> {
                        private ProgressDialog progressDialog = new ProgressDialog(activity);
                        ProgressDialog mDialog;

                        @Override
                        protected void onPreExecute() {
                            // Created in onPreExecute on the UI thread and dismissed first in
                            // onPostExecute.
                            mDialog = new ProgressDialog(activity);
                            mDialog.setMessage(getResources().getString(R.string.checking_feed_content));
                            mDialog.setCancelable(true);
                            mDialog.show();
                        }

                        @Override
                        protected Boolean doInBackground(String... urls) {
                            // urls[0] is the URL text read when Save was pressed; the boolean
                            // result decides the branch in onPostExecute.
                            return Utitlites.checkFeedContent(urls[0]);
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            super.onPostExecute(result);
                            // dismiss progress dialog and update ui
                            mDialog.dismiss();
                            // Edit mode writes the field values back into the existing siteItem
                            // object and updates its row, then reloads the list and rebuilds the
                            // adapter as the add branch does.
                            if (!isAddNew) {
                                if (result) {
                                    siteItem.setSiteItemName(txtTitle.getText().toString());
                                    siteItem.setSiteItemURL(txtURL.getText().toString());
                                    databaseHelper.UpdateSiteItem(siteItem);
                                    siteItemArrayList = databaseHelper.getSiteItemsBySiteID(siteID);
                                    listView.setSiteList(siteItemArrayList, databaseHelper);
                                    customSiteListAdapter = new CustomSiteItemListAdapter(activity, siteItemArrayList);
                                    listView.setAdapter(customSiteListAdapter);
                                    Toast.makeText(activity, R.string.saved_success, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(activity, String.format(getResources().getString(R.string.url_feed_invalid), txtURL.getText().toString()), Toast.LENGTH_LONG).show();
                                    // On an invalid feed the dialog reopens with what the user
                                    // typed, so the input is kept for correction.
                                    ShowEditDialog(txtTitle.getText().toString(), txtURL.getText().toString(), false, siteItem);
                                }
                            } else {
                                if (result) {
                                    // This local SiteItem shadows the siteItem parameter, which is
                                    // null in add mode.
                                    SiteItem siteItem = new SiteItem();
                                    siteItem.setSiteItemName(txtTitle.getText().toString());
                                    siteItem.setSiteItemURL(txtURL.getText().toString());
                                    siteItem.setSiteItemNameBackup(txtTitle.getText().toString());
                                    siteItem.setSiteItemURLBackup(txtURL.getText().toString());
                                    // isDefault 0 marks the entry as user-added, so a later reset
                                    // hides it.
                                    siteItem.setIsDefault(0);
                                    // Takes the highest position among this site's entries plus
                                    // one, so a maximum of 7 gives 8 and the new entry sorts after
                                    // the existing ones.
                                    int maxPosition = -1;
                                    for (SiteItem item : databaseHelper.getAllSiteItemsBySiteID(siteID))
                                        maxPosition = Math.max(maxPosition, item.getPosition());
                                    siteItem.setPosition(maxPosition + 1);
                                    siteItem.setSiteID(siteID);
                                    databaseHelper.InsertSiteItem(siteItem);
                                    // Reload after the insert so the list, the view and a new id
                                    // map include the row.
                                    siteItemArrayList = databaseHelper.getSiteItemsBySiteID(siteID);

                                    listView.setSiteList(siteItemArrayList, databaseHelper);
                                    customSiteListAdapter = new CustomSiteItemListAdapter(activity, siteItemArrayList);
                                    listView.setAdapter(customSiteListAdapter);
                                    Toast.makeText(activity, R.string.saved_success, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(activity, String.format(getResources().getString(R.string.url_feed_invalid), txtURL.getText().toString()), Toast.LENGTH_LONG).show();
                                    // A failed check in add mode reopens the dialog still in add
                                    // mode; siteItem is null here, which the insert path never
                                    // reads.
                                    ShowEditDialog(txtTitle.getText().toString(), txtURL.getText().toString(), true, siteItem);
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //  Action for 'NO' Button
                        dialog.cancel();
                    }
                });
        // The dialog is created here, but Save's work runs later in MyAsyncTask, after this method
        // has returned.
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Adapts a list of SiteItem to rows with a name and a popup button. Ids come from mIdMap,
     * which is built once in the constructor, so the activity builds a new adapter after each
     * change instead of notifying this one.
     */
    public class CustomSiteItemListAdapter extends BaseAdapter {

        /**
         * Maps each item object to its index at construction time and supplies the stable ids that
         * hasStableIds promises.
         */
        HashMap<SiteItem, Integer> mIdMap = new HashMap<SiteItem, Integer>();
        private List<SiteItem> listData;
        private LayoutInflater layoutInflater;
        final int INVALID_ID = -1;


        public CustomSiteItemListAdapter(Context aContext, List<SiteItem> listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(aContext);
            // For a list of three items the ids are 0, 1 and 2, in list order.
            for (int i = 0; i < listData.size(); i++) {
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
            // Positions outside the map's range return INVALID_ID (-1) instead of throwing.
            if (position < 0 || position >= mIdMap.size()) {
                return INVALID_ID;
            }
            SiteItem item = (SiteItem) getItem(position);
            // Returns the index recorded when the adapter was built, so an item keeps its id even
            // if listData is later reordered in place.
            return mIdMap.get(item);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final SiteItem siteItem = listData.get(position);
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.edit_site_rows, null);
                holder = new ViewHolder();
                holder.siteName = convertView.findViewById(R.id.txtSiteName);
                holder.imageViewPopup = convertView.findViewById(R.id.button_popup);
                // This TextView is never added to the row layout; it stores the id of the item the
                // row currently shows, for the popup listener to read.
                holder.siteIdTemp = new TextView(activity);
                // Final copy of the holder so the anonymous listener can reach the same row's
                // views.
                final ViewHolder popupHolder = holder;
                holder.imageViewPopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // the row may have been recycled, so the item is looked up by the id currently shown
                        SiteItem siteItemPopup = databaseHelper.getSiteItemsByID(Integer.parseInt(popupHolder.siteIdTemp.getText().toString()));
                        //creating a popup menu
                        PopupMenu popup = new PopupMenu(activity, popupHolder.imageViewPopup);
                        //inflating menu from xml resource
                        popup.getMenuInflater().inflate(R.menu.site_list_popup, popup.getMenu());
                        //adding click listener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Delete asks for confirmation, edit opens the dialog in edit
                                // mode, and the reordering entry only shows a hint toast.
                                switch (item.getItemId()) {
                                    case R.id.popup_menu_item_delete:
                                        DeleteSiteItem(siteItemPopup);
                                        return true;
                                    case R.id.popup_menu_item_edit:
                                        ShowEditDialog(siteItemPopup.getSiteItemName(), siteItemPopup.getSiteItemURL(), false, siteItemPopup);
                                        return true;
                                    case R.id.popup_menu_item_reodering:
                                        Toast.makeText(activity,R.string.reordering_item,Toast.LENGTH_SHORT).show();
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
            // Text and hidden id are set on every bind, recycled rows included, which keeps the
            // popup lookup in step with the visible item.
            holder.siteName.setText(siteItem.getSiteItemName());
            holder.siteIdTemp.setText(String.valueOf(siteItem.getID()));
            return convertView;
        }

        /**
         * A soft delete: after confirmation the item's isHide is set to 1 and the row is updated,
         * not removed. The list is then reloaded and the activity's adapter is replaced, which
         * also replaces this adapter instance.
         */
        private void DeleteSiteItem(final SiteItem siteItem) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.delete)
                    .setMessage(String.format(getResources().getString(R.string.delete_confirm), siteItem.getSiteItemName()))

                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            siteItem.setIsHide(1);
                            databaseHelper.UpdateSiteItem(siteItem);
                            siteItemArrayList = databaseHelper.getSiteItemsBySiteID(siteID);

                            listView.setSiteList(siteItemArrayList, databaseHelper);
                            customSiteListAdapter = new CustomSiteItemListAdapter(activity, siteItemArrayList);
                            listView.setAdapter(customSiteListAdapter);
                            dialog.dismiss();
                            Toast.makeText(activity, String.format(getResources().getString(R.string.delete_title_success), siteItem.getSiteItemName()), Toast.LENGTH_SHORT).show();
                        }
                    })

                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }

        /**
         * True because ids come from mIdMap and stay attached to the item objects.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Caches the row's views; siteIdTemp carries the bound item's id as text.
         */
        class ViewHolder {
            TextView siteName;
            ImageView imageViewPopup;
            TextView siteIdTemp;
        }
    }

    /**
     * The base context is replaced by the one LocaleHelper.onAttach returns, so resource lookups
     * in this activity go through it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


}
