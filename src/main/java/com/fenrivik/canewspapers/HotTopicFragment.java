/*
 * Shows hot topics as a row of chips backed by locally stored site items and keeps those items in
 * step with the server. On view creation, and on each swipe refresh, it asks the server for the
 * topics of the selected country and merges them into the database. It then reloads every topic
 * row and rebuilds the chips, and it does that reload after a failed or unsuccessful call too. The
 * floating button adds or unhides a topic typed by the user. Tapping a chip opens the detail
 * screen for that topic, while a long press reveals a close icon whose confirmation hides the row
 * and removes the chip.
 */
package com.fenrivik.canewspapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenrivik.canewspapers.Model.Constanst;
import com.fenrivik.canewspapers.Model.SiteItem;
import com.fenrivik.canewspapers.Model.Topic;
import com.fenrivik.canewspapers.Model.Utitlites;
import com.fenrivik.canewspapers.database.DatabaseHelper;
import com.fenrivik.canewspapers.network.APIService;
import com.fenrivik.canewspapers.network.NetworkClient;
import com.fenrivik.canewspapers.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HotTopicFragment extends Fragment {
    ChipGroup chipsHotTopics;
    /**
     * Replaced in onCreateView by the image_thumbnail_size dimension, converted to pixels.
     */
    int mImageThumbSize = 100;
    private int mColumnCount = 1;
    Activity activity;
    /**
     * Starts empty and is replaced by each full read of topic rows from the database.
     */
    List<SiteItem> hotTopics = new ArrayList<>();
    ProgressBar progressBar;
    DatabaseHelper databaseHelper;
    SwipeRefreshLayout swipeRefreshLayout;
    APIService apiService;
    Settings settings;
    List<String> arrayList = new ArrayList<>();
    /**
     * Generation counter for chip rebuilds, incremented once per setCategoryChips call and
     * captured as drawing. For example, the first call captures 1 and a second call raises it to
     * 2, so any chip of the first call posted afterwards sees 1 != 2 and is not added.
     */
    int chipsDrawing = 0;
    public HotTopicFragment() {
    }

    public static HotTopicFragment newInstance() {
        HotTopicFragment fragment = new HotTopicFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field of this instance. The click handlers and background work read it
        // instead of calling getActivity() each time.
        activity = getActivity();
        // These three depend on activity, so they come after it; onCreateView reads
        // databaseHelper, and getDataFromServer uses settings and apiService.
        settings = new Settings(activity);
        databaseHelper = new DatabaseHelper(activity);
        // Builds the API proxy from the Retrofit instance that NetworkClient supplies for this
        // activity.
        apiService = NetworkClient.getRetrofit(activity).create(APIService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_topic_list, container, false);
        chipsHotTopics = (ChipGroup) view.findViewById(R.id.chipsHotTopics);
        // Chips are not built from this read; they are built once getDataFromServer's callback has
        // reloaded the rows.
        hotTopics = databaseHelper.getAllSiteItemByTopic();
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        progressBar = view.findViewById(R.id.progessBarHotTopic);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue),
                getResources().getColor(R.color.orange),
                getResources().getColor(R.color.green));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getDataFromServer only enqueues the request, so setRefreshing(false) runs at
                // once and hides the swipe spinner before data arrives; progressBar marks the wait
                // instead.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getDataFromServer();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater= LayoutInflater.from(activity);
                final View view = inflater.inflate(R.layout.dialog_add_topic,null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                alertDialogBuilder.setView(view);
                // The field belongs to the dialog's own inflated layout, so it is looked up from
                // that view and not the fragment's.
                final EditText txtTitle = (EditText) view.findViewById(R.id.txt_topic_name);
                // set dialog message
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton(R.string.save,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        String title = txtTitle.getText().toString();
                                        // Only an empty field is rejected; a title of spaces
                                        // passes and is stored as typed.
                                        if((title !=null && txtTitle.getText().length() != 0)) {
                                            String date = Utitlites.ConvertDateToString(new Date());
                                            // Looks the topic up by name first, so re-adding a
                                            // name the user had hidden unhides that same row
                                            // instead of inserting a duplicate.
                                            SiteItem siteItem = databaseHelper.getSiteItemsByNameByTopic(title);

                                                if (siteItem != null) {
                                                    siteItem.setIsHide(0);
                                                    siteItem.setIsDefault(1);
                                                    // Stores the current date string through
                                                    // setEncoding, the same way the server merge stamps
                                                    // its rows.
                                                    siteItem.setEncoding(date);
                                                    databaseHelper.UpdateSiteItem(siteItem);
                                                } else {
                                                    SiteItem item = new SiteItem();
                                                    // A user topic gets the hot-topic site ID, uses its
                                                    // name as URL and backup values, takes position 0
                                                    // and has an empty image URL.
                                                    item.setSiteID(Constanst.hotTopicSiteID);
                                                    item.setSiteItemName(title);
                                                    item.setSiteItemURL(title);
                                                    item.setSiteItemURLBackup(title);
                                                    item.setSiteItemNameBackup(title);
                                                    item.setPosition(0);
                                                    item.setIsDefault(1);
                                                    item.setSiteItemImageURL("");
                                                    item.setEncoding(date);
                                                    SiteItem siteItem1 = databaseHelper.InsertSiteItem(item);
                                                    Log.i("e", siteItem1.getSiteItemName());
                                                }
                                            Toast.makeText(activity, getResources().getString(R.string.saved_success), Toast.LENGTH_SHORT).show();
                                            // Rereads all topic rows and rebuilds the chips so the
                                            // new or unhidden topic shows up straight away.
                                            hotTopics =databaseHelper.getAllSiteItemByTopic();
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressBar.setVisibility(View.GONE);
                                                    setCategoryChips(hotTopics);
                                                }
                                            });
                                        }else {
                                            Toast.makeText(activity, getResources().getString(R.string.title_not_empty), Toast.LENGTH_LONG).show();
                                            // The dialog still closes, as after any positive-button
                                            // click; this branch only shows a toast.
                                            txtTitle.setFocusable(true);
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        // Closes the dialog without touching the database.
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        });

        getDataFromServer();
        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Rebuilds the whole chip row from the given list: onPreExecute clears every existing chip
     * first, and chips of an earlier call still being built are dropped, so calling this again
     * never duplicates chips. Chips are built in doInBackground but each is attached through
     * runOnUiThread, so addView happens on the UI thread one chip at a time.
     */
    private void setCategoryChips(List<SiteItem> hotTopics) {
        final int drawing = ++chipsDrawing;
        new BackgroundTaskAsyncCoroutine<Void, Integer, Void>() {
            public void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
                chipsHotTopics.removeAllViews();
                super.onPreExecute();
            }
            public void onPostExecute(Void v) {
                super.onPostExecute(v);
                progressBar.setVisibility(View.GONE);
            }

            public Void doInBackground(Void... params) {
                for (SiteItem item : hotTopics) {
                    try {
                        // Skips an item once the fragment is detached or activity is null, because
                        // requireContext() throws in that state.
                        if (!isAdded() || activity == null) continue;
                        final Chip mChip = new Chip(activity);
                        // Converts 10dp to pixels for the current density; at a density of 2.0
                        // this gives 20 px of padding on each side.
                        int paddingDp = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 10,
                                getResources().getDisplayMetrics()
                        );
                        mChip.setPadding(paddingDp,0,paddingDp,0);

                        mChip.setText(item.getSiteItemName());
                        // ic_news is the icon shown until Glide delivers the circle-cropped image
                        // that replaces it in onResourceReady.
                        mChip.setChipIcon(AppCompatResources.getDrawable(requireContext(),
                                R.drawable.ic_news));
                        // The close icon is enabled but kept hidden; only the long-press listener
                        // makes it visible.
                        mChip.setCloseIconEnabled(true);
                        mChip.setCloseIconVisible(false);
                        mChip.setChipIconVisible(true);
                        mChip.setChipBackgroundColor(AppCompatResources.getColorStateList(requireContext(),
                                R.color.white));
                        mChip.setTextColor(getResources().getColor(R.color.text_color));

                        String imgUrl = item.getSiteItemImageURL();

                        Glide.with(requireContext())
                                .asDrawable()
                                .load(imgUrl)
                                .circleCrop()
                                .into(new CustomTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                        mChip.setChipIcon(resource);
                                    }
                                    public void onLoadCleared(Drawable placeholder) {
                                    }});


                        mChip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            }
                        });
                        mChip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(activity, DetailHotTopicActivity.class);
                                // Passes the chip's label, which is the item's site item name, as
                                // the topic the detail activity shows.
                                intent.putExtra(Constanst.HOT_TOPIC_KEY, mChip.getText());
                                Utils.CustomStartActivity(activity, intent);
                            }
                        });
                        mChip.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                mChip.setCloseIconVisible(true);
                                // Returning true consumes the long press, so it does not also
                                // count as a click that opens the detail screen.
                                return true;
                            }
                        });
                        mChip.setOnCloseIconClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The name is read at click time and used for both the database
                                // lookup and the two messages.
                                String topicName = mChip.getText().toString();
                                AlertDialog alert =new AlertDialog.Builder(activity)
                                        .setTitle(R.string.delete)
                                        .setMessage(String.format(getResources().
                                                getString(R.string.delete_confirm),topicName))
                                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                   // The row is marked hidden rather than deleted, so
                                                   // the add dialog can find it by name later and
                                                   // unhide it.
                                                   SiteItem siteItem = databaseHelper.getSiteItemsByNameByTopic(topicName);
                                                    if(siteItem != null){
                                                        siteItem.setIsHide(1);
                                                        databaseHelper.UpdateSiteItem(siteItem);
                                                        // The chip is removed only when a matching row
                                                        // exists, but the success toast is shown in every
                                                        // case.
                                                        chipsHotTopics.removeView(mChip);
                                                    }
                                                dialog.dismiss();
                                                Toast.makeText(activity, String.format(getResources().
                                                                getString(R.string.delete_title_success),topicName),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create();
                                alert.show();

                            }
                        });
                        // Each chip is attached separately as soon as it is built, but only while
                        // its rebuild is still the latest one.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (drawing == chipsDrawing) chipsHotTopics.addView(mChip);
                            }
                        });
                    }catch (Exception ex){
                        // A failure on one item is logged, and the loop moves on to the next item,
                        // so one bad topic does not stop the rest.
                        Log.e(Constanst.TAG_ERROR,ex.getMessage());
                    }
                }
                return null;
            }
        }.execute();
    }
    private void getDataFromServer() {
        // Stays visible until either callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        // Sends the country code from settings and handles the result asynchronously in the
        // callback below.
        apiService.getTopicByCountry(settings.getCountryCodeSelected()).enqueue(new Callback<List<Topic>>(){
            @Override
            public void onResponse(Call<List<Topic>> call, Response<List<Topic>> response) {
                if(response.isSuccessful()){
                    SiteItem siteItemInDb;
                    // Records each topic's place in the server's list; the first topic gets
                    // position 0, the second gets 1, and so on.
                    int index = 0;
                    String date = Utitlites.ConvertDateToString(new Date());
                    for (Topic topic: response.body()) {
                        // Topic names act as keys: a matching row is updated in place and only
                        // unknown names are inserted.
                        siteItemInDb = databaseHelper.getSiteItemsByNameByTopic(topic.TopicName);
                        if(siteItemInDb == null) {
                            // Unlike the add dialog, this path does not set isDefault on new rows.
                            SiteItem item = new SiteItem();
                            item.setSiteID(Constanst.hotTopicSiteID);
                            item.setSiteItemName(topic.TopicName);
                            item.setSiteItemURL(topic.TopicName );
                            item.setSiteItemURLBackup(topic.TopicName );
                            item.setSiteItemNameBackup(topic.TopicName);
                            item.setPosition(index);
                            item.setSiteItemImageURL(topic.URLImage);
                            item.setEncoding(date);
                            databaseHelper.InsertSiteItem(item);
                        }else {
                            // When the server sends a new image URL, the stored image bytes are
                            // cleared too, so the old picture is not kept with the new URL.
                            if(!siteItemInDb.getSiteItemImageURL().equals(topic.URLImage)){
                                siteItemInDb.setSiteItemImageURL(topic.URLImage);
                                siteItemInDb.setSiteItemImageArray(null);
                            }
                            // Hide and default flags are left untouched, so a topic the user hid
                            // stays hidden even though the server still lists it.
                            siteItemInDb.setPosition(index);
                            siteItemInDb.setEncoding(date);
                            databaseHelper.UpdateSiteItem(siteItemInDb);
                        }
                        index+=1;
                    }
                }
                // Also reached for non-success responses; the chips are then rebuilt from whatever
                // the database already holds.
                progressBar.setVisibility(View.GONE);
                hotTopics =databaseHelper.getAllSiteItemByTopic();
                setCategoryChips(hotTopics);
            }

            @Override
            public void onFailure(Call<List<Topic>> call, Throwable t) {
                // On a network failure the stored rows are shown, so the topics saved earlier
                // still appear without a connection.
                progressBar.setVisibility(View.GONE);
                hotTopics =databaseHelper.getAllSiteItemByTopic();
                setCategoryChips(hotTopics);
            }
        });
    }
}
