/*
 * Wraps the app's default SharedPreferences in typed getters and setters for launch counts,
 * layout, text size, language, download, notification, ad, update, country, database version,
 * theme and token values. The constructor assigns a static SharedPreferences field, so all
 * instances read and write one shared store, and a Settings must be constructed before any
 * accessor runs. Several numeric preferences are stored as strings and parsed on read, while
 * counts, versions and dates are stored as native ints and longs. Each setter writes a single key
 * with commit(), which saves to disk before returning.
 */
package com.fenrivik.canewspapers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenrivik.canewspapers.Model.Constanst;

import java.util.Locale;

public class Settings {
    /**
     * Used only to read resources for defaults: the text size and interval arrays, the country
     * code and the interstitial ad unit id.
     */
    Context myContext;

    /**
     * Preference key names; some preferences below use inline string keys instead of these
     * constants.
     */
    private static final String LAUNCH_APP_COUNT_KEY = "LAUNCH_APP_COUNT_KEY";
    private static final String RATING_APP_DONT_SHOW_KEY = "RATING_APP_DONT_SHOW_KEY";
    private static final String FULL_LAYOUT_KEY = "FULL_LAYOUT_KEY";
    private static final String TOP_NEWS_KEY = "TOP_NEWS_KEY";
    private static final String USING_EXTRA_WEBBROWSER_KEY = "USING_EXTRA_WEBBROWSER_KEY";
    private static final String HOT_TREND_URL_KEY = "HOT_TREND_URL_KEY";
    private static final String HOT_TREND_URL_KEY_NEW = "HOT_TREND_URL_KEY_NEW";
    private static final String HOT_TOPIC_URL_PARAM_KEY = "HOT_TOPIC_URL_PARAM_KEY";
    private static final String NOTIFICATION_KEY = "NOTIFICATION_KEY";

    private static final String SOUND_NOTIFICATION_KEY = "SOUND_NOTIFICATION_KEY";
    private static final String CHECK_UPDATE_KEY = "CHECK_UPDATE";
    private static final String COUNTRY_CODE_SELECTED_KEY = "COUNTRY_CODE_SELECTED_KEY";
    private static final String DATABASE_VERSION_KEY = "DATABASE_VERSION";
    private static final String DATABASE_VERSION_IGNORE_KEY = "DATABASE_VERSION_IGNORE_KEY";
    private static final String ADMOB_TYPE_KEY = "ADMOB_TYPE_KEY";
    private static final String ADMOB_INTERESTIAL_UNIT_ID_KEY = "ADMOB_INTERESTIAL_UNIT_ID_KEY";
    private static final String ADMOB_CHECK_DATE_KEY = "ADMOB_CHECK_DATE";
    private static final String UPDATE_CHECK_DATE_KEY = "UPDATE_CHECK_DATE";
    private static final String DARK_THEME_KEY = "DARK_THEME_KEY";

    private static final String FCM_TOKEN_KEY = "FCM_TOKEN_KEY";


    /**
     * Static, so each new Settings replaces this reference for every instance; accessors that
     * write this.settings still reach this static field.
     */
    private static SharedPreferences settings = null;
    /**
     * When true, getIsAdsBlocked returns true without reading the stored preference.
     */
    private static boolean NEWSPAPERS_PRO_VERSION = false;

    /**
     * Must run before any accessor, because every accessor dereferences the static settings field.
     */
    public Settings(Context myContext){
        this.myContext = myContext;
        settings = PreferenceManager.getDefaultSharedPreferences(myContext);
    }

    /**
     * Returns 0 until a count has been stored.
     */
    public int getLaunchAppCount() {
        return this.settings.getInt(LAUNCH_APP_COUNT_KEY, 0);
    }

    public  void setLaunchAppCount(int value) {
        final SharedPreferences.Editor editor = this.settings.edit();
        editor.putInt(LAUNCH_APP_COUNT_KEY, value);
        // commit() blocks until the value is written, unlike apply().
        editor.commit();
    }

    public boolean getRatingDontShow() {
        return settings.getBoolean(RATING_APP_DONT_SHOW_KEY, false);
    }

    public void setRatingDontShow(boolean value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(RATING_APP_DONT_SHOW_KEY, value);
        editor.commit();
    }

    /**
     * Stored as a string; a stored non-numeric string makes Integer.parseInt throw
     * NumberFormatException, and a stored non-string value makes getString throw
     * ClassCastException.
     */
    public int getFullLayout() {
        return Integer.parseInt(settings.getString(FULL_LAYOUT_KEY, "1"));
    }

    public  void setFullLayout(int value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString(FULL_LAYOUT_KEY, String.valueOf(value));
        editor.commit();
    }

    /**
     * Uses the first entry of textSizeArrayValue, and keeps "14" if the lookup throws, for example
     * when the array is empty.
     */
    private String getTextSizeDefault() {
        String result = "14";
        try {
            result = myContext.getResources().getStringArray(R.array.textSizeArrayValue)[0];
        } catch (Exception e) {
            Log.e(Constanst.TAG_ERROR, e.getMessage());
        }

        return result;
    }

    /**
     * Same pattern as getTextSizeDefault: first entry of downloadIntervalArrayValue, else "30".
     */
    private String getIntervalTimerDefault() {
        String result = "30";
        try {
            result = myContext.getResources().getStringArray(R.array.downloadIntervalArrayValue)[0];
        } catch (Exception e) {
            Log.e(Constanst.TAG_ERROR, e.getMessage());
        }

        return result;
    }

    /**
     * Keeps "en" only if reading the default locale throws.
     */
    private String getDefaultLanguage() {
        String result = "en";
        try {
            result = Locale.getDefault().getLanguage();
        } catch (Exception e) {
            Log.e(Constanst.TAG_ERROR, e.getMessage());
        }

        return result;
    }

    /**
     * The default is recomputed on each call, so until a code is stored the result follows the
     * current device locale, for example "fr" on a French device.
     */
    public String getChooseLanguageCode() {
        return settings.getString("ChooseLanguageCode", getDefaultLanguage());
    }

    public  void setChooseLanguageCode(String value) {
        final SharedPreferences.Editor editor = settings.edit();
        // A null argument is stored as the text "null", because String.valueOf(Object) maps null
        // to that string.
        editor.putString("ChooseLanguageCode", String.valueOf(value));
        editor.commit();
    }

    /**
     * With no stored value and a first array entry of "12", this returns 12; if the array lookup
     * fails it returns 14.
     */
    public int getTextSize() {
        return Integer.parseInt(settings.getString("text_size", getTextSizeDefault()));
    }

    public  void setTextSize(int value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString("text_size", String.valueOf(value));
        editor.commit();
    }

    public int getChooseImage() {
        return Integer.parseInt(settings.getString("ChooseImage", "1"));
    }

    public  void setChooseImage(int value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString("ChooseImage", String.valueOf(value));
        editor.commit();
    }

    /**
     * Defaults to 0, unlike the layout and image choices, which default to 1.
     */
    public int getCollapseExpand() {
        return Integer.parseInt(settings.getString("CollapseExpand", "0"));
    }
    public  void setCollapseExpand(int value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString("CollapseExpand", String.valueOf(value));
        editor.commit();
    }

    /**
     * This class only reads Vibration, PlaySound and WifiOnly; it has no setter for these keys,
     * and all three default to true.
     */
    public boolean getVibrate() {
        return settings.getBoolean("Vibration", true);
    }

    public boolean getRingtone() {
        return settings.getBoolean("PlaySound", true);
    }

    public boolean getWifiOnly() {
        return settings.getBoolean("WifiOnly", true);
    }

    /**
     * Off until set to true.
     */
    public boolean getAutoDownload() {
        return settings.getBoolean("auto_download", false);
    }

    public void setAutoDownload(boolean value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("auto_download", value);
        editor.commit();
    }


    /**
     * The default comes from the first downloadIntervalArrayValue entry, or 30 if that lookup
     * fails, and is parsed the same way as the stored string.
     */
    public int getIntervalTimer() {
        return Integer.parseInt(settings.getString("DownloadInterval", getIntervalTimerDefault()));
    }

    public void setIntervalTimer(int value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString("DownloadInterval", String.valueOf(value));
        editor.commit();
    }

    /**
     * Defaults to false when the key was never written.
     */
    public boolean getIsExtralWebBrowser() {
        return settings.getBoolean(USING_EXTRA_WEBBROWSER_KEY, false);
    }

    public void setIsExtralWebBrowser(boolean value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(USING_EXTRA_WEBBROWSER_KEY, value);
        editor.commit();
    }

    /**
     * Defaults to true, so notifications are on until explicitly turned off.
     */
    public boolean getNotification() {
        return settings.getBoolean(NOTIFICATION_KEY, true);
    }

    public void setNotification(boolean value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(NOTIFICATION_KEY, value);
        editor.commit();
    }

    /**
     * Kept under a separate key from getHotTrendURL, so the two URLs are stored independently; an
     * empty string means none has been stored.
     */
    public String getHotTrendURLNew() {
        return settings.getString(HOT_TREND_URL_KEY_NEW, "");
    }

    public void setHotTrendURLNew(String value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString(HOT_TREND_URL_KEY_NEW, value);
        editor.commit();
    }

    public String getHotTrendURL() {
        return settings.getString(HOT_TREND_URL_KEY, "");
    }

    public void setHotTrendURL(String value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString(HOT_TREND_URL_KEY, value);
        editor.commit();
    }

    public String getHotTopicParamURL() {
        // Returns this query string until another value has been stored.
        return settings.getString(HOT_TOPIC_URL_PARAM_KEY, "?ned=us&hl=en&gl=US");
    }

    public void setHotTopicParamURL(String value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString(HOT_TOPIC_URL_PARAM_KEY, value);
        editor.commit();
    }

    /**
     * Separate from the PlaySound key read by getRingtone; each has its own default of true.
     */
    public boolean getSoundNotification() {
        return settings.getBoolean(SOUND_NOTIFICATION_KEY, true);
    }

    public void setSoundNotification(boolean value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SOUND_NOTIFICATION_KEY, value);
        editor.commit();
    }

    /**
     * The pro flag is checked first, so the stored ads_blocker value only matters when it is
     * false.
     */
    public boolean getIsAdsBlocked() {
        if(NEWSPAPERS_PRO_VERSION) {
            return true;
        }
        return settings.getBoolean("ads_blocker", false);
    }

    public void setIsAdsBlocked(boolean value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ads_blocker", value);
        editor.commit();
    }

    /**
     * Defaults to false.
     */
    public boolean getCheckUpdate() {
        return settings.getBoolean(CHECK_UPDATE_KEY, false);
    }

    public void setCheckUpdate(boolean value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(CHECK_UPDATE_KEY, value);
        editor.commit();
    }

    public String getCountryCodeSelected() {
        // The default is read from the country_code string resource on each call, so it follows
        // the active resource configuration until a code is stored.
        return settings.getString(COUNTRY_CODE_SELECTED_KEY, myContext.getResources().getString(R.string.country_code));
    }

    public void setCountryCodeSelected(String countryCode) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(COUNTRY_CODE_SELECTED_KEY,countryCode);
        editor.commit();
    }

    /**
     * Defaults to 1, while the ignore key below defaults to 0, so a fresh install has distinct
     * values for the two.
     */
    public int getDatabaseVersion() {
        return settings.getInt(DATABASE_VERSION_KEY, 1);
    }

    public void setDatabaseVersion(int value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putInt(DATABASE_VERSION_KEY, value);
        editor.commit();
    }

    public String getInterestial_admob_unit_idKey() {
        // Falls back to the interestial_admob_unit_id string resource until a value is stored.
        return settings.getString(ADMOB_INTERESTIAL_UNIT_ID_KEY, myContext.getResources().getString(R.string.interestial_admob_unit_id));
    }

    public void setInterestial_admob_unit_idKey(String value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString(ADMOB_INTERESTIAL_UNIT_ID_KEY, value);
        editor.commit();
    }

    /**
     * Returns a boxed Long; it is 0 when no date was stored, so any positive stored timestamp
     * compares as later.
     */
    public Long getAdMobCheckDate() {
        return settings.getLong(ADMOB_CHECK_DATE_KEY, 0);
    }

    public void setAdMobCheckDate(long value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putLong(ADMOB_CHECK_DATE_KEY, value);
        editor.commit();
    }

    /**
     * Same storage scheme as getAdMobCheckDate, under its own key.
     */
    public Long getUpdateCheckDate() {
        return settings.getLong(UPDATE_CHECK_DATE_KEY, 0);
    }

    public void setUpdateCheckDate(long value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putLong(UPDATE_CHECK_DATE_KEY, value);
        editor.commit();
    }

    public void setDatabaseVersionIgnoreKey(int value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putInt(DATABASE_VERSION_IGNORE_KEY, value);
        editor.commit();
    }

    public int getDatabaseVersionIgnoreKey() {
        return this.settings.getInt(DATABASE_VERSION_IGNORE_KEY, 0);
    }

    /**
     * Stored as a string like the layout values; defaults to 2 when nothing is stored.
     */
    public int getDarkTheme() {
        return Integer.parseInt(settings.getString(DARK_THEME_KEY, "2"));
    }

    public void setDarkTheme(int value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString(DARK_THEME_KEY, String.valueOf(value));
        editor.commit();
    }

    /**
     * An empty string means no token has been stored yet.
     */
    public String getFcmTokenKey() {
        return settings.getString(FCM_TOKEN_KEY, "");
    }

    public void setFcmTokenKey(String value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString(FCM_TOKEN_KEY, value);
        editor.commit();
    }
}
