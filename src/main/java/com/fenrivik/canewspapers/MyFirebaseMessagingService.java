/*
 * Handles incoming push messages that carry a data payload. It reads the title, message, image,
 * url and channel fields, and acts only when the database holds no row for that url under site
 * item ID 7777777. For a new url it downloads the image, posts a system notification that opens
 * NotificationActivity with the url, and then stores a feed row under that same ID.
 * NotificationActivity later queries that ID to list and look up these entries. Network,
 * notification and database errors are caught inside the service rather than thrown out of
 * onMessageReceived.
 */
package com.fenrivik.canewspapers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.fenrivik.canewspapers.Model.Constanst;
import com.fenrivik.canewspapers.Model.FeedData;
import com.fenrivik.canewspapers.Model.Utitlites;
import com.fenrivik.canewspapers.database.DatabaseHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMessageService";
    /**
     * Holds the image of the latest message. It is overwritten for each new payload and passed
     * straight into sendNotification.
     */
    Bitmap bitmap;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Messages whose data map is empty skip all handling here. Every field below comes from
        // the data map and is null when its key is absent.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("message");
            String NotifyImg = remoteMessage.getData().get("image");
            String pushNotification = remoteMessage.getData().get("url");
           String channelName = remoteMessage.getData().get("channel");
            String channelId = remoteMessage.getData().get("channel_id");

            try {
                DatabaseHelper database = new DatabaseHelper(this.getApplicationContext());
                // The url together with the fixed site item ID acts as the duplicate key, so a
                // second message with the same url posts nothing and inserts nothing. The image
                // helper catches its own exceptions, so the insert still runs when the download
                // fails. A failed notification step throws to the catch below and skips the
                // insert, so the same url is notified again when it comes back.
                if (database.CheckFeedExists(pushNotification, Constanst.NotificationSiteID) == 0) {
                    bitmap = getBitmapfromUrl(NotifyImg);
                    sendNotification(title, message, bitmap, pushNotification,channelId,channelName);
                    // The message text is passed as both title and description, so the stored
                    // row's title is the message rather than the payload title.
                    InsertFeedDataFromNotification(database, message, message, pushNotification, NotifyImg);
                }

            } catch (Exception ex) {
                Log.e(Constanst.TAG_ERROR, ex.getMessage());
            }

        }


    }


    /**
     * Builds and posts the notification on channel channelId. The two branches below differ only
     * in whether the default notification sound is attached.
     */
    private void sendNotification(String FeedTitle,String description,Bitmap bitmap,String pushNotification,String channelId,String channelName) {


        try {

            Settings setting = new Settings(this);
            Intent intent = new Intent(this, NotificationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(Constanst.FEED_TITLE_KEY, FeedTitle);
            intent.putExtra(Constanst.PUSH_NOTIFICATION, pushNotification);


            Random random = new Random();
            // A random request code gives each notification its own PendingIntent, so a later
            // message does not reuse the extras of an earlier one.
            int id = random.nextInt();
            PendingIntent resultIntent;
            // API 23 and below use FLAG_UPDATE_CURRENT, and newer releases get FLAG_IMMUTABLE.
            // Android 12 and later reject a PendingIntent that has no explicit mutability flag.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                resultIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                resultIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_IMMUTABLE);
            }


            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Play the sound only during daytime hours

            Calendar c = Calendar.getInstance();
            int timeOfDay = c.get(Calendar.HOUR_OF_DAY);// here between 0-23

            // Sound is attached only for hours 8 through 21. At 07:59 HOUR_OF_DAY is 7, so the
            // silent else branch runs. At 21:59 it is 21 and sound plays. At 22:00 it is 22 and
            // the notification is silent again.
            if (timeOfDay > 7 && timeOfDay < 22) {
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId)
                        .setLargeIcon(bitmap)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentText(description)
                        .setContentTitle(FeedTitle)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)

                        .setContentIntent(resultIntent);

                // Since android Oreo notification channel is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel with an ID that already exists does not change its
                    // importance, so IMPORTANCE_HIGH takes effect only the first time a given
                    // channel_id arrives.
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel mChannel = new NotificationChannel(
                            channelId, channelName, importance);

                    mNotifyMgr.createNotificationChannel(mChannel);

                }

                // The fixed ID 0 makes each new notification replace the one still shown instead
                // of stacking beside it.
                mNotifyMgr.notify(0, mBuilder.build());
            } else {

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId)
                        .setLargeIcon(bitmap)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentText(description)
                        .setContentTitle(FeedTitle)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
                        .setAutoCancel(true)

                        .setContentIntent(resultIntent);


                // Since android Oreo notification channel is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel mChannel = new NotificationChannel(
                            channelId, channelName, importance);

                    mNotifyMgr.createNotificationChannel(mChannel);

                }

                mNotifyMgr.notify(0, mBuilder.build());
            }

        } catch (Exception e) {
            throw e;
        }

    }


    /**
     * Fetches and decodes the image synchronously over HTTP. Any exception, such as a null or
     * malformed url, is logged and null is returned instead of an error. Data that cannot be
     * decoded also yields null.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        HttpURLConnection connection = null;
        try {

            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;

        } catch (Exception e) {

            Log.e(Constanst.TAG_ERROR, e.getMessage());
            return null;

        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Stores the pushed item as a FeedData row under site item ID 7777777, so NotificationActivity
     * can list it and find it again by its link.
     */
    private void InsertFeedDataFromNotification(DatabaseHelper database, String FeedTitle,String description,String feedUrl,String imageNotify) {

        try {


            long longDate = 0;
            Date today = new Date();
            // LoadTime holds the current time converted to a long by Utitlites.ConvertDateToLong.
            // PubDateString holds the same moment as display text.
            longDate = Utitlites.ConvertDateToLong(today);


            Calendar c = Calendar.getInstance();
            Date todayDate = c.getTime();
            // The hh and aa patterns give a 12-hour clock with an AM/PM marker, so 14:05 is
            // written as 02:05 followed by PM.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");

            FeedData feedData = new FeedData();
            feedData.setTitle(FeedTitle);
            feedData.setDescription(description);
            feedData.setSiteItemID(Constanst.NotificationSiteID);
            feedData.setLoadTime(longDate);
            feedData.setLink(feedUrl);
            feedData.setLinkImage(imageNotify);
            feedData.setPubDateString(dateFormat.format(todayDate));
            database.InsertFeedData(feedData);

        } catch (Exception ex) {

            Log.e(Constanst.TAG_ERROR, ex.getMessage());
        }


    }


}
