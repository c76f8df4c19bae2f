/*
 * Covers three background paths: handling a push message, running the unsubscribe worker, and the
 * application's global crash handler. The push test delivers the same message twice and checks
 * that a second delivery of a stored url neither notifies nor stores again. The worker test
 * enqueues one request and polls its state through a helper until it finishes. The crash test
 * installs a recording handler before the application's onCreate, so the application's handler is
 * placed in front of it.
 */
package com.fenrivik.canewspapers;

import android.app.Notification;
import android.app.NotificationManager;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushAndBackgroundTest extends AppTestBase {

    @Test
    public void pushWithNewUrlNotifiesAndStoresOnce() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        RemoteMessage message = new RemoteMessage.Builder("x")
                .addData("title", "Harbour").addData("message", "Ferry back on time")
                .addData("url", "http://localhost:18080/sample/ledger/story1.html")
                .addData("image", "http://localhost:18080/sample/img/photo1.png")
                .addData("channel", "News").addData("channel_id", "news").build();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The first delivery shows one notification titled from the title data and stores one
        // article under site item 7777777.
        service.onMessageReceived(message);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Harbour", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(1, db.getFeedDatabySiteItemID(7777777).size());
        // Shown notifications are cleared first, so the second delivery of the same url can be
        // seen to add no notification and no row.
        manager.cancelAll();
        service.onMessageReceived(message);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        assertEquals(1, db.getFeedDatabySiteItemID(7777777).size());
    }

    @Test
    public void unsubscribeWorkerSucceedsUnderWorkManager() {
        // WorkManager is initialized by hand, with the app's package as the default process,
        // before getInstance is called.
        WorkManager.initialize(context, new Configuration.Builder().setDefaultProcessName(context.getPackageName()).build());
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UnsubscribeWorker.class)
                .setInputData(new Data.Builder().putStringArray("TOPICS_REMOVE_KEY", new String[]{"ca_breaking", "ca_business"}).build())
                .build();
        WorkManager workManager = WorkManager.getInstance(context);
        workManager.enqueue(request);
        // Finished covers succeeded, failed and cancelled, so the wait ends either way and the
        // state is then checked.
        waitUntil(() -> state(workManager, request).isFinished());
        assertEquals(WorkInfo.State.SUCCEEDED, state(workManager, request));
    }

    private static WorkInfo.State state(WorkManager workManager, OneTimeWorkRequest request) {
        try {
            // get blocks on the future; a missing WorkInfo is treated as ENQUEUED so polling goes
            // on, and checked exceptions are rethrown unchecked.
            WorkInfo info = workManager.getWorkInfoById(request.getId()).get();
            return info == null ? WorkInfo.State.ENQUEUED : info.getState();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void uncaughtExceptionIsLoggedThenHandedToPreviousHandler() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Boolean> loggedWhenHanded = new ArrayList<>();
        RuntimeException crash = new RuntimeException("boom");
        try {
            // This handler is in place before onCreate; it records whether it got the same
            // throwable after a GlobalExceptionHandler log entry holding it.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> loggedWhenHanded.add(
                    e == crash && ShadowLog.getLogsForTag("GlobalExceptionHandler").stream().anyMatch(l -> l.throwable == crash)));
            RuntimeEnvironment.getApplication().onCreate();
            // Calling whatever handler is now the default must log the crash and then pass it on,
            // giving exactly one true.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        } finally {
            // The previous default handler is restored even if a step throws.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        assertEquals(List.of(true), loggedWhenHanded);
    }
}
