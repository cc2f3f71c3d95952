package com.alrelix.flussonicmonitor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alrelix.flussonicmonitor.objects.Settings;
import com.alrelix.flussonicmonitor.objects.SettingsList;
import com.alrelix.flussonicmonitor.static_database.UserList;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.MediaServerStub;

/**
 * Runs each test against a new media server stand-in with the sample data, the first server
 * profile pointing at it. The app's static state is cleared first, as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected MediaServerStub server;

    @Before
    public void startServer() throws Exception {
        Field list = SettingsList.class.getDeclaredField("list");
        list.setAccessible(true);
        list.set(null, null);
        UserList.set(new ArrayList<>());
        Config.STALKER_LOGIN = Config.STALKER_PASSWORD = Config.STALKER_PORTAL_API_URI = "";
        Config.NOTIFICATION = false;
        Config.NOTIFICATION_PERIOD = 5;
        Config.AD_URI = null;

        server = MediaServerStub.start(0, Paths.get("stubs/media-server.txt"));
        Settings profile = SettingsList.get(context()).get(0);
        profile.setMinistraURL("http://localhost:" + server.port());
        profile.setLogin(server.login);
        profile.setPassword(server.password);
        SettingsList.save(context());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The text of every TextView in view, depth first. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Runs the main thread's tasks until done holds, while requests go on in the background. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
