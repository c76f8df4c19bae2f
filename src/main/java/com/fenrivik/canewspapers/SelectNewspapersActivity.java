/*
 * Lets the user pick newspapers for a country and stores the chosen ones, with their feed items,
 * in the local database. On creation it downloads an encoded site list for the country and turns
 * each entry into a Site carrying its items. It shows the listed sites in a checkbox list and
 * requests preview data to refresh their icons and descriptions. Checkbox state lives in the Site
 * objects themselves, which siteList, the adapter, the select all/none boxes and getSitesSelected
 * all share. Pressing next collects the checked sites, records setup settings on first run, stores
 * the sites, and opens either the main screen or the notification topic screen; it also fetches
 * the hot trend address once if none is saved. The server version saved on first setup is only
 * known after the list download has finished.
 */
package com.fenrivik.canewspapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenrivik.canewspapers.Model.Constanst;
import com.fenrivik.canewspapers.Model.FCMTopic;
import com.fenrivik.canewspapers.Model.Site;
import com.fenrivik.canewspapers.Model.SiteItem;
import com.fenrivik.canewspapers.Model.SitesSource;
import com.fenrivik.canewspapers.Model.Utitlites;
import com.fenrivik.canewspapers.Model.opengraph.SiteOpenGraph;
import com.fenrivik.canewspapers.database.DatabaseHelper;
import com.fenrivik.canewspapers.network.APIService;
import com.fenrivik.canewspapers.network.NetworkClient;
import com.fenrivik.canewspapers.util.LocaleHelper;
import com.fenrivik.canewspapers.util.Utils;
import com.bumptech.glide.Glide;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectNewspapersActivity extends AppCompatActivity {
    ListView listView;
    DatabaseHelper databaseHelper;
    CustomAdapter adapter;
    APIService apiService;
    List<FCMTopic> arrayList = new ArrayList<FCMTopic>();
    ProgressDialog mDialog;
    /**
     * Base of the country list address, set in onCreate; the country code and "/database.txt" are
     * appended to it for the download.
     */
    String urlDatasource ;
    Settings settings ;
    String countryCodeSelected;
    CheckBox cboxAll;
    CheckBox cboxUnAll;
    /**
     * Sites offered for selection, filled by fetchDataFromServer. The adapter, the select all/none
     * boxes and getSitesSelected all read or write the checked flag of these same objects.
     */
    ArrayList<Site> siteList = new ArrayList<Site>();
    AsyncTask<Void, Integer, Integer> insertSiteTask;
    /**
     * Written into the default flag of each imported site: 1 while the database holds no sites
     * (first setup), 0 once it does. onClickNext sets it just before importing.
     */
    private int isSiteDefault = 1;
    /**
     * Checked sites captured by onClickNext; ImportNewspapers also sizes its progress dialog from
     * this field.
     */
    ArrayList<Site> sitesSelected ;
    /**
     * Set in onCreate and used as the context by the inner tasks, the adapter and the preview
     * callbacks.
     */
    SelectNewspapersActivity activity = null;

    /**
     * Version read from the downloaded list. It stays 1 until a download succeeds, and onClickNext
     * saves it as the database version on first setup.
     */
    int databaseVersionFromServer = 1;
    /**
     * Path segment placed between base_url and the country code for the hot trend request.
     */
    final String hotTrendParam = "api/HotTopic/Hotrend/Param/";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_newspapers);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.listView = this.findViewById(R.id.listViewNewspapers);
        this.activity = SelectNewspapersActivity.this;
        this.apiService = NetworkClient.getRetrofit(this.activity).create(APIService.class);
        this.databaseHelper = new DatabaseHelper(this.activity);
        this.settings = new Settings(activity);
        this.countryCodeSelected = this.getIntent().getStringExtra(Constanst.COUNTRY_CODE_KEY);
        // Without a country code extra, the device locale's country is used. A Canadian locale
        // gives "CA", so the download goes to base_url + "Resources/CountryList/CA/database.txt".
        if(this.countryCodeSelected == null){
            this.countryCodeSelected = getResources().getConfiguration().locale.getCountry();

        }
        this.urlDatasource =String.format("%1$s%2$s", activity.getResources().getString(R.string.base_url),"Resources/CountryList/");
        // The download starts before the checkboxes are wired, and the adapter these listeners
        // call is only created once it completes.
        this.fetchDataFromServer(this.urlDatasource +this.countryCodeSelected+"/database.txt");

        this.cboxAll = this.findViewById(R.id.cbBoxAll);
        this.cboxAll.setChecked(true);
        this.cboxAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking either box rewrites the checked flag of every site and clears the other
                // box. notifyDataSetChanged then redraws the rows, so their checkboxes show the
                // new flags.
                for(int i =0; i< siteList.size(); i++) {
                    siteList.get(i).setIscheckedflag(true);
                }
                cboxUnAll.setChecked(false);
                adapter.notifyDataSetChanged();

            }
        });

        this.cboxUnAll = this.findViewById(R.id.cbBoxUn);
        this.cboxUnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i =0; i< siteList.size(); i++) {
                    siteList.get(i).setIscheckedflag(false);
                }
                cboxAll.setChecked(false);
                adapter.notifyDataSetChanged();

            }
        });
    }

    public void onClickNext(View view) {
        this.sitesSelected = getSitesSelected();
        // Settings are saved only on first setup, meaning at least one site is checked and none is
        // stored yet. Later visits, with sites already stored, leave these settings unchanged.
        if(this.sitesSelected.size()>0 && this.databaseHelper.getAllSite().size()==0) {
            settings.setUpdateCheckDate(Utitlites.ConvertDateToLong(new Date()));
            settings.setDatabaseVersion(this.databaseVersionFromServer);
            settings.setCountryCodeSelected(this.countryCodeSelected);
        }
        // Checked before ImportNewspapers runs, so a first import marks its sites as default and
        // later additions are not.
        if (this.databaseHelper.getAllSite().size() == 0) {
            this.isSiteDefault = 1;

        } else {
            this.isSiteDefault =0;
        }
        // The screen stops here only when nothing is checked and nothing is stored. With sites
        // already stored, an empty selection still goes through ImportNewspapers, which stores
        // nothing and moves on to the next screen.
        if (this.sitesSelected.size()==0 && this.databaseHelper.getAllSite().size() == 0) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.no_newspaper))
                    .setMessage(getResources().getString(R.string.no_newspaper_selected))
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

            return;
        }
        this.ImportNewspapers(this.sitesSelected);

        // The hot trend address is fetched only while the saved value is empty. A successful fetch
        // stores it, so later taps skip this request.
        if("".equals(this.settings.getHotTrendURLNew())) {

            new BackgroundTaskAsyncCoroutine<String, Integer,String >() {
                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                public void onPostExecute(String s) {
                    super.onPostExecute(s);
                }

                @Override
                public String doInBackground(String... urls) {
                    String returnMessage = "";
                    HttpURLConnection urlConnection = null;
                    try {
                        URL url = new URL(urls[0]);
                        urlConnection = (HttpURLConnection)url.openConnection();
                        urlConnection.connect();
                        InputStream inputStream = urlConnection.getInputStream();
                        String data = Utitlites.convertStreamToString(inputStream);
                        inputStream.close();
                        data = data.replace("\"","");
                        String[] parts = data.split(Pattern.quote("*"));
                        String hotTopicParamURL = parts[1].substring(1);
                        settings.setHotTrendURLNew(parts[0]);
                        settings.setHotTopicParamURL(hotTopicParamURL);
                        returnMessage = data;
                    }catch(Exception ex){

                        // With fewer than two parts, the exception lands here before either
                        // setting is saved, so the next tap fetches again.
                        Log.e(Constanst.TAG_ERROR, ex.getMessage());
                    }
                    finally {
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    }
                    // Returns the cleaned body, or an empty string after a failure; onPostExecute
                    // does nothing with it.
                    return returnMessage;
                }
            }.execute(String.format("%1$s%2$s%3$s", activity.getResources().getString(R.string.base_url),hotTrendParam,this.countryCodeSelected));

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stores the given sites and their items behind a progress dialog that cannot be cancelled,
     * then leaves for the next screen. The parameter hides the siteList field, so only the sites
     * passed in are stored.
     */
    private void ImportNewspapers(ArrayList<Site> siteList) {
        new BackgroundTaskAsyncCoroutine<Void, Integer,Integer >() {
            @Override
            public void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                mDialog.setProgress(values[0]);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                mDialog = new ProgressDialog(activity);
                mDialog.setMessage(getResources().getString(R.string.data_processing));
                mDialog.setCancelable(false);
                mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The maximum comes from the sitesSelected field, which is the same list
                // onClickNext passes in.
                mDialog.setMax(sitesSelected.size());
                mDialog.show();
            }

            @Override
            public void onPostExecute(Integer s) {
                super.onPostExecute(s);
                mDialog.dismiss();
                // Stored notification topics mean setup is done, so the main screen opens in a
                // fresh task and this activity finishes. Otherwise the topic screen opens with a
                // marker extra, and this activity is not finished.
                if (databaseHelper.getAllFCMTopic().size() > 0) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Utils.CustomStartActivity(activity, intent);
                    finish();
                } else {
                Intent intent = new Intent(activity, NotificationTopicActivity.class);
                intent.putExtra("SelectNewsPaper", "SelectNewsPaper");
                Utils.CustomStartActivity(activity, intent);
                }
            }
            @Override
            public Integer doInBackground(Void... params) {
                int i = 0;
                    for (Site site: siteList) {
                        // A stored icon path that is missing, empty or shorter than 10 characters
                        // is replaced with the favicon service URL for the site, so every imported
                        // site has an icon path to load.
                        if (site.GetSiteIconPath() == null || site.GetSiteIconPath().equals("") || site.GetSiteIconPath().length() < 10) {
                            site.SetSiteIconPath("http://www.google.com/s2/favicons?domain_url=" + site.GetSiteURL());
                        }
                        // Every site in one import run gets the same default flag, chosen in
                        // onClickNext.
                        site.SetIsDefault(isSiteDefault);
                        Site siteTemp = databaseHelper.InsertSite(site);
                        // The items were given mSite.getID() while parsing, before the site was
                        // stored. Each now takes the ID of the site returned by InsertSite, so it
                        // points at the stored row.
                        for (SiteItem item : siteTemp.getSiteItemList()) {
                            item.setSiteID(siteTemp.getID());
                            databaseHelper.InsertSiteItem(item);
                        }
                        // The reported value is the index of the site just stored, so it is 0
                        // after the first one.
                        publishProgress(i);
                        i++;

                    }


                return null;
            }
        }.execute();
    }

    /**
     * Downloads the country's list and builds a Site with its items for each entry. It then shows
     * the listed sites and requests preview data for them.
     */
    private void fetchDataFromServer(String url) {
        new BackgroundTaskAsyncCoroutine<String, Integer,ArrayList<Site> >() {
            ProgressDialog progressDialog = new ProgressDialog(SelectNewspapersActivity.this);
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            public void onPostExecute(ArrayList<Site> s) {
                // The adapter is created only here. The select all/none listeners and the preview
                // callbacks that call notifyDataSetChanged rely on this step having run.
                adapter = new CustomAdapter(activity, R.layout.select_newspapers_rows, s);
                listView.setAdapter(adapter);
                progressDialog.dismiss();
                super.onPostExecute(s);
            }

            @Override
            public ArrayList<Site>doInBackground(String... params) {

                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(params[0]);
                    urlConnection = (HttpURLConnection)url.openConnection();
                    urlConnection.connect();
                    InputStream inputStream = urlConnection.getInputStream();
                    String result = Utitlites.convertStreamToString(inputStream);
                    inputStream.close();
                    // The body goes through DecryptionString before Gson maps it onto SitesSource.
                    String json = Utitlites.DecryptionString(result);
                    Gson gson = new Gson();
                    SitesSource siteSource = gson.fromJson(json,SitesSource.class);
                    // Kept for onClickNext, which saves it as the database version on first setup.
                    databaseVersionFromServer = siteSource.getVersion();
                    int maxPosition = databaseHelper.GetMaxSitePosition();
                    for (SitesSource.SiteSource item:siteSource.getSites()) {
                        final Site mSite = new Site();
                        mSite.SetSiteName(item.getName());
                        mSite.SetSiteURL(item.getUrl());
                        mSite.SetIsDefault(item.is_default());
                        mSite.setModify(item.getModify());
                        mSite.SetSiteIconPath("http://www.google.com/s2/favicons?domain_url="+item.getUrl());
                        // Positions continue after the highest stored position: with a maximum
                        // of 5, three sites get 6, 7 and 8.
                        mSite.SetPosition(++maxPosition);
                        mSite.setCountryCode(countryCodeSelected);
                        // Entries with a modify value of 2 are still built but are left out of
                        // siteList, so they are neither shown nor imported.
                        if (mSite.getModify() !=2) {
                            siteList.add(mSite);
                        }
                        // An isLeaf value of 0 means the entry has a feed list, and each feed
                        // becomes an item numbered from 0 in the order given. Any other value
                        // gives the site a single item built from its own name, URL, direct flag
                        // and encoding, at position 0.
                        if (item.isLeaf() == 0) {
                            int iCount = 0;

                            SitesSource.SiteItemSource[] siteItemColl = item.getfeeds();
                            ArrayList<SiteItem> siteItemList = new ArrayList<SiteItem>();
                            for (SitesSource.SiteItemSource siteItemSource : siteItemColl) {
                                SiteItem siteItemTemp = new SiteItem();
                                siteItemTemp.setSiteID(mSite.getID());
                                siteItemTemp.setSiteItemName(siteItemSource.getName());
                                siteItemTemp.setIsFavorite(siteItemSource.isDirect());
                                siteItemTemp.setSiteItemURL(siteItemSource.getUrl());
                                // The backup URL and name start equal to the feed's own values.
                                siteItemTemp.setSiteItemURLBackup(siteItemSource.getUrl());
                                siteItemTemp.setSiteItemNameBackup(siteItemSource.getName());
                                siteItemTemp.setIsSync(0);
                                siteItemTemp.setPosition(iCount++);
                                siteItemTemp.setIsDefault(1);
                                siteItemTemp.setEncoding(siteItemSource.getEncoding());
                                siteItemTemp.setIsHide(0);
                                siteItemList.add(siteItemTemp);
                            }
                            mSite.setSiteItemList(siteItemList);
                        } else {
                            ArrayList<SiteItem> siteItemList = new ArrayList<SiteItem>();
                            SiteItem siteItemTemp = new SiteItem();
                            siteItemTemp.setSiteID(mSite.getID());
                            siteItemTemp.setSiteItemName(item.getName());
                            siteItemTemp.setSiteItemURL(item.getUrl());
                            siteItemTemp.setSiteItemURLBackup(item.getUrl());
                            siteItemTemp.setIsFavorite(item.isDirect());
                            siteItemTemp.setSiteItemNameBackup(item.getName());
                            siteItemTemp.setIsSync(0);
                            siteItemTemp.setPosition(0);
                            siteItemTemp.setIsDefault(1);
                            siteItemTemp.setIsHide(0);
                            siteItemTemp.setEncoding(item.getEncoding());
                            siteItemList.add(siteItemTemp);
                            mSite.setSiteItemList(siteItemList);
                        }

                    }
                    // One preview request is sent per listed site, with its URL passed through
                    // EncryptionString2. A successful response replaces the favicon path and
                    // description and redraws the list, while a failed one is ignored and leaves
                    // the favicon path in place.
                    for (final Site mSite : siteList) {
                        String urlEn = Utitlites.EncryptionString2(mSite.GetSiteURL());
                        apiService.getSiteOpenGraph(urlEn)
                                .enqueue(new Callback<SiteOpenGraph>() {
                                    @Override
                                    public void onResponse(Call<SiteOpenGraph> call, Response<SiteOpenGraph> response) {

                                        if (response.isSuccessful()) {
                                            SiteOpenGraph siteOpenGraph = response.body();
                                            mSite.SetSiteIconPath(siteOpenGraph.iconURL);
                                            mSite.setSiteDescription(siteOpenGraph.description);
                                            adapter.notifyDataSetChanged();

                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<SiteOpenGraph> call, Throwable t) {

                                    }
                                });
                    }

                } catch(Exception ex) {

                    Log.e(Constanst.TAG_ERROR, ex.getMessage());
                    runOnUiThread(() -> Toast.makeText(activity, R.string.error_mess, Toast.LENGTH_LONG).show());
                }
                finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                // siteList is returned even after an exception, with an error message shown, so
                // the list can hold only the sites parsed before the failure. The adapter wraps
                // this same list, so checkbox changes write straight into these objects.
                return siteList;

            }
        }.execute(url);

    }

    /**
     * Returns the checked sites in list order. The result is empty when none is checked or the
     * list has not loaded.
     */
    private ArrayList<Site>getSitesSelected(){
        ArrayList<Site> listSiteSelected = new ArrayList<Site>();
        for (Site site: this.siteList){
            if(site.ischeckedflag()){
                listSiteSelected.add(site);
            }
        }
        return listSiteSelected;

    }

    /**
     * Binds each Site to a row showing its name, its icon and a checkbox tied to its checked flag.
     * data is the same list handed to the superclass, so getCount and getItem agree.
     */
    private class CustomAdapter extends ArrayAdapter<Site> {
        private  Activity activity;
        private ArrayList<Site> data;
        LayoutInflater inflater;
        /**
         * Site of the row built most recently; every getCustomView call overwrites it.
         */
        Site tempValues=null;

        public CustomAdapter(SelectNewspapersActivity activitySpinner, int textViewResourceId, ArrayList<Site> objects)
        {
            super(activitySpinner, textViewResourceId, objects);
            activity = activitySpinner;
            data=objects;
            inflater =(LayoutInflater)activitySpinner.getSystemService(LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount()
        {
            return data.size();
        }

        @Override
        public View getDropDownView(int position, View convertView,ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public Site getItem(int position)
        {
            return super.getItem(position);
        }



        // This funtion called for each row ( Called data.size() times )
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            // convertView is not used, so each row starts fresh and no listener or check state
            // from another position carries over.
            View row =inflater.inflate(R.layout.select_newspapers_rows, parent, false);
            tempValues=null;
            tempValues = getItem(position);
            TextView label = (TextView) row.findViewById(R.id.txtNewspapers);
            ImageView image = (ImageView) row.findViewById(R.id.imageNewspaper);
            image.setVisibility(View.VISIBLE);
            MaterialCheckBox aSwitch = (MaterialCheckBox) row.findViewById(R.id.cbBox);
            // The listener finds its Site through the position stored in the tag, so checking a
            // box writes straight into that Site's flag.
            aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getItem((Integer) buttonView.getTag()).setIscheckedflag(isChecked);
                }
            });
            // The tag must be set before setChecked, because setChecked can fire the listener just
            // attached and that listener reads the tag as the position. That call only writes the
            // site's own flag back, leaving it unchanged.
            aSwitch.setTag(position);
            aSwitch.setChecked(tempValues.ischeckedflag());
            label.setText(tempValues.GetSiteName());
            // The icon path is either the favicon URL set while parsing or the preview icon that
            // arrives later.
            Glide
                    .with(activity)
                    .load(tempValues.GetSiteIconPath())
                    .into(image);

            return row;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity is built on the context returned by LocaleHelper.onAttach, so its strings
        // and layouts resolve through that context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

}
