/*
 * onReceive runs when the alarm set by Util.scheduleJob fires, and returns at once when
 * notifications are off. Otherwise it posts a basic-auth request for the server summary and
 * handles the answer in a listener. The listener unwraps a status code and a JSON string held in
 * Content, and compares the online count with the one stored at the last check. It posts a
 * notification if the count has dropped, then stores the new count so the next check compares
 * against it.
 */
package com.alrelix.flussonicmonitor.receiver;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.alrelix.flussonicmonitor.Config;
import com.alrelix.flussonicmonitor.R;

import lt.pririno.request.PostRequest;
import lt.pririno.storage.Storage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Woken by the repeating alarm: reads the server's count of online streams and posts a
 * notification when fewer are online than at the last check, whose count storage keeps as
 * "last_online_streams".
 */
public class CheckOfflineStreamsReceiver extends BroadcastReceiver {

    private static final String CHANNEL = "offline_streams";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Config.NOTIFICATION) {
            return;
        }
        // The application context outlives this receiver, so the asynchronous listener keeps it
        // instead of the context passed in.
        final Context appContext = context.getApplicationContext();
        PostRequest post = new PostRequest(appContext);
        post.setAddress(Config.STALKER_PORTAL_API_URI + "server");
        post.useBasicAuth(Config.STALKER_LOGIN, Config.STALKER_PASSWORD);
        post.setListener(new PostRequest.OnResponseListener() {
            @Override
            public void postResponse(String response) {
                try {
                    JSONObject postResponse = new JSONObject(response);
                    // Any status other than 200 returns before the save, so the stored count stays
                    // that of the last good answer.
                    if (postResponse.getInt("StatusCode") != 200) {
                        return;
                    }
                    JSONObject serverInfo = new JSONObject(postResponse.getString("Content"));
                    // A missing or null count is treated as 0 online.
                    int online = (!serverInfo.isNull("online_streams")) ? serverInfo.getInt("online_streams") : 0;

                    Storage storage = new Storage(appContext);
                    String last = storage.load("last_online_streams");
                    // With nothing saved yet, the last count is 0, so the first check never
                    // notifies. Example: a saved count of 12 and an answer of 9 post a
                    // notification for 3 streams, then save 9.
                    int lastOnline = (last != null && !last.equals("")) ? Integer.parseInt(last) : 0;
                    if (online < lastOnline) {
                        notifyOffline(appContext, lastOnline - online);
                    }
                    storage.save("last_online_streams", Integer.toString(online));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        post.execute();
    }

    private static void notifyOffline(Context context, int count) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists is allowed, so this runs on every
            // notification.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Offline streams", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The notification id is fixed at 1, so each drop replaces the previous notification
        // instead of adding another.
        manager.notify(1, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(count + " streams went offline")
                .build());
    }

    public static class Util {

        /**
         * Wakes the receiver every Config.NOTIFICATION_PERIOD minutes; a later call replaces the
         * alarm set before.
         */
        public static void scheduleJob(Context context) {
            // Converts minutes to milliseconds. Example: a period of 15 gives 900000 ms between
            // checks, with the first check one period from now.
            long period = Config.NOTIFICATION_PERIOD * 60 * 1000L;
            PendingIntent check = PendingIntent.getBroadcast(context, 0,
                    new Intent(context, CheckOfflineStreamsReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + period, period, check);
        }
    }
}
