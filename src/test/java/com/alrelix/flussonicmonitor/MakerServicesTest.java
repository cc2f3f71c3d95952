/*
 * Checks the ad banner and the sign-in flow against AdHostStub on port 80 and SignInStub on port
 * 443, while ServerTest's media server stub backs the profile. Each test starts its stub, drives
 * the screens through Robolectric, and stops the stub in a finally block, so a failed assertion
 * does not leave the port bound for later tests.
 */
package com.alrelix.flussonicmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import java.nio.file.Paths;
import java.util.Properties;

import lt.pririno.storage.Storage;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.AdHostStub;
import stubs.SignInStub;

/**
 * The ad and the sign-in, against the stand-ins for the app maker's services, which stubs/hosts
 * puts at this machine.
 */
public class MakerServicesTest extends ServerTest {

    @Test
    public void adImageComesFromTheAdHostAndATapOpensItsPage() throws Exception {
        AdHostStub ads = AdHostStub.start(80, Paths.get("stubs/ad.png"));
        try {
            MainActivity main = openMainScreen();
            // The stub's request log is read while holding the stub's lock. Only the path and the
            // start of the query are matched.
            waitFor(() -> {
                synchronized (ads) {
                    return ads.requests.stream().anyMatch(r -> r.startsWith("/app/flussonic-monitor/ad.png?"));
                }
            });
            main.findViewById(R.id.ad_image).performClick();
            // A tap on the ad is expected to start a view intent for the ad's page address.
            Intent page = app().getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(AdHostStub.AD_URL, page.getDataString());
        } finally {
            ads.stop();
        }
    }

    /**
     * Logs out from a fresh settings screen, which is expected to start LoginActivity. started
     * builds that screen from the recorded intent, then the email and password are filled in and
     * login is pressed.
     */
    private void signIn(String password) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn_logout).performClick();
        LoginActivity login = started(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_email)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void signInStoresTheAccountOrStaysOnALoginRefused() throws Exception {
        // The account the sign-in stub accepts. Its Ministra URL points at the media server stub
        // for this test.
        Properties account = new Properties();
        account.setProperty("email", "user@example.com");
        account.setProperty("password", "letmein");
        account.setProperty("ministra_url", "http://localhost:" + server.port());
        account.setProperty("ministra_user", "admin");
        // Serves HTTPS on port 443 with the keystore under target/stubs.
        SignInStub signIn = SignInStub.start(443, account, Paths.get("target/stubs/keystore.p12"));
        Storage storage = new Storage(context());
        try {
            signIn("wrong");
            // A second sign-in is answered after the first, as requests run one at a time.
            signIn("letmein");
            // Waits until the accepted sign-in has stored the email.
            waitFor(() -> storage.load("login_email") != null);
            Intent main = app().getNextStartedActivity();
            // Exactly one MainActivity start is expected, because the refused sign-in starts
            // nothing.
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertNull(app().getNextStartedActivity());
            assertEquals("letmein", storage.load("login_pass"));
            // The API address is expected to be the account's Ministra URL with /flussonic/api/
            // appended.
            assertEquals("http://localhost:" + server.port() + "/flussonic/api/", Config.STALKER_PORTAL_API_URI);
            assertTrue(Config.EXPIRED);
        } finally {
            signIn.stop();
        }
    }
}
