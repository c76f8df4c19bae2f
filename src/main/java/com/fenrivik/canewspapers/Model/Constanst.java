/*
 * Holds constants shared across the app: the intent extra keys FEED_URL_KEY and FEED_TITLE_KEY
 * that FeedAdapter puts on the article intent, and the TAG_ERROR log tag used by AppRater and
 * FeedAtomParser. The rest are preference file and key names, broadcast action names, notification
 * IDs and three fixed site IDs.
 */
package com.fenrivik.canewspapers.Model;

public class Constanst {
    //Get your own base key for In app billing
    public static final String base64EncodedPublicKey = "publick_key_here";
    public static final String SKU_PREMIUM = "adblocker";
    public static final String FEED_URL_KEY = "FEED_URL";
    public static final String FEED_TITLE_KEY = "FEED_TITLE_KEY";

    public static final String USER_AGENT_WEBVIEW = "Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19";
    public static final String FAVORITE_KEY = "FAVORITE";
    public static final int hotTopicSiteID=888888;
    public static final int hotTrendSiteID=9999999;
    public static final int NotificationSiteID=7777777;
    public static final String TAG_ERROR = "MY_APP_TAG_ERROR";

    /**
     * A full preference file name built on the package name, separate from the PRIVATE_PREF and
     * APP_RATER files that AppRater opens.
     */
    public static final String PREFERENCE_FILE_KEY = "com.fenrivik.canewspapers.PREFERENCE_FILE_KEY";
    public static final String SUBSCRIBE_TOPIC_KEY = "news";
    public static final String HOT_TOPIC_KEY = "HOT_TOPIC_KEY";
    public static final String HOT_TREND_KEY = "HOT_TREND_KEY";
    public static final String COUNTRY_CODE_KEY = "COUNTRY_CODE";
    public static final String SITE_ID_KEY = "SITE_ID";
    public static final String LAUNCH_COUNT_KEY = "LAUNCH_COUNT";
    //Action for Broadcast
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final int NOTIFICATION_ID = 100;
    public static final String SHARED_PREF = "ah_firebase";
    public static final String TOPIC_GLOBAL = "global";
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

}
