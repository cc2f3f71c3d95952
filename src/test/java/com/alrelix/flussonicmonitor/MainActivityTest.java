/*
 * Drives MainActivity under Robolectric against the media server stub that ServerTest starts with
 * the sample data, and checks what the main screen shows and how it polls. Each test builds the
 * activity and then uses waitFor, which runs main-looper tasks while the activity's requests
 * finish on background threads. One test reads the activity's private serverSettings field by
 * reflection to follow the partitions list across a poll. Another points only the second profile
 * at the live stub, so the counts can come only from that profile.
 */
package com.alrelix.flussonicmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrelix.flussonicmonitor.objects.ServerSetting;
import com.alrelix.flussonicmonitor.objects.Settings;
import com.alrelix.flussonicmonitor.objects.SettingsList;
import com.alrelix.flussonicmonitor.static_database.UserList;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import lt.pririno.loadingscreen.LoadingScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ServerTest {

    /**
     * Reads the current text of the view with this id, cast to TextView.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTheFirstServerProfile() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.settings_setting);
        // The first profile, named Server 01, is expected to be selected when the screen opens.
        assertEquals("Server 01", spinner.getSelectedItem().toString());
    }

    @Test
    public void showsWhatTheServerAnswers() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sample data has 4 streams. The online and offline tiles are asserted straight after,
        // so all three counts are expected to come from the same answer.
        waitFor(() -> text(activity, R.id.main_total_streams).equals("4"));
        assertEquals("2", text(activity, R.id.main_online_streams));
        assertEquals("2", text(activity, R.id.main_offline_streams));
        // Connections are waited for on their own, as they are expected to arrive after the stream
        // counts.
        waitFor(() -> text(activity, R.id.main_connections).equals("3"));
        List<String> texts = texts(activity.findViewById(R.id.main_total_streams).getRootView());
        // The server name shown is expected to equal this machine's host name, read from
        // /etc/hostname with its trailing newline trimmed.
        assertTrue(texts.contains(new String(Files.readAllBytes(Paths.get("/etc/hostname"))).trim()));
        // A fixed version text from the sample data is also expected among the visible texts.
        assertTrue(texts.contains("stand-in 1.0"));
        waitFor(() -> activity.findViewById(R.id.loading_screen).getVisibility() == View.GONE);
    }

    @Test
    public void nextPollReplacesThePartitionsAndKeepsTheSessionsUntilItsOwnArrive() throws Exception {
        // openMainScreen returns only once 4 streams and 3 connections are shown, so the first
        // poll is complete.
        MainActivity activity = openMainScreen();
        // Gives any request still in flight time to finish, then runs the tasks it posted, so the
        // status read below is settled.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The test keeps this reference and checks it after the next poll, so it expects that poll
        // to refill this same object.
        Field field = MainActivity.class.getDeclaredField("serverSettings");
        field.setAccessible(true);
        ServerSetting status = (ServerSetting) field.get(activity);
        int partitions = status.partitions.size();
        // The count of sessions requests so far, so the wait below is for exactly one more.
        long sessions = requests("/sessions");
        // While the stub's lock is held, its answers wait, so advancing 30 seconds fires the next
        // poll without that poll completing yet.
        synchronized (server) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        }
        // The sessions are asked for once the server's status has been answered and handed on.
        awaitRequests("/sessions", sessions + 1);
        // Runs a single posted task instead of idling, so the state is checked partway through the
        // update.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The count must match the earlier one: the poll is expected to replace the list, not
        // append to it. For example, with 2 partitions before, there are still 2 after, not 4.
        assertEquals(partitions, status.partitions.size());
        // The three sessions from the first poll are expected to stay listed.
        assertEquals(3, UserList.get().size());
    }

    @Test
    public void loadingScreenTakesANewBackgroundColor() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoadingScreen loading = activity.findViewById(R.id.loading_screen);
        // The colour is an #AARRGGBB string, opaque green here. The first child's background is
        // expected to carry exactly Color.GREEN.
        loading.setBackgroundColor("#FF00FF00");
        assertEquals(Color.GREEN, ((ColorDrawable) loading.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void choosingAProfilePollsItsServer() throws Exception {
        Settings first = SettingsList.get(context()).get(0);
        SettingsList.add();
        Settings second = SettingsList.get(context()).get(1);
        // The new second profile takes the stub's address and credentials.
        second.setMinistraURL(first.getMinistraURL());
        second.setLogin(server.login);
        second.setPassword(server.password);
        // Nothing is expected to listen on port 1, so the first profile cannot bring any counts.
        first.setMinistraURL("http://localhost:1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.settings_setting)).setSelection(1);
        // A total of 4 can only come from the stub, reached through the second profile.
        waitFor(() -> text(activity, R.id.main_total_streams).equals("4"));
    }

    @Test
    public void wrongCredentialsToastAndStopAfterThreeFailures() throws Exception {
        // Changing the stub's password makes the credentials set by ServerTest fail.
        server.password = "other";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the first status request and the toast that follows it.
        waitFor(() -> requests("/server") == 1 && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong, check the settings", ShadowToast.getTextOfLatestToast());
        // The streams screen opens only once the server has answered.
        ((View) activity.findViewById(R.id.main_total_streams).getParent()).performClick();
        // No activity start is recorded for the click.
        assertNull(app().getNextStartedActivity());
        // Each step advances the clock by 30 seconds to trigger a poll. It then sleeps so the
        // request can finish, and idles so the failure is handled.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Five timer steps would allow more polls, yet only three status requests are expected:
        // polling stops after the third failure.
        assertEquals(3, requests("/server"));
    }
}
