/*
 * Lets the user sign in with an email and password, prefilled from Storage, and on a 200 reply
 * copies the account's server address, login and subscription state into the static Config fields
 * before opening MainActivity in a fresh task. A click on the login button posts the credentials
 * and hands control to the response listener, which does all the parsing and navigation.
 */
package com.alrelix.flussonicmonitor;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import lt.pririno.loadingscreen.LoadingScreen;
import lt.pririno.request.PostRequest;
import lt.pririno.storage.Storage;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private TextView loginLink;
    private EditText email;
    private EditText password;
    private Button btnLogin;
    private LoadingScreen loadingScreen;

    private Storage storage;

    /**
     * Start empty so the fields have a value before onCreate fills them from Storage.
     */
    private String storageEmail = "";
    private String storagePass  = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Saved credentials are read before initUI so the fields can be prefilled with them.
        this.storage = new Storage(getBaseContext());
        this.storageEmail = this.storage.load("login_email");
        this.storagePass  = this.storage.load("login_pass");

        init();
    }

    private void init() {
        initUI();
    }

    private void initUI() {
        this.email       = this.findViewById(R.id.login_email);
        this.email.setText(this.storageEmail);

        this.password    = this.findViewById(R.id.login_password);
        this.password.setText(this.storagePass);

        this.btnLogin    = this.findViewById(R.id.btn_login);
        this.loadingScreen = this.findViewById(R.id.loading_screen);

        this.loginLink = this.findViewById(R.id.login_link);
        this.loginLink.setMovementMethod(LinkMovementMethod.getInstance());

        // Each click builds a new request from the current field text, so edits made after a
        // failed try are sent.
        this.btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PostRequest post = new PostRequest(getBaseContext());
                post.setRequestMethod(PostRequest.METHOD.POST);
                post.setAddress("https://accounts.example/api/getAccountInfo");

                post.addParam("email",    LoginActivity.this.email.getText().toString());
                post.addParam("password", LoginActivity.this.password.getText().toString());

                post.setListener(new PostRequest.OnResponseListener() {
                    @Override
                    public void postResponse(String response) {
                        try {
                            JSONObject postResponse = new JSONObject(response);

                            // Only StatusCode 200 leads on; any other status, or a reply that
                            // fails to parse, leaves the user on this screen with no message.
                            if ( postResponse.getInt("StatusCode") == 200 ) {
                                // Credentials are saved only after a successful reply, so the next
                                // launch prefills working values.
                                LoginActivity.this.storage.save("login_email",LoginActivity.this.email.getText().toString());
                                LoginActivity.this.storage.save("login_pass",LoginActivity.this.password.getText().toString());

                                // Content arrives as a JSON string, not an object, so it is parsed
                                // a second time; the same holds for subscription.
                                JSONObject userData = new JSONObject(postResponse.getString("Content"));

                                // The base URL gets "/flussonic/api/" appended; MainActivity then
                                // adds "server" or "sessions" to build its request addresses.
                                Config.STALKER_PORTAL_API_URI = userData.getString("ministra_url") + "/flussonic/api/";
                                Config.STALKER_LOGIN          = userData.getString("ministra_user");

                                JSONObject subscription = new JSONObject(userData.getString("subscription"));

                                Config.EXPIRED = subscription.getBoolean("expired");
                                Config.EXPIRATION_DATE = subscription.getString("valid_until");

                                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from
                                // MainActivity does not return to this login screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                LoginActivity.this.startActivity(intent);
                            }
                        } catch (Exception ignored) {}
                    }
                });

                post.execute();

            }
        });
    }
}
