package com.alrelix.flussonicmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alrelix.flussonicmonitor.objects.Settings;
import com.alrelix.flussonicmonitor.objects.SettingsList;
import com.alrelix.flussonicmonitor.objects.User;
import com.alrelix.flussonicmonitor.static_database.UserList;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubs.MediaServerStub;

/**
 * Runs each test against a new media server stand-in with the sample data, the first server
 * profile pointing at it. The app's static state is cleared first, as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    /** The sessions list as the app starts with it, read before any test ran. */
    private static final ArrayList<User> NO_SESSIONS = UserList.get();

    protected MediaServerStub server;

    /**
     * Sets a private static field by name; a renamed field fails with NoSuchFieldException.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void startServer() throws Exception {
        // With the list cleared, the next SettingsList.get builds it anew instead of keeping
        // profiles from the last test.
        setStatic(SettingsList.class, "list", null);
        // Puts back the list object read at class load.
        setStatic(UserList.class, "usersList", NO_SESSIONS);
        // Blank credentials and address until the lines below set them, so nothing of the last
        // test is polled.
        Config.STALKER_LOGIN = Config.STALKER_PASSWORD = Config.STALKER_PORTAL_API_URI = "";
        Config.NOTIFICATION = false;
        // 5 is the period the tests expect by default.
        Config.NOTIFICATION_PERIOD = 5;
        Config.AD_URI = null;

        server = MediaServerStub.start(0, Paths.get("stubs/media-server.txt"));
        Settings profile = SettingsList.get(context()).get(0);
        profile.setMinistraURL("http://localhost:" + server.port());
        profile.setLogin(server.login);
        profile.setPassword(server.password);
        SettingsList.save(context());
        // What the main screen sets on choosing that profile, for screens started on their own.
        Config.STALKER_PORTAL_API_URI = profile.getMinistraURL() + "/flussonic/api/";
        Config.STALKER_LOGIN = server.login;
        Config.STALKER_PASSWORD = server.password;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** What the app has shown and started so far. */
    protected static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** The main screen once it shows the sample data's streams and sessions. */
    protected static MainActivity openMainScreen() throws InterruptedException {
        // Waits for both counts, as the sessions count can show later than the streams.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ((TextView) main.findViewById(R.id.main_total_streams)).getText().toString().equals("4")
                && ((TextView) main.findViewById(R.id.main_connections)).getText().toString().equals("3"));
        return main;
    }

    /** The screen that the app started last, started as the system would start it. */
    protected static <T extends Activity> T started(Class<T> type) {
        // Takes the intent off the queue of started screens, so the next call sees the one after
        // it.
        Intent intent = app().getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen that an item of the sessions list's action bar menu opens. */
    protected static <T extends Activity> T openFromSessionsMenu(int item, Class<T> type) {
        UsersListActivity sessions = Robolectric.buildActivity(UsersListActivity.class).setup().get();
        // Lets the action bar menu be built before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = views(sessions.getWindow().getDecorView(), Toolbar.class).get(0).getMenu();
        // False would mean that no one handled the item.
        assertTrue(menu.performIdentifierAction(item, 0));
        return started(type);
    }

    /** Every view of type in root, depth first. */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> views = new ArrayList<>();
        if (type.isInstance(root)) {
            views.add(type.cast(root));
        }
        // The loop runs only for view groups; any other view ends the recursion.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return views;
    }

    /** The text of every TextView shown in root, depth first. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) {
            // Hidden views, and views under a hidden parent, are left out.
            if (view.isShown()) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** How many requests for path the stand-in has answered. */
    protected long requests(String path) {
        synchronized (server) {
            return server.requests.stream().filter(r -> r.endsWith(path)).count();
        }
    }

    /** Waits, without running the main thread's tasks, until the stand-in has answered count requests for path. */
    protected void awaitRequests(String path, long count) throws InterruptedException {
        // 1500 steps of 10 ms give up after about 15 seconds. The count must then match exactly,
        // so extra requests fail too.
        for (int i = 0; i < 1500 && requests(path) < count; i++) {
            Thread.sleep(10);
        }
        assertEquals(count, requests(path));
    }

    /** Runs the main thread's tasks until done holds, while requests go on in the background. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each step sleeps 10 ms for background work, then moves the main thread's clock 10 ms so
        // timers fire. After about 15 seconds it fails with "timed out".
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
