/*
 * Runs the app once as a demo, not as a check. It starts the media server stub on a free port,
 * serving the data file named by the data property, and the ad stub on port 80. It then saves a
 * profile through the settings screen and opens the main screen. Once loading is hidden and the ad
 * host has had more than one request, it prints each non-empty visible text and writes a
 * screenshot to target/main-screen.png. The class's native graphics mode and 360 by 720 dp screen
 * are what make real drawing at a phone size possible. Both stubs stop in finally.
 */
package com.alrelix.flussonicmonitor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.AdHostStub;
import stubs.MediaServerStub;

/**
 * The README's start command, mvn test -Dtest=StartApp [-Ddata=file]: the app against the media
 * server and ad host stand-ins, as a new user first meets it. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Without -Ddata, the sample file used by the tests is served.
        MediaServerStub server = MediaServerStub.start(0, Paths.get(System.getProperty("data", "stubs/media-server.txt")));
        AdHostStub ads = AdHostStub.start(80, Paths.get("stubs/ad.png"));
        try {
            // Settings, as a user fills them in: name, URL, login, password, then Save.
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            List<EditText> fields = ServerTest.views(settings.findViewById(R.id.settings_container), EditText.class);
            // Field 0, the profile name, keeps its default.
            fields.get(1).setText("http://localhost:" + server.port());
            fields.get(2).setText(server.login);
            fields.get(3).setText(server.password);
            settings.findViewById(R.id.btn_save_settings).performClick();
            settings.finish();

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View screen = main.getWindow().getDecorView();
            // Waits until loading is hidden and the ad host has answered more than one request.
            ServerTest.waitFor(() -> main.findViewById(R.id.loading_screen).getVisibility() == View.GONE
                    && ads.requests.size() > 1);
            // One more simulated second lets tasks posted after that point run before the texts
            // and screenshot are taken.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            System.out.println("Main screen of the app, against " + "http://localhost:" + server.port() + ":");
            for (String text : ServerTest.texts(screen)) {
                if (!text.isEmpty()) {
                    System.out.println("  " + text);
                }
            }
            // Draws the whole window into an ARGB bitmap the size of the decor view.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
                // PNG is lossless, so the quality value of 100 has no effect.
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/main-screen.png");
        } finally {
            server.stop();
            ads.stop();
        }
    }
}
