/*
 * Binds FeedData items to list rows. Each bind rereads text size, image choice and expand mode
 * from Settings and reuses or inflates the row. It then loads a stored image with Glide or, when
 * the item has no usable image link, asks APIService for the article and saves the returned image
 * link and description through DatabaseHelper. Listeners are set again on each bind so they act on
 * the item the row shows now; expand state stays in memory only.
 */
package com.fenrivik.canewspapers.Model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrivik.canewspapers.R;
import com.fenrivik.canewspapers.Settings;
import com.fenrivik.canewspapers.ArticleDetailActivity;
import com.fenrivik.canewspapers.database.DatabaseHelper;
import com.fenrivik.canewspapers.network.APIService;
import com.fenrivik.canewspapers.network.NetworkClient;
import com.fenrivik.canewspapers.util.Utils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Binds FeedData rows. Title, row, description and favorite clicks write the row back through
 * databaseHelper, so an item's read and favorite state persist.
 */
public class FeedAdapter extends ArrayAdapter<FeedData> {
    /**
     * All three are overwritten from Settings at the start of each getCustomView, so these
     * starting values matter only before the first bind.
     */
    int textSize = 14;
    int chooseImage = 1;
    int collapse_expand = 0;
    private Activity activity;
    /**
     * The same list handed to the ArrayAdapter superclass, so getCount here and getItem in the
     * superclass see the same items.
     */
    public ArrayList data;
    DatabaseHelper databaseHelper;
    Settings settings;
    /**
     * Pixel size for Glide's override on stored images; 0 or less falls back to 200. Fetched
     * images always use 200.
     */
    int mImageThumbSize;
    APIService apiService;
    LayoutInflater inflater;

    public FeedAdapter(Activity activity, int textViewResourceId, ArrayList objects, DatabaseHelper databaseHelper, int imageSize) {
        super(activity, textViewResourceId, objects);
        this.activity = activity;
        // Built once per adapter and reused by every row's image request.
        apiService = NetworkClient.getRetrofit(activity).create(APIService.class);

        data = objects;
        this.databaseHelper = databaseHelper;
        mImageThumbSize = imageSize;
        settings = new Settings(activity);
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows and normal rows share one layout and one binding.
        return getCustomView(position, convertView, parent);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public FeedData getItem(int position) {
        return super.getItem(position);
    }


    public View getCustomView(int position, View convertView, ViewGroup parent) {

        final FeedData feedData = (FeedData) data.get(position);

        textSize = settings.getTextSize();
        chooseImage = settings.getChooseImage();
        collapse_expand = settings.getCollapseExpand();
        // Expand-all mode sets the item's flag to 1 in memory so the description shows; when the
        // mode is off, no flag is reset to 0 here.
        if (collapse_expand == 1) {
            feedData.setIsExpand(1);
        }

        // A recycled row keeps its old text and listeners until the steps below replace them.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.feed_list_rows, null);
        }


        final ImageView imageView = (ImageView) convertView.findViewById(R.id.imgFeedImage);
        // Hidden first, because a recycled view may still show the previous row's image. The tag
        // names the item the row shows now.
        imageView.setVisibility(View.GONE);
        imageView.setTag(R.id.imgFeedImage, feedData);
        // 0 turns images off; any other value shows them.
        if (settings.getChooseImage() != 0) {
            // A link shorter than 10 characters counts as missing: "a.jpg" (5 characters) triggers
            // a fetch, while a 10-character link is loaded directly.
            if (feedData.linkImage == null || feedData.linkImage.isEmpty() || feedData.linkImage.length() < 10) {

                // The request key is the item's link passed through Utitlites.EncryptionString2;
                // the response is read as an Article.
                String encryString = Utitlites.EncryptionString2(feedData.link);
                apiService.getArticle(encryString).enqueue(new Callback<Article>() {
                    @Override
                    public void onResponse(Call<Article> call, Response<Article> response) {

                        if (response.isSuccessful()) {
                            String imagelink = response.body().imageLink;
                            // A row recycled for another item while the request was pending keeps
                            // that item's image.
                            boolean sameItem = imageView.getTag(R.id.imgFeedImage) == feedData;
                            if (sameItem&&imagelink!=null&&!imagelink.isEmpty())
                            {
                                imageView.setVisibility(View.VISIBLE);
                            }
                            // A destroyed activity is not given to Glide. The visibility change
                            // above still applies, but in that case the item is not saved.
                            if (activity == null||activity.isDestroyed()) {
                                return;
                            }
                            if (sameItem)
                                Glide.with(activity)
                                        .load(imagelink)
                                        .override(200)
                                        .into(imageView);
                            // The fetched link and description are saved even when the row now
                            // shows another item, so the next bind of this item uses the stored
                            // image. A null or short link leads to another fetch on that bind.
                            String description= response.body().description;
                            feedData.setLinkImage(imagelink);
                            feedData.setDescription(description);
                            databaseHelper.UpdateFeedData(feedData);
                        } else {
                            Log.e("OpenGraph", feedData.link);
                        }
                    }

                    @Override
                    public void onFailure(Call<Article> call, Throwable t) {
                        Log.e("OpenGraph", feedData.link);
                    }
                });
            } else {
                if (feedData.getLinkImage() != null) {
                    imageView.setVisibility(View.VISIBLE);
                    if (activity == null || activity.isDestroyed()) {
                        // skip loading for destroyed activity
                    } else {
                        // Example: an imageSize of 120 loads at 120 pixels; an imageSize of 0
                        // loads at 200.
                        if (mImageThumbSize > 0) {
                            Glide.with(activity)
                                    .load(feedData.getLinkImage())
                                    .override(mImageThumbSize)
                                    .into(imageView);
                        } else
                            Glide.with(activity)
                                    .load(feedData.getLinkImage())
                                    .override(200)
                                    .into(imageView);
                    }

                }
            }

        } else imageView.setVisibility(View.GONE);


        final TextView tvPubdate = (TextView) convertView.findViewById(R.id.pubDate);
        final TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
        // The title, the row layout and the description share this click action: mark read, save,
        // then open the link in an external browser when that setting is on. Otherwise
        // ArticleDetailActivity opens with the link, site item ID and title as extras.
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unbolds at once; otherwise the read state would only show after the next bind.
                tvTitle.setTypeface(null, Typeface.NORMAL);
                feedData.setIsRead(1);
                databaseHelper.UpdateFeedData(feedData);
                if (settings.getIsExtralWebBrowser()) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(feedData.getLink()));
                    Utils.CustomStartActivity(activity, webIntent);
                } else {
                    Intent intent = new Intent(activity, ArticleDetailActivity.class);
                    intent.putExtra(Constanst.FEED_URL_KEY, feedData.getLink());
                    // This extra key is a literal rather than a Constanst entry, so the receiving
                    // activity must read the same string.
                    intent.putExtra("SITE_ITEM_ID_KEY", feedData.getSiteItemID());
                    intent.putExtra(Constanst.FEED_TITLE_KEY, feedData.getTitle());
                    Utils.CustomStartActivity(activity, intent);
                }
            }
        });

        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.layoutMainFeed);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTitle.setTypeface(null, Typeface.NORMAL);
                feedData.setIsRead(1);
                databaseHelper.UpdateFeedData(feedData);
                if (settings.getIsExtralWebBrowser()) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(feedData.getLink()));
                    Utils.CustomStartActivity(activity, webIntent);
                } else {
                    Intent intent = new Intent(activity, ArticleDetailActivity.class);
                    intent.putExtra(Constanst.FEED_URL_KEY, feedData.getLink());
                    intent.putExtra("SITE_ITEM_ID_KEY", feedData.getSiteItemID());
                    intent.putExtra(Constanst.FEED_TITLE_KEY, feedData.getTitle());
                    Utils.CustomStartActivity(activity, intent);
                }
            }
        });
        // Only exactly 1 counts as read; unread titles are bold.
        if (feedData.getIsRead() == 1) {
            tvTitle.setTypeface(null, Typeface.NORMAL);
        } else {
            tvTitle.setTypeface(null, Typeface.BOLD);
        }
        tvTitle.setText(feedData.getTitle());
        // Titles are 2 sp larger than the description: a textSize of 14 gives 16 sp titles and 14
        // sp text.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 2);
        tvPubdate.setText(feedData.getPubDateString());
        final ImageView imgFavorite = (ImageView) convertView.findViewById(R.id.img_favorite);
        // Any non-zero favorite value shows the filled icon, and a click on it then writes 0.
        if (feedData.getIsFavorite() == 0) {
            imgFavorite.setImageResource(R.mipmap.ic_action_not_important);
        } else {
            imgFavorite.setImageResource(R.mipmap.ic_action_important);
        }
        imgFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Toggles between 0 and 1, updating the icon and saving the whole item each
                    // time.
                    if (feedData.getIsFavorite() == 0) {
                        feedData.setIsFavorite(1);
                        imgFavorite.setImageResource(R.mipmap.ic_action_important);
                        databaseHelper.UpdateFeedData(feedData);
                    } else {
                        feedData.setIsFavorite(0);
                        imgFavorite.setImageResource(R.mipmap.ic_action_not_important);
                        databaseHelper.UpdateFeedData(feedData);
                    }
                } catch (Exception ignored) {

                }
            }
        });

        ImageView imgShare = (ImageView) convertView.findViewById(R.id.img_share);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Shares the article link as plain text with the app name as subject, through a
                // chooser.
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, feedData.getLink());
                Utils.CustomStartActivity(activity, Intent.createChooser(sendIntent, "choose one"));
            }
        });

        final ImageView imgExpand = (ImageView) convertView.findViewById(R.id.img_expand);
        final TextView textViewDescription = (TextView) convertView.findViewById(R.id.description);
        textViewDescription.setText(feedData.getDescription());
        textViewDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textViewDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTitle.setTypeface(null, Typeface.NORMAL);
                feedData.setIsRead(1);
                databaseHelper.UpdateFeedData(feedData);
                if (settings.getIsExtralWebBrowser()) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(feedData.getLink()));
                    Utils.CustomStartActivity(activity, webIntent);
                } else {
                    Intent intent = new Intent(activity, ArticleDetailActivity.class);
                    intent.putExtra(Constanst.FEED_URL_KEY, feedData.getLink());
                    intent.putExtra("SITE_ITEM_ID_KEY", feedData.getSiteItemID());
                    intent.putExtra(Constanst.FEED_TITLE_KEY, feedData.getTitle());
                    Utils.CustomStartActivity(activity, intent);
                }
            }
        });

        imgExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the in-memory flag changes here. isExpand has no database column, so it is
                // never saved.
                if (feedData.getIsExpand() == 0) {
                    feedData.setIsExpand(1);
                    textViewDescription.setVisibility(View.VISIBLE);
                    imgExpand.setImageResource(R.mipmap.ic_action_collapse);
                } else {
                    feedData.setIsExpand(0);
                    textViewDescription.setVisibility(View.GONE);
                    imgExpand.setImageResource(R.mipmap.ic_action_expand);
                }
            }
        });

        // Applied on every bind so a recycled row does not keep the previous item's expanded
        // state.
        if (feedData.getIsExpand() == 1) {
            textViewDescription.setVisibility(View.VISIBLE);
            imgExpand.setImageResource(R.mipmap.ic_action_collapse);
        } else {
            textViewDescription.setVisibility(View.GONE);
            imgExpand.setImageResource(R.mipmap.ic_action_expand);
        }

        return convertView;
    }
}
