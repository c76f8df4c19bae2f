/*
 * Shows the stored entries of one site item in a scrolling list and downloads fresh ones in the
 * background when the item has never been loaded, when the stored load time calls for it, or when
 * the user swipes to refresh. newInstance puts the item id and position into the fragment
 * arguments. onCreate reads them and loads the SiteItem, which later methods both read and change.
 * downloadFeeds fetches the document, either directly or through the api/home endpoint under
 * base_url, then parses up to 50 RSS, Atom or sitemap blocks, stores the new entries and returns
 * them. onPostExecute then puts those entries at the top of the adapter's list.
 */
package com.fenrivik.canewspapers;

import android.app.Activity;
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
import com.fenrivik.canewspapers.Model.FeedAtomParser;
import com.fenrivik.canewspapers.Model.FeedData;
import com.fenrivik.canewspapers.Model.FeedRSSParser;
import com.fenrivik.canewspapers.Model.SiteItem;
import com.fenrivik.canewspapers.Model.SitemapParser;
import com.fenrivik.canewspapers.Model.Utitlites;
import com.fenrivik.canewspapers.database.DatabaseHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DetailSitePageFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreate, so the two methods must use
     * the same constants.
     */
    private static final String ARG_POSITION = "position";
    private static final String ARG_SITEITEMID = "siteItemIDSelected";

    // Instance Variables
    private int position;
    /**
     * Database id of the shown site item; downloadFeeds also uses it as the key when checking
     * whether an entry's link is already stored.
     */
    private int siteItemIDSelected;

    boolean _areLecturesLoaded = false;

    private ListView infiniteScrollListView;
    ProgressBar progressBar;
    int mImageThumbSize;
    TextView txtError;
    private FeedAdapter listAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts as the item's stored load time in onCreateView; downloadFeeds then replaces it with
     * the time of the current fetch, stamped on the site item and on every new entry.
     */
    long loadTime = 0;
    DatabaseHelper databaseHelper;
    private SiteItem siteItemSelected;
    Activity activity;
    Settings settings;
    AsyncTask<Void, Void, List<FeedData>> fetchAsyncTask;
    /**
     * Disconnected by onStop and onDestroy. In downloadFeeds only the api/home fallback assigns
     * this field; the direct requests use a local connection variable.
     */
    HttpURLConnection conn = null;
    /**
     * Replaced in onCreateView by the entries read from the database, and that list becomes the
     * adapter's backing data.
     */
    ArrayList<FeedData> feedDataArrayList = new ArrayList<FeedData>();

    public DetailSitePageFragment() {
    }

    /**
     * Stores the ids in the arguments bundle, which the framework restores when it re-creates the
     * fragment, so onCreate can read them again.
     */
    public static DetailSitePageFragment newInstance(int siteItemID, int position) {
        DetailSitePageFragment f = new DetailSitePageFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putInt(ARG_SITEITEMID, siteItemID);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        databaseHelper = new DatabaseHelper(activity);

        // Initialize variables
        position = getArguments().getInt(ARG_POSITION);
        siteItemIDSelected = getArguments().getInt(ARG_SITEITEMID);

        // Get SiteItem By id
        siteItemSelected = databaseHelper.getSiteItemsByID(siteItemIDSelected);

        settings = new Settings(activity);
        if (!settings.getIsAdsBlocked()) {
            settings.getLaunchAppCount();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fetches the activity again if onCreate did not get one, because the adapter below needs
        // it.
        if (activity == null) {
            activity = getActivity();
        }
        View rootView = inflater.inflate(R.layout.activity_detail_site, container, false);

        // TextView
        txtError = (TextView) rootView.findViewById(R.id.txtError);

        // FloatingActionButton
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls to the top, where onPostExecute puts newly downloaded entries.
                infiniteScrollListView.setSelection(0);
            }
        });

        // SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue), getResources().getColor(R.color.orange), getResources().getColor(R.color.green));

        infiniteScrollListView = (ListView) rootView.findViewById(R.id.listFeed);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progessBar);
        // A value of zero means this item has never been downloaded.
        loadTime = siteItemSelected.getLoadedTime();

        // A download starts on open only when the item has never been loaded or the date helper
        // returns true for the stored time. Otherwise only stored entries are shown until the user
        // swipes.
        if (loadTime == 0 || Utitlites.CompareTwoDateTime(new Date(), String.valueOf(loadTime))){
            progressBar.setVisibility(View.VISIBLE);
            fetchDataFromUrl(siteItemSelected.getSiteItemURL());
        }

        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        // The adapter is always built from the stored entries, even when a download has just
        // started; downloaded entries are added to its data later in onPostExecute.
        feedDataArrayList = databaseHelper.getFeedDatabySiteItemID(siteItemSelected.getID());

        listAdapter = new FeedAdapter(activity, R.layout.feed_list_rows, feedDataArrayList, databaseHelper, mImageThumbSize);
        infiniteScrollListView.setAdapter(listAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe always downloads again, whatever the stored load time.
                fetchDataFromUrl(siteItemSelected.getSiteItemURL());
            }
        });

        return rootView;
    }

    /**
     * Runs downloadFeeds as the task's background step and applies its result to the views in
     * onPostExecute. downloadFeeds reaches views only through runOnUiThread, so it is built to run
     * off the main thread.
     */
    private void fetchDataFromUrl(String url) {

        BackgroundTaskAsyncCoroutine<String, Integer, List<FeedData>> backgroundTask = new BackgroundTaskAsyncCoroutine<String, Integer, List<FeedData>>() {

            @Override
            public void onPreExecute() {
                // Shows the progress bar if it is hidden and clears any error text from an earlier
                // failed load before the new attempt.
                if (progressBar.getVisibility() == View.GONE || (progressBar.getVisibility() == View.INVISIBLE))
                    progressBar.setVisibility(View.VISIBLE);

                if (txtError.getVisibility() != View.GONE)
                    txtError.setVisibility(View.GONE);

                super.onPreExecute();
            }

            @Override
            public void onPostExecute(List<FeedData> itemList) {
                super.onPostExecute(itemList);

                progressBar.setVisibility(View.GONE);

                // Add loaded list to adapter
                if (!itemList.isEmpty()) {
                    // downloadFeeds returns entries in reverse parse order, and this reverses them
                    // back in place. Example: parsed A, B, C comes back as C, B, A, becomes A, B,
                    // C here, and the data ends up as A, B, C followed by the older entries.
                    Collections.reverse(itemList);
                    listAdapter.data.addAll(0, itemList);
                    listAdapter.notifyDataSetChanged();
                }

                // Hide Swipe Refresh
                if (swipeRefreshLayout.isRefreshing()) {
                    listAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public List<FeedData> doInBackground(String... strings) {
                // strings[0] is the single URL passed to execute.
                return downloadFeeds(strings[0]);
            }
        };

        backgroundTask.execute(url);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closes the connection held in the field if the fragment stops while a request is open.
        if (conn != null)
            conn.disconnect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (conn != null)
            conn.disconnect();
    }

    /**
     * Returns the entries not yet stored for this item, after inserting those that have a long
     * enough link and title. It tries a direct request, then a retry with browser-like headers,
     * then the api/home endpoint, and stops at the first body that looks like a feed. Every
     * failure is logged and leaves an empty or partial list.
     */
    private List<FeedData> downloadFeeds(String address) {

        // Taken once at the start, so the site item and every entry from this download share the
        // same stamp.
        loadTime = Utitlites.ConvertDateToLong(new Date());

        List<FeedData> feeds = new ArrayList<>();
        try {
            String urlString = address;

            // Favorite items go to the endpoint from the start. The URL has the form
            // {base_url}api/home/{EncryptionString2 of the address}/{charset}.
            if (siteItemSelected.getIsFavorite() == 1) {
                urlString = String.format("%1$s%2$s", activity.getResources().getString(R.string.base_url), "api/home");
                String charset = "utf-8";

                // The charset is utf-8 unless the item has a non-empty stored encoding.
                if (siteItemSelected.getEncoding() != null && !siteItemSelected.getEncoding().isEmpty()) {
                    charset = siteItemSelected.getEncoding();
                }

                urlString = String.format("%1$s/%2$s/%3$s", urlString, Utitlites.EncryptionString2(address), charset);
            }

            String resultXML = null;
            try {
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                resultXML = Utitlites.convertStreamToString(conn.getInputStream());
                // These markers are case-sensitive here, while checkingResultXML compares in
                // lowercase.
                if (resultXML.contains("<rss") || resultXML.contains("<rdf:RDF") || resultXML.contains("<feed>") || resultXML.contains("<feed ")){
                    // Do nothing
                } else {
                    // Try again with browser-like request headers
                    try {

                        // The second attempt follows redirects and sends an Accept header and a
                        // desktop browser User-Agent instead of the default request headers.
                        URL url1 = new URL(urlString);
                        conn = (HttpURLConnection) url1.openConnection();

                        conn.setInstanceFollowRedirects(true);
                        conn.setRequestProperty("Accept", "application/json, text/html, application/xhtml+xml, */*");
                        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/93.0.4577.63 Safari/537.36");

                        BufferedInputStream in = new BufferedInputStream(conn.getInputStream());

                        // Endpoint responses and items with no encoding or utf-8 are read with the
                        // default conversion; other items are decoded with their stored encoding.
                        if (siteItemSelected.getIsFavorite() == 1 || (siteItemSelected.getEncoding() == null || siteItemSelected.getEncoding().equalsIgnoreCase("utf-8"))) {
                            resultXML = Utitlites.convertStreamToString(in);
                        } else {
                            resultXML = Utitlites.convertStreamToString(in, siteItemSelected.getEncoding());
                        }

                    } catch (Exception ex) {
                        // Any failure in the retry clears resultXML, so the endpoint fallback
                        // below runs.
                        Log.e(Constanst.TAG_ERROR, ex.getMessage());
                        resultXML = null;
                    } finally {
                        if (conn != null)
                            conn.disconnect();
                    }
                }
            } catch (Exception ex) {
                // If the first read throws, resultXML stays null and the fallback below handles
                // it.
                Log.e(Constanst.TAG_ERROR, ex.getMessage());
            }

            // If can not download resultXML
            if (!checkingResultXML(resultXML)) {

                try {
                    String apiUrl = String.format("%1$s%2$s", activity.getResources().getString(R.string.base_url), "api/home");
                    String charset = "utf-8";

                    if (siteItemSelected.getEncoding() != null && !siteItemSelected.getEncoding().isEmpty()) {
                        charset = siteItemSelected.getEncoding();
                    }

                    apiUrl = String.format("%1$s/%2$s/%3$s", apiUrl, Utitlites.EncryptionString2(address), charset);

                    URL url = new URL(apiUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    BufferedInputStream in = new BufferedInputStream(conn.getInputStream());

                    resultXML = Utitlites.convertStreamToString(in);

                } catch (Exception ex) {
                    Log.e(Constanst.TAG_ERROR, ex.getMessage());
                } finally {
                    if (conn != null)
                        conn.disconnect();

                    // If the endpoint returned a feed, the item is marked as a favorite so later
                    // downloads go straight to the endpoint. The change is saved only when a parse
                    // branch below calls UpdateSiteItem.
                    if (checkingResultXML(resultXML))
                        siteItemSelected.setIsFavorite(1);
                }

            }

            // A non-utf-8 encoding declared in the document is kept on the item, and the second
            // direct attempt reads with it on later downloads.
            String eOfXML = Utitlites.getEncodingOfXMLFile(resultXML);
            if (eOfXML != null && !eOfXML.isEmpty() && !eOfXML.toLowerCase().equals("utf-8")){
                siteItemSelected.setEncoding(eOfXML);
            }

            // Picks the parser from the body's content. If resultXML is still null, this call
            // throws and the outer catch shows txtError.
            if (resultXML.contains("<rss") || resultXML.contains("<rdf:RDF")) {

                // The load time is saved before parsing, so a feed with no new entries still
                // counts as loaded.
                siteItemSelected.setLoadedTime(loadTime);
                databaseHelper.UpdateSiteItem(siteItemSelected);

                // The search for "<item" also matches tags with attributes; the start is then
                // moved past the six characters of "<item>". Example: a tag at 100 gives content
                // from 106 up to the matching "</item>".
                int startIndex = resultXML.indexOf("<item");

                int k = 0;
                // k counts every block, including ones skipped as already stored, so at most 50
                // blocks are read per download.
                while (startIndex != -1 && k < 50) {
                    int endIndex = resultXML.indexOf("</item>", startIndex);
                    startIndex += "<item>".length();
                    String itemText = Utitlites.SubString(resultXML, startIndex, endIndex);

                    FeedData item = new FeedData();
                    String link = FeedRSSParser.ParseLink(itemText);
                    item.setLink(link);

                    // An entry is parsed further only when its link is not yet stored for this
                    // site item.
                    if (databaseHelper.CheckFeedExists(Utitlites.GetFullURL(item.getLink(), siteItemSelected.getSiteItemURL()), siteItemIDSelected) == 0) {

                        String title = FeedRSSParser.ParserTitle(itemText);
                        item.setTitle(title);

                        String pubDate = FeedRSSParser.ParsePubDate(itemText);
                        item.setPubDateString(pubDate);

                        // ADDING LOAD TIME
                        item.setLoadTime(loadTime);
                        item.setSiteID(siteItemSelected.getSiteID());
                        item.setSiteItemID(siteItemSelected.getID());

                        // Getting Thumbnail image from link
                        String imagesLink = FeedRSSParser.ParseEnclosure(itemText);
                        if (imagesLink != null) {
                            item.setLinkImage(imagesLink);
                        } else {
                            imagesLink = FeedRSSParser.ParseThumbnail(itemText);
                            if (imagesLink != null) {
                                item.setLinkImage(imagesLink);
                            } else {
                                imagesLink = Utitlites.getAllImageLinks(itemText);
                                if (imagesLink != null && !imagesLink.contains(".gif")) {
                                    item.setLinkImage(imagesLink);
                                }
                            }
                        }

                        // If there is still no image, the description's image URL is tried, then
                        // the block's image links again.
                        String description = FeedRSSParser.ParseDescription(itemText);
                        if (description != null) {
                            if (item.getLinkImage() == null) {
                                item.setLinkImage(Utitlites.GetImageUrl(description));

                                if (item.getLinkImage() == null) {
                                    imagesLink = Utitlites.getAllImageLinks(itemText);
                                    if (imagesLink != null && !imagesLink.contains(".gif"))
                                        item.setLinkImage(imagesLink);
                                }
                            }

                            item.setDescription(description);
                        }

                        Utitlites.FixTitleAndDescription(item);
                        feeds.add(item);
                    }

                    // The next search starts at the end of the current block, so the blocks are
                    // walked in document order.
                    startIndex = resultXML.indexOf("<item", endIndex);

                    k = k + 1;
                }

            } else if (resultXML.contains("<Channel>")) {

                // Items wrapped in <items> blocks
                siteItemSelected.setLoadedTime(loadTime);
                databaseHelper.UpdateSiteItem(siteItemSelected);

                // Same steps as the RSS branch, but blocks are cut between "<items>" and
                // "</items>".
                int startIndex = resultXML.indexOf("<items>");

                int k = 0;
                while (startIndex != -1 && k < 50) {
                    int endIndex = resultXML.indexOf("</items>", startIndex);
                    startIndex += "<item>".length();
                    String itemText = Utitlites.SubString(resultXML, startIndex, endIndex);

                    FeedData item = new FeedData();
                    String link = FeedRSSParser.ParseLink(itemText);
                    item.setLink(link);

                    if (databaseHelper.CheckFeedExists(Utitlites.GetFullURL(item.getLink(), siteItemSelected.getSiteItemURL()), siteItemIDSelected) == 0) {

                        String title = FeedRSSParser.ParserTitle(itemText);
                        item.setTitle(title);

                        String pubDate = FeedRSSParser.ParsePubDate(itemText);
                        item.setPubDateString(pubDate);

                        // ADDING LOAD TIME
                        item.setLoadTime(loadTime);
                        item.setSiteID(siteItemSelected.getSiteID());
                        item.setSiteItemID(siteItemSelected.getID());

                        // Getting Thumbnail image from link
                        String imagesLink = FeedRSSParser.ParseEnclosure(itemText);
                        if (imagesLink != null) {
                            item.setLinkImage(imagesLink);
                        } else {
                            imagesLink = FeedRSSParser.ParseThumbnail(itemText);
                            if (imagesLink != null) {
                                item.setLinkImage(imagesLink);
                            } else {
                                imagesLink = Utitlites.getAllImageLinks(itemText);
                                if (imagesLink != null && !imagesLink.contains(".gif")) {
                                    item.setLinkImage(imagesLink);
                                }
                            }
                        }

                        String description = FeedRSSParser.ParseDescription(itemText);
                        if (description != null) {
                            if (item.getLinkImage() == null) {
                                item.setLinkImage(Utitlites.GetImageUrl(description));

                                if (item.getLinkImage() == null) {
                                    imagesLink = Utitlites.getAllImageLinks(itemText);
                                    if (imagesLink != null && !imagesLink.contains(".gif"))
                                        item.setLinkImage(imagesLink);
                                }
                            }

                            item.setDescription(description);
                        }

                        Utitlites.FixTitleAndDescription(item);
                        feeds.add(item);
                    }

                    startIndex = resultXML.indexOf("<item", endIndex);

                    k = k + 1;
                }

            } else if (resultXML.contains("<feed>") || resultXML.contains("<feed ")) {
                siteItemSelected.setLoadedTime(loadTime);
                databaseHelper.UpdateSiteItem(siteItemSelected);

                // Atom entries are cut between "<entry" and "</entry>". FeedAtomParser.ParseLink
                // writes the link straight onto the item.
                int startIndex = resultXML.indexOf("<entry");

                int k = 0;
                while (startIndex != -1 && k < 50) {
                    int endIndex = resultXML.indexOf("</entry>", startIndex);
                    startIndex += "<entry>".length();
                    String itemText = Utitlites.SubString(resultXML, startIndex, endIndex);

                    FeedData item = new FeedData();

                    FeedAtomParser.ParseLink(itemText, item);

                    if (databaseHelper.CheckFeedExists(Utitlites.GetFullURL(item.getLink(), siteItemSelected.getSiteItemURL()), siteItemIDSelected) == 0) {
                        String title = FeedAtomParser.ParseTitle(itemText);
                        item.setTitle(title);

                        String pubDate = FeedAtomParser.ParsePubDate(itemText);
                        item.setPubDateString(pubDate);

                        // ADDING LOAD TIME
                        item.setLoadTime(loadTime);
                        item.setSiteID(siteItemSelected.getSiteID());
                        item.setSiteItemID(siteItemSelected.getID());

                        String description = FeedAtomParser.ParseDescription(itemText);
                        if (description != null) {
                            // Atom entries get an image only from their description.
                            if (item.getLinkImage() == null)
                                item.setLinkImage(Utitlites.GetImageUrl(description));

                            item.setDescription(description);
                        }

                        Utitlites.FixTitleAndDescription(item);
                        feeds.add(item);
                    }

                    startIndex = resultXML.indexOf("<entry", endIndex);

                    k = k + 1;
                }
            } else if (resultXML.contains("urlset")) {

                siteItemSelected.setLoadedTime(loadTime);
                databaseHelper.UpdateSiteItem(siteItemSelected);

                // Sitemap entries get a title, a publication date and a link, but no image or
                // description.
                int startIndex = resultXML.indexOf("<url>");

                int k = 0;
                while (startIndex != -1 && k < 50) {
                    int endIndex = resultXML.indexOf("</url>", startIndex);
                    startIndex += "<url>".length();
                    String itemText = Utitlites.SubString(resultXML, startIndex, endIndex);

                    FeedData item = new FeedData();

                    String link = SitemapParser.ParseLink(itemText);

                    if (databaseHelper.CheckFeedExists(Utitlites.GetFullURL(link, siteItemSelected.getSiteItemURL()), siteItemIDSelected) == 0) {

                        String title = SitemapParser.ParseTitle(itemText);
                        item.setTitle(title);

                        String pubDate = SitemapParser.ParsePubDate(itemText);
                        item.setPubDateString(pubDate);

                        // ADDING LOAD TIME
                        item.setLoadTime(loadTime);
                        item.setLink(link);
                        item.setSiteID(siteItemSelected.getSiteID());
                        item.setSiteItemID(siteItemSelected.getID());

                        feeds.add(item);
                    }

                    startIndex = resultXML.indexOf("<url>", endIndex);

                    k = k + 1;
                }
            } else {
                // A body that matches no known format sets the check-update flag instead of
                // yielding entries.
                settings.setCheckUpdate(true);
            }

        } catch (Exception ex) {
            Log.e(Constanst.TAG_ERROR, ex.getMessage());

            // Views may only be touched on the main thread, so the error text and flag are set
            // through runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txtError.setVisibility(View.VISIBLE);
                    settings.setCheckUpdate(true);
                }
            });
        }

        try {
            // Entries are inserted in reverse parse order, and this same list is returned, so
            // onPostExecute reverses it again.
            Collections.reverse(feeds);

            if (feeds.size() > 0) {
                for (int fi = 0; fi < feeds.size(); fi++) {
                    FeedData fd = feeds.get(fi);
                    // Relative links are resolved against the site item's URL; image links are
                    // resolved only when longer than ten characters.
                    fd.setLink(Utitlites.GetFullURL(fd.getLink(), siteItemSelected.getSiteItemURL()));
                    if (fd.getLinkImage() != null && fd.getLinkImage().length() > 10)
                        fd.setLinkImage(Utitlites.GetFullURL(fd.getLinkImage(), siteItemSelected.getSiteItemURL()));

                    // Entries with a link of ten characters or less, or a title of five or less,
                    // are not stored but are still returned and shown. Example: the title "News"
                    // has four characters, so that entry is not inserted.
                    if (fd.getLink() != null && fd.getLink().length() > 10 && fd.getTitle() != null && fd.getTitle().length() > 5)
                        databaseHelper.InsertFeedData(fd);
                }
            }
        } catch (Exception ex) {
            Log.e(Constanst.TAG_ERROR, ex.getMessage());

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txtError.setVisibility(View.VISIBLE);
                    settings.setCheckUpdate(true);
                }
            });
        }

        return feeds;
    }

    /**
     * Returns true when the body contains an RSS, RDF or Atom root marker in any letter case.
     * Example: "<RSS version" passes here but not the case-sensitive checks in downloadFeeds. A
     * null body returns false.
     */
    private boolean checkingResultXML(String resultXML) {
        try {
            if (resultXML != null && resultXML != ""){
                return (resultXML.toLowerCase().contains("<rss") || resultXML.toLowerCase().contains("<rdf") || resultXML.toLowerCase().contains("<feed>") || resultXML.toLowerCase().contains("<feed "));
            }
        } catch (Exception ex){
            Log.e(Constanst.TAG_ERROR, ex.getMessage());
        }

        return false;
    }
}
