/*
 * Drives the sessions list screen through Robolectric against the server from ServerTest, checking
 * its title count, rows, close button and row taps. It also checks that several screens still open
 * when no sessions have been loaded. Tests that need sessions open the main screen first.
 */
package com.alrelix.flussonicmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UsersListActivityTest extends ServerTest {

    /**
     * Rows of the activity most recently built by open; each call replaces them.
     */
    private RecyclerView rows;

    private UsersListActivity open(Intent intent) {
        UsersListActivity activity = Robolectric.buildActivity(UsersListActivity.class, intent).setup().get();
        rows = activity.findViewById(R.id.user_list);
        return activity;
    }

    @Test
    public void connectionsTileListsTheSessionsTheMainScreenLoaded() throws Exception {
        MainActivity main = openMainScreen();
        ((View) main.findViewById(R.id.main_connections).getParent()).performClick();
        UsersListActivity activity = open(app().getNextStartedActivity());
        assertEquals("Sessions (3)", activity.getTitle().toString());
        assertEquals(3, rows.getChildCount());
        assertTrue(texts(rows.getChildAt(2)).contains("10.0.0.23"));

        // The name extra narrows the list to two of the three sessions.
        activity = open(new Intent(context(), UsersListActivity.class).putExtra("name", "news"));
        assertEquals("Sessions (2)", activity.getTitle().toString());
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void closeControlClosesTheSessionOnTheServer() throws Exception {
        openMainScreen();
        open(new Intent(context(), UsersListActivity.class));
        // The first button of the first row is the close control; the wait below passes once the
        // server holds two sessions and none with that id.
        views(rows.getChildAt(0), Button.class).get(0).performClick();
        waitFor(() -> {
            synchronized (server) {
                return server.sessions.size() == 2 && server.sessions.stream().noneMatch(s -> s.id.equals("1001"));
            }
        });
        waitFor(() -> "TTT".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tapOnARowOpensTheSessionScreen() throws Exception {
        openMainScreen();
        open(new Intent(context(), UsersListActivity.class));
        rows.getChildAt(1).performClick();
        Intent intent = app().getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void screensThatReadSessionsOpenBeforeAnyWereLoaded() {
        assertEquals("Sessions (0)", open(new Intent(context(), UsersListActivity.class)).getTitle().toString());
        EventsActivity events = openFromSessionsMenu(R.id.menu_events, EventsActivity.class);
        assertEquals(1, ((Spinner) events.findViewById(R.id.events_recipient)).getCount());
        Intent addUser = new Intent(context(), AddUserActivity.class).putExtra("login", "news");
        assertEquals("Add user", Robolectric.buildActivity(AddUserActivity.class, addUser).setup().get().getTitle().toString());
        assertEquals("Add user", openFromSessionsMenu(R.id.menu_add_user, AddUserActivity.class).getTitle().toString());
        assertTrue(Robolectric.buildActivity(UserInfoActivity.class).setup().get().isFinishing());
    }
}
