/*
 * Tests StreamsActivity's list against ServerTest's media server stub, whose sample data has four
 * streams: news, sports, movies and weather, with news and sports online. open builds the activity
 * from an intent, waits until the list has an adapter, and lays out the rows. The list field it
 * sets is shared by names, row and tap. Outcomes are read from toasts, started intents, the popup
 * window and the stub's stream map, which is changed only while holding the stub's lock.
 */
package com.alrelix.flussonicmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelix.flussonicmonitor.objects.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StreamsActivityTest extends ServerTest {

    private ListView list;

    private StreamsActivity open(Intent intent) throws Exception {
        StreamsActivity activity = Robolectric.buildActivity(StreamsActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.list_streams);
        waitFor(() -> list.getAdapter() != null);
        // Robolectric creates no row views until populateItems runs, so row() would return null
        // without it.
        shadowOf(list).populateItems();
        return activity;
    }

    private StreamsActivity open() throws Exception {
        return open(new Intent(context(), StreamsActivity.class));
    }

    /**
     * Reads the names from the adapter rather than the row views, so every item counts, whether
     * laid out or not.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Stream) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * This is a child index, which matches the adapter position only while the list is at the top.
     */
    private View row(int position) {
        return list.getChildAt(position);
    }

    private void tap(int position, int button) {
        row(position).findViewById(button).performClick();
    }

    @Test
    public void mainScreenTilesOpenAllOnlineAndOfflineStreams() throws Exception {
        MainActivity main = openMainScreen();
        int[] tiles = {R.id.main_total_streams, R.id.main_online_streams, R.id.main_offline_streams};
        String[] titles = {"Streams", "Online streams", "Offline streams"};
        List<List<String>> streams = Arrays.asList(Arrays.asList("news", "sports", "movies", "weather"),
                Arrays.asList("news", "sports"), Arrays.asList("movies", "weather"));
        for (int i = 0; i < tiles.length; i++) {
            ((View) main.findViewById(tiles[i]).getParent()).performClick();
            // Each tile click records one started intent, which is taken before the next click.
            // The screen it opens is expected to show the matching title and streams.
            Intent intent = app().getNextStartedActivity();
            StreamsActivity activity = open(intent);
            assertEquals(titles[i], ((TextView) activity.findViewById(R.id.txtVTitle)).getText().toString());
            assertEquals(streams.get(i), names());
        }
    }

    @Test
    public void tapExpandsOneRowAtATime() throws Exception {
        open();
        // Passes the row view, its position and id, as a user's tap would.
        list.performItemClick(row(0), 0, 0);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.stream_item_block).getVisibility());
        list.performItemClick(row(1), 1, 1);
        // Expanding row 1 collapses row 0, so at most one detail block is visible.
        assertEquals(View.GONE, row(0).findViewById(R.id.stream_item_block).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.stream_item_block).getVisibility());
    }

    @Test
    public void connectionsOpenTheStreamsSessions() throws Exception {
        open();
        // Row 0 is news. Its connections button is expected to open UsersListActivity with the
        // stream name in the name extra.
        tap(0, R.id.stream_item_connections);
        Intent intent = app().getNextStartedActivity();
        assertEquals(UsersListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("news", intent.getStringExtra("name"));
    }

    @Test
    public void infoShowsTheStreamAndItsSessionsInAPopup() throws Exception {
        open();
        tap(0, R.id.stream_item_info);
        // The popup is expected only after main-looper tasks run, so the test waits for it.
        waitFor(() -> app().getLatestPopupWindow() != null);
        List<String> texts = texts(app().getLatestPopupWindow().getContentView());
        assertTrue(texts.containsAll(Arrays.asList("name:", "news", "alive:", "true", "10.0.0.21", "10.0.0.22")));
        assertFalse(texts.contains("10.0.0.23"));
    }

    @Test
    public void restartToastsWhatTheServerAnswered() throws Exception {
        open();
        tap(0, R.id.stream_item_restart);
        waitFor(() -> "Stream restarted".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server) {
            // With news gone from the stub, the same restart is expected to fail with a different
            // toast.
            server.streams.remove("news");
        }
        tap(0, R.id.stream_item_restart);
        waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void dvrSwitchesOnTheServerAndItsIcon() throws Exception {
        open();
        // Row 2 is movies, which starts with DVR off, so the enable icon is shown.
        ImageButton dvr = row(2).findViewById(R.id.stream_item_dvr);
        assertEquals(R.drawable.enable_dvr, shadowOf(dvr.getDrawable()).getCreatedFromResId());
        dvr.performClick();
        waitFor(() -> "DVR enabled".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.streams.get("movies").dvr);
        // The icon flips after the server agrees, and a second click switches DVR back off.
        assertEquals(R.drawable.disable_dvr, shadowOf(dvr.getDrawable()).getCreatedFromResId());
        dvr.performClick();
        waitFor(() -> "DVR disabled".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.streams.get("movies").dvr);
    }

    @Test
    public void failedSwitchReloadsTheListAndTheShownOneStaysWhole() throws Exception {
        open();
        synchronized (server) {
            // news is removed from the stub while the list still shows it, so switching its DVR
            // fails.
            server.streams.remove("news");
        }
        tap(0, R.id.stream_item_dvr);
        // Waits, without running main-thread tasks, until the failing request has been answered.
        awaitRequests("/dvr_enable/news", 1);
        synchronized (server) {
            // The reload's request waits here while the list is laid out again.
            waitFor(() -> "Not Found".equals(ShadowToast.getTextOfLatestToast()));
            list.requestLayout();
            shadowOf(list).populateItems();
            // While the reload is pending, the list still lays out its four old rows.
            assertEquals(4, list.getChildCount());
        }
        // Once the lock is released, the reload is answered and news drops out of the list.
        waitFor(() -> names().equals(Arrays.asList("sports", "movies", "weather")));
    }

    @Test
    public void wrongCredentialsToastAndClose() throws Exception {
        // A wrong password in Config makes the streams request fail, and the screen is expected to
        // toast and finish.
        Config.STALKER_PASSWORD = "other";
        StreamsActivity activity = Robolectric.buildActivity(StreamsActivity.class).setup().get();
        waitFor(activity::isFinishing);
        assertEquals("Something went wrong, check the settings", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noStreamsToastsSo() throws Exception {
        synchronized (server) {
            // With no streams at all, the screen is expected to close with a different toast.
            server.streams.clear();
        }
        StreamsActivity activity = Robolectric.buildActivity(StreamsActivity.class).setup().get();
        waitFor(activity::isFinishing);
        assertEquals("No active streams", ShadowToast.getTextOfLatestToast());
    }
}
