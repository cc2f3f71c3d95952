/*
 * Drives the events screen against the test server from ServerTest. It checks the recipient list
 * and that the chosen action swaps the channel and message inputs. It then checks that sending
 * posts the expected fields, first to all recipients and then to one.
 */
package com.alrelix.flussonicmonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EventsActivityTest extends ServerTest {

    @Test
    public void sendsTheChosenEventWithItsFields() throws Exception {
        openMainScreen();
        EventsActivity events = openFromSessionsMenu(R.id.menu_events, EventsActivity.class);
        Spinner recipients = events.findViewById(R.id.events_recipient);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < recipients.getCount(); i++) {
            names.add(recipients.getItemAtPosition(i));
        }
        // The first entry is the all option, followed by names in the server's order, with
        // duplicates kept.
        assertEquals(Arrays.asList("All", "news", "news", "sports"), names);

        Spinner action = events.findViewById(R.id.events_action);
        action.setSelection(4);
        // The spinner's selection listener runs through the main looper, so the looper must be
        // idled before the containers are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, events.findViewById(R.id.container_channel).getVisibility());
        assertEquals(View.GONE, events.findViewById(R.id.container_message).getVisibility());
        action.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, events.findViewById(R.id.container_channel).getVisibility());
        assertEquals(View.VISIBLE, events.findViewById(R.id.container_message).getVisibility());

        ((EditText) events.findViewById(R.id.events_msg)).setText("Hello, viewers");
        ((EditText) events.findViewById(R.id.events_ttl)).setText("10");
        events.findViewById(R.id.events_send).performClick();
        waitFor(() -> "Message sent".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = new HashMap<>();
        sent.put("event", "send_msg");
        sent.put("msg", "Hello, viewers");
        sent.put("ttl", "10");
        // The channel is sent empty for a message event, whose channel input is hidden.
        sent.put("channel", "");
        assertEquals(sent, server.events.get(0));
        assertEquals(1, requests("/send_event/"));

        // Index 3 is sports, so the send goes to a path that ends with that recipient's name.
        recipients.setSelection(3);
        events.findViewById(R.id.events_send).performClick();
        awaitRequests("/send_event/sports", 1);
    }
}
