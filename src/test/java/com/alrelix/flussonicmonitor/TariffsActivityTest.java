/*
 * Checks through Robolectric that the tariffs screen, opened from the sessions menu, lists the
 * server's three tariffs by name and in order.
 */
package com.alrelix.flussonicmonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

public class TariffsActivityTest extends ServerTest {

    @Test
    public void listsTheServersTariffs() throws Exception {
        TariffsActivity activity = openFromSessionsMenu(R.id.menu_tariffs, TariffsActivity.class);
        ListView list = activity.findViewById(R.id.tariffs_list);
        // The list fills after the screen opens, so the test waits for three adapter items before
        // the shadow lays out rows to read their texts.
        waitFor(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).populateItems();
        assertEquals(Arrays.asList("Basic", "Sports pack", "Premium HD"), texts(list));
    }
}
