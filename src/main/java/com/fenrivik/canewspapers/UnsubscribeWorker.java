/*
 * Runs as a WorkManager job that unsubscribes this device from each Firebase Cloud Messaging topic
 * passed in its input data under TOPICS_REMOVE_KEY. Each request completes asynchronously, and
 * only its listener learns whether it worked, which it records in the log.
 */
package com.fenrivik.canewspapers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class UnsubscribeWorker extends Worker {

    public UnsubscribeWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.i("MyWorker", "UnsubscribeWorker Start()");
        // The topics come from the String array that the enqueuer put into the work Data under
        // this key.
        String[] topics_remove = getInputData().getStringArray("TOPICS_REMOVE_KEY");
        for (String topic : topics_remove) {
            // The listener captures topic, which is effectively final in each iteration, so each
            // log line names its own topic.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {

                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        // Unsubscribed successfully
                        Log.i("MyWorker", "UnsubscribeWorker unsubscribeb topic: " + topic);
                    } else {
                        // Unsubscription failed
                        Log.i("MyWorker", "UnsubscribeWorker unsubscribe failed topic: " + topic);
                    }
                }
            });
        }

        Log.i("MyWorker", "UnsubscribeWorker Result.success()");
        // Returned right after the requests are issued, without waiting for their outcomes, which
        // reach only the log.
        return Result.success();
    }
}
