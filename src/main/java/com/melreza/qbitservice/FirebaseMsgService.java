/*
 * Receives Firebase Cloud Messaging callbacks. Each callback first runs Config.initialize, because
 * the service can start without the rest of the app, and that setup is needed by logging and
 * server calls. The "message" value of a data payload goes to Config.adminFunctions.handleCommand
 * as an admin command. A new token is sent to the server through Config.commAsyncTask.
 */
package com.melreza.qbitservice;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMsgService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Config.initialize(this, false);
        QbitLogging.logMsg(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            QbitLogging.logMsg(TAG, "Message data payload: " + remoteMessage.getData());

            // Can pass null when the data payload has no "message" key.
            handleNow(remoteMessage.getData().get("message"));
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            QbitLogging.logMsg(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Called when a new FCM token is generated.
     */
    @Override
    public void onNewToken(String token) {
        Config.initialize(this, false);
        QbitLogging.logMsg(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    /**
     * Schedule async work using WorkManager.
     */
    private void scheduleJob() {
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(QbitWorker.class).build();
        WorkManager.getInstance().beginWith(work).enqueue();
    }

    /**
     * Passes the received command to the admin functions.
     */
    private void handleNow(String message) {
        Config.adminFunctions.handleCommand(message);
    }

    /**
     * Sends the new token to the server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        QbitLogging.logMsg(TAG, "Sending new registration to server: " + token);

        // Sent with code 20 and a "gcm:" prefix; skipped if commAsyncTask is not yet set up.
        if (Config.commAsyncTask != null) Config.commAsyncTask.send(this,20,"gcm:" + token, true);
    }

}
