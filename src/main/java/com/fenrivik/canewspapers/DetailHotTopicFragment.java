/*
 * Shows news for one hot topic, picked by name from the topics stored in the local database, as a
 * list that starts with that topic's stored feed rows and grows at the top with items from a
 * Google News RSS search. onCreateView picks the topic and loads its rows. It fetches when the
 * topic has never loaded or when Utitlites.CompareTwoDateTime allows it, and it wires
 * pull-to-refresh to the same fetch. Each fetch stamps the topic's load time, parses up to 100
 * items, stores the new ones and prepends them to the adapter. DownloadHotTopicTask does the same
 * work with a blocking connection on a background thread.
 */
package com.fenrivik.canewspapers;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenrivik.canewspapers.Model.Constanst;
import com.fenrivik.canewspapers.Model.FeedAdapter;
import com.fenrivik.canewspapers.Model.FeedData;
import com.fenrivik.canewspapers.Model.FeedRSSParser;
import com.fenrivik.canewspapers.Model.SiteItem;
import com.fenrivik.canewspapers.Model.Utitlites;
import com.fenrivik.canewspapers.database.DatabaseHelper;
import com.fenrivik.canewspapers.network.APIService;
import com.fenrivik.canewspapers.network.NetworkClientString;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DetailHotTopicFragment extends Fragment {

    /**
     * Host activity captured in onCreate; it is the context for the settings, the database helper
     * and the list adapter, and the task posts UI work through it.
     */
    Activity activity;
    String topicName;
    DatabaseHelper databaseHelper;
    Settings settings;

    private ListView infiniteScrollListView;

    private FeedAdapter listAdapter;

    private List<SiteItem> hotTopics;

    /**
     * Index of the selected topic in hotTopics; it stays 0 when no stored name matches.
     */
    int position = 0;
    /**
     * Load time stored on the selected topic; a value of 0 is treated as never fetched.
     */
    long loadTime = 0;

    TextView txtError;
    SwipeRefreshLayout swipeRefreshLayout;
    AsyncTask<Void, Void, List<FeedData>> fetchAsyncTask;
    // photo thumbnail size
    int mImageThumbSize;
    ProgressBar progressBar;

    private SiteItem siteItemSelected;
    APIService apiService;

    /**
     * Replaced in onCreateView by the topic's stored rows before it is handed to the adapter.
     */
    ArrayList<FeedData> feedDataArrayList = new ArrayList<>();

    private static final String TOPIC_POSITION_KEY = "TOPIC_POSITION_KEY";
    private static final String TOPIC_ARRAY_KEY = "TOPIC_ARRAY_KEY";
    /**
     * We create the fragment using the factory method so that we do the fragment and
     * bundle creation work in one place.
     */
    public static DetailHotTopicFragment newInstance(String hotTopicName) {
        DetailHotTopicFragment fragment = new DetailHotTopicFragment();
        Bundle b = new Bundle();
        // The name stored here under HOT_TOPIC_KEY is read back in onCreate.
        b.putString(Constanst.HOT_TOPIC_KEY, hotTopicName);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        settings = new Settings(activity);
        databaseHelper = new DatabaseHelper(activity);
        // get the topic name from the arguments bundle
        if (getArguments() != null)
            topicName = getArguments().getString(Constanst.HOT_TOPIC_KEY);
        // Only the host is given here; getDataFromServer builds the full search URL and passes it
        // to getStringResponse on each call.
        Retrofit retrofit = NetworkClientString.getRetrofit("https://news.google.com");
        apiService = retrofit.create(APIService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_detail_hot_topic, container, false);

        txtError = fragmentView.findViewById(R.id.txtError);

        swipeRefreshLayout = fragmentView.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue), getResources().getColor(R.color.orange), getResources().getColor(R.color.green));
        infiniteScrollListView = fragmentView.findViewById(R.id.listFeed);

        progressBar = fragmentView.findViewById(R.id.progessBarDetailHotTopic);

        // hotTopics must hold at least one item, because index 0 is read from it even when no name
        // matches.
        hotTopics = databaseHelper.getAllSiteItemByTopic();

        // The stored item whose name is topicName is chosen; with no match the index stays 0.
        // topicName must not be null here, or equals throws.
        for(int index = 0; index < hotTopics.size(); index++) {
            String item = hotTopics.get(index).getSiteItemName();
            if (topicName.equals(item)) {
                position = index;
                break;
            }
        }

        siteItemSelected = hotTopics.get(position);
        // The rows already saved for the topic fill the list, so it shows something before a fetch
        // ends or when none runs.
        feedDataArrayList = databaseHelper.getFeedDatabySiteItemID(siteItemSelected.getID());
        loadTime = siteItemSelected.getLoadedTime();

        // A zero load time always triggers a fetch; otherwise the choice rests on
        // Utitlites.CompareTwoDateTime comparing now with the stored time.
        if (loadTime == 0 || Utitlites.CompareTwoDateTime(new Date(), String.valueOf(loadTime))) {
            getDataFromServer(siteItemSelected.getSiteItemName());
        }

        //listview adapter
        mImageThumbSize = getResources().getDimensionPixelSize(
                R.dimen.image_thumbnail_size);

        // The adapter starts from the stored rows; fetch callbacks later prepend to its data list.
        listAdapter = new FeedAdapter(activity, R.layout.feed_list_rows, feedDataArrayList,
                databaseHelper, mImageThumbSize);

        infiniteScrollListView.setAdapter(listAdapter);

        // Pull-to-refresh runs the same fetch, and the callbacks turn the refresh indicator off
        // when the call ends.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataFromServer(siteItemSelected.getSiteItemName());
            }
        });

        return fragmentView;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Queues the search request and returns at once; the returned list is the one the callback
     * fills later, so it is still empty at return.
     */
    private List<FeedData> getDataFromServer(String query) {
        List<FeedData> result = new ArrayList<>();
        // The load time is stamped on the topic and saved before the request is sent, so it is
        // recorded whether or not the request succeeds; every item parsed in this fetch carries
        // the same value.
        long tempLoadTime = Utitlites.ConvertDateToLong(new Date());
        siteItemSelected.setLoadedTime(tempLoadTime);
        databaseHelper.UpdateSiteItem(siteItemSelected);

        // The query is URL-encoded, so spaces, '&' or '#' in a topic name stay part of q.
        String url = "https://news.google.com/rss/search?q=" + Uri.encode(query) + "&" + settings.getHotTopicParamURL();
        // Both callbacks hide this again, whether the call succeeds, returns an HTTP error or
        // fails.
        progressBar.setVisibility(View.VISIBLE);
        Call<String> call = apiService.getStringResponse(url);
        // Retrofit on Android runs these callbacks on the main thread, so they update views and
        // the adapter directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-2xx response skips parsing but still reaches the lines that hide the
                // progress bar and stop the refresh indicator.
                if (response.isSuccessful()) {
                    String responseString = response.body();
                    int startIndexLoop = 0;
                    int topFeed = 100;
                    int countFeed = 0;

                    // Only bodies that look like RSS or RDF are parsed; anything else leaves
                    // result empty and adds nothing.
                    if (responseString.contains("<rss") ||
                            responseString.contains("<rdf:RDF")) {
                        // Items are cut out by text search, not an XML parser: each pass takes the
                        // text from just after "<item" plus one character (the ">" or a space) up
                        // to the next "</item>".
                        int nextIndex = responseString.indexOf("<item",  startIndexLoop);
                        // At most 100 items are examined per fetch, so a 150-item feed stops after
                        // its first 100.
                        while(nextIndex != -1 && countFeed < topFeed) {
                            int endIndex = responseString.indexOf("</item>", nextIndex);
                            String sub = Utitlites.SubString(responseString, nextIndex + 6, endIndex);

                            FeedData feedData = new FeedData();
                            feedData.setLoadTime(tempLoadTime);
                            feedData.setSiteID(9999999);
                            feedData.setSiteItemID(siteItemSelected.getID());
                            String tmpLink = FeedRSSParser.ParseLink(sub);
                            feedData.setLink(tmpLink);

                            // skip feeds that are already stored
                            int exists = databaseHelper.CheckFeedExists(feedData.getLink(), siteItemSelected.getID());
                            // Only links not yet stored under this site item's ID are filled in
                            // and kept; the check is keyed on both the link and that ID.
                            if (exists == 0) {
                                feedData.setTitle(FeedRSSParser.ParserTitle(sub));
                                feedData.setPubDateString(FeedRSSParser.ParsePubDate(sub));
                                feedData.setLoadTime(tempLoadTime);
                                FeedRSSParser.ParseDescription(sub);

                                if (tmpLink != null)
                                    feedData.setDescription(tmpLink);

                                feedData.setLinkImage(Utitlites.getAllImageLinks(sub));

                                Utitlites.FixTitleAndDescription(feedData);
                                result.add(feedData);
                            }

                            // The search resumes at the end of this item; countFeed grows for kept
                            // and skipped items alike.
                            nextIndex = responseString.indexOf("<item",  endIndex);
                            countFeed ++;
                        }

                    }
                    // Rows go into the database in reverse feed order: parsed [A, B, C] are
                    // inserted C, B, A.
                    Collections.reverse(result);

                    for (FeedData item : result) {
                        // Each insert has its own try, so a failing row is logged and the rest are
                        // still stored.
                        try {
                            databaseHelper.InsertFeedData(item);
                        }
                        catch (Exception ex) {
                            Log.e(Constanst.TAG_ERROR, ex.getMessage());
                        }
                    }

                    // Reversed back, so [A, B, C] is prepended in feed order above the rows
                    // already listed.
                    Collections.reverse(result);
                    listAdapter.data.addAll(0, result);

                    listAdapter.notifyDataSetChanged();
                }

                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        return result;
    }

    /**
     * Background variant of getDataFromServer. downloadFeeds fetches, parses and stores on the
     * worker thread, and onPostExecute prepends the new items on the UI thread.
     */
    private class DownloadHotTopicTask extends AsyncTask<String, Void, List<FeedData>> {
        // params comes from the execute() call: params[0] is the search query.

        @Override
        protected List<FeedData> doInBackground(String... params) {
            // Runs off the UI thread, so the network and database work in downloadFeeds blocks
            // only this worker.
            return downloadFeeds(params[0]);
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(List<FeedData> result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);

            // A cancelled task, a null list or an empty list leaves the adapter untouched.
            if (isCancelled() || result == null || result.isEmpty()) {
            } else {

                // downloadFeeds returns its list reversed; this second reverse restores feed order
                // before prepending, matching getDataFromServer.
                Collections.reverse(result);
                listAdapter.data.addAll(0, result);

                listAdapter.notifyDataSetChanged();
            }

            // The refresh indicator is turned off only when it is showing.
            if (swipeRefreshLayout.isRefreshing()){
                listAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the UI thread, so runOnUiThread makes the progress bar
            // change at once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }

        private List<FeedData> downloadFeeds(String query) {

            // Same stamp-then-fetch order as getDataFromServer: the topic's load time is saved
            // first, and every new item gets this value.
            long tempLoadTime = Utitlites.ConvertDateToLong(new Date());

            siteItemSelected.setLoadedTime(tempLoadTime);
            databaseHelper.UpdateSiteItem(siteItemSelected);

            String searchUrl = "https://news.google.com/rss/search?q=" + Uri.encode(query) + "&" + settings.getHotTopicParamURL();

            URL url = null;
            List<FeedData> result = new ArrayList<>();
            HttpURLConnection urlConnection = null;
            try {
                url = new URL(searchUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setInstanceFollowRedirects(true);

                // 30-second connect timeout; redirects are followed.
                urlConnection.setConnectTimeout(30000);
                urlConnection.setRequestProperty("Accept", "application/json, text/html, application/xhtml+xml, */*");
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.2; Trident/6.0)");
                urlConnection.connect();

                // The whole body is read into a string before parsing.
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                String responseString = Utitlites.convertStreamToString(inputStream);

                int startIndexLoop = 0;
                int topFeed = 100;
                int countFeed = 0;

                if (responseString.contains("<rss") ||
                        responseString.contains("<rdf:RDF")) {
                    int nextIndex = responseString.indexOf("<item",  startIndexLoop);
                    // Same rules as in getDataFromServer: at most 100 items are examined, each cut
                    // from just after "<item" to the next "</item>".
                    while(nextIndex != -1 && countFeed < topFeed) {
                        int endIndex = responseString.indexOf("</item>", nextIndex);
                        String sub = Utitlites.SubString(responseString, nextIndex + 6, endIndex);

                        FeedData feedData = new FeedData();
                        feedData.setLoadTime(tempLoadTime);
                        feedData.setSiteID(Constanst.hotTopicSiteID);
                        feedData.setSiteItemID(siteItemSelected.getID());
                        String tmpLink = FeedRSSParser.ParseLink(sub);
                        feedData.setLink(tmpLink);

                        // skip feeds that are already stored
                        int exists = databaseHelper.CheckFeedExists(feedData.getLink(), siteItemSelected.getID());
                        if (exists == 0) {
                            feedData.setTitle(FeedRSSParser.ParserTitle(sub));
                            feedData.setPubDateString(FeedRSSParser.ParsePubDate(sub));
                            feedData.setLoadTime(tempLoadTime);
                            FeedRSSParser.ParseDescription(sub);

                            if (tmpLink != null)
                                feedData.setDescription(tmpLink);

                            feedData.setLinkImage(Utitlites.getAllImageLinks(sub));

                            Utitlites.FixTitleAndDescription(feedData);
                            result.add(feedData);
                        }

                        nextIndex = responseString.indexOf("<item",  endIndex);
                        countFeed ++;
                    }

                }
            }
            catch (Exception ex) {
                // Any failure in connecting, reading or parsing is logged; items parsed before it
                // stay in result and are still stored below.
                Log.e(Constanst.TAG_ERROR, ex.getMessage());
            }
            finally {
                // The connection is released on both success and failure.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // Reversed so rows are inserted last item first; the list is returned in this reversed
            // order.
            Collections.reverse(result);

            // Each insert is guarded separately, as in getDataFromServer.
            for (FeedData item : result) {
                try {
                    databaseHelper.InsertFeedData(item);
                }
                catch (Exception ex) {
                    Log.e(Constanst.TAG_ERROR, ex.getMessage());
                }
            }
            return result;
        }
    }
}
