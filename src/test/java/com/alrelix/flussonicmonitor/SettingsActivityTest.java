/*
 * Drives SettingsActivity and the offline-streams alarm against ServerTest's media server stub.
 * Tests fill the profile form through the EditText views under settings_container, taken in
 * depth-first order, press save, and then check Config, the Storage keys and what the main screen
 * requests. Alarms and notifications are read from Robolectric's AlarmManager and
 * NotificationManager shadows, and alarms are fired by hand.
 */
package com.alrelix.flussonicmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.alrelix.flussonicmonitor.objects.Settings;
import com.alrelix.flussonicmonitor.objects.SettingsList;
import com.alrelix.flussonicmonitor.receiver.CheckOfflineStreamsReceiver;

import java.util.List;

import lt.pririno.storage.Storage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class SettingsActivityTest extends ServerTest {

    /**
     * Idles after setup so any tasks posted while opening have run before the fields are read.
     */
    private SettingsActivity open() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void profileSavedInSettingsIsWhatTheMainScreenPolls() throws Exception {
        Settings profile = SettingsList.get(context()).get(0);
        String url = profile.getMinistraURL();
        // The profile is emptied in memory, so only what is typed below can point it at the stub.
        profile.setMinistraURL("");
        profile.setLogin("");
        profile.setPassword("");

        SettingsActivity settings = open();
        // Fields are used by position: 1 is the URL, 2 the login, 3 the password and 4 the
        // notification period.
        List<EditText> fields = views(settings.findViewById(R.id.settings_container), EditText.class);
        fields.get(1).setText(url);
        fields.get(2).setText(server.login);
        fields.get(3).setText(server.password);
        // A period of 0 is expected to be replaced by 5, in Config and, once the looper runs, in
        // the field.
        fields.get(4).setText("0");
        settings.findViewById(R.id.btn_save_settings).performClick();
        // After saving, the API address is expected to equal the typed URL as typed.
        assertEquals(url, Config.STALKER_PORTAL_API_URI);
        assertEquals(server.login, new Storage(context()).load("STALKER_LOGIN"));
        assertEquals(5, Config.NOTIFICATION_PERIOD);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", fields.get(4).getText().toString());
        // An empty period is also expected to leave 5.
        fields.get(4).setText("");
        settings.findViewById(R.id.btn_save_settings).performClick();
        assertEquals(5, Config.NOTIFICATION_PERIOD);
        // A period too long to be a number falls back to 5, saved or not.
        fields.get(4).setText("99999999999");
        settings.findViewById(R.id.btn_save_settings).performClick();
        assertEquals(5, Config.NOTIFICATION_PERIOD);
        assertEquals("5", new Storage(context()).load("NOTIFICATION_PERIOD"));
        fields.get(4).setText("99999999999");
        settings.finish();

        // openMainScreen waits for the sample counts, so the saved profile must reach the stub,
        // and its status request must be in the log.
        openMainScreen();
        assertTrue(server.requests.contains("GET /flussonic/api/server"));
    }

    @Test
    public void profilesAreAddedAndRemovedAndOneStaysAndTheyOutliveTheApp() throws Exception {
        SettingsActivity settings = open();
        Spinner profiles = settings.findViewById(R.id.settings_setting);
        // The new profile is named Server 02 and becomes the selected one.
        settings.findViewById(R.id.settings_new).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, profiles.getCount());
        assertEquals("Server 02", profiles.getSelectedItem().toString());

        // Remove is pressed twice with two profiles, yet one is expected to remain, since the last
        // profile is kept.
        settings.findViewById(R.id.btn_remove).performClick();
        settings.findViewById(R.id.btn_remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, profiles.getCount());
        assertEquals("Server 01", profiles.getSelectedItem().toString());

        settings.findViewById(R.id.settings_new).performClick();
        // Clearing the cached list makes SettingsList.get reload from storage, as a new process
        // would, so both profiles must have been saved.
        setStatic(SettingsList.class, "list", null);
        assertEquals("[Server 01, Server 02]", SettingsList.get(context()).toString());
    }

    @Test
    public void switchingNotificationsOnSchedulesTheCheck() {
        SettingsActivity settings = open();
        ((Switch) settings.findViewById(R.id.settings_notification)).setChecked(true);
        assertTrue(Config.NOTIFICATION);
        assertEquals("true", new Storage(context()).load("notification"));
        // The period is 5, as ServerTest sets it, read as minutes: 5 × 60 × 1000 = 300000 ms.
        assertEquals(5 * 60 * 1000L, alarms().peekNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void alarmNotifiesOnlyWhenStreamsWentOffline() throws Exception {
        Storage storage = new Storage(context());
        Config.NOTIFICATION = true;
        // The job is scheduled directly, with notifications already on in Config, without opening
        // the settings screen.
        CheckOfflineStreamsReceiver.Util.scheduleJob(context());
        // Firing the alarm by hand runs the check, which is expected to store 2 online streams
        // from the sample data.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        waitFor(() -> "2".equals(storage.load("last_online_streams")));
        // The first check posts no notification.
        assertEquals(0, notifications().size());

        // The stub's stream map is changed under its lock, so it cannot change while a request is
        // being answered.
        synchronized (server) {
            server.streams.get("news").alive = false;
        }
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        waitFor(() -> "1".equals(storage.load("last_online_streams")));
        // The drop from 2 to 1 online streams is expected to post a notification giving the
        // difference, 1.
        assertEquals("1 streams went offline",
                notifications().getAllNotifications().get(0).extras.getString("android.text"));
    }
}
