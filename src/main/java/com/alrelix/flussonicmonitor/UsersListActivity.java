/*
 * Shows users from the static UserList in a RecyclerView. It lists either all of them or, when a
 * "name" extra is given, only those whose name equals it, as sent by StreamsActivity for one
 * stream. The title carries the count of users shown. The options menu opens the events, tariffs
 * and add-user screens. The adapter's session-close callback posts the user's session ID to
 * close_sessions on a background thread.
 */
package com.alrelix.flussonicmonitor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrelix.flussonicmonitor.adapter.UserListAdapter;
import com.alrelix.flussonicmonitor.interrface.MainActivityClicks;
import com.alrelix.flussonicmonitor.objects.User;
import com.alrelix.flussonicmonitor.static_database.UserList;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UsersListActivity extends AppCompatActivity implements MainActivityClicks.usersList {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private UserListAdapter userListAdapter;
    private String name;
    private ArrayList<User> users = new ArrayList<>();
    private Boolean isOnline = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_list);
        if (getIntent().hasExtra("name")) {
            name = getIntent().getExtras().getString("name");
        }
        if (getIntent().hasExtra("online")) {
            isOnline = getIntent().getBooleanExtra("online", false);
        }

        recyclerView = findViewById(R.id.user_list);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // This local list shadows the users field; the field only collects the filtered users.
        ArrayList<User> users = UserList.get();
        // The title is first set from the full count and replaced below when filtering; with 10
        // users of which 3 match the name, it ends up formatted with 3.
        setTitle(getString(R.string.main_menu_users, users.size()));
        Log.w("UCOUNT", Integer.toString(UserList.get().size()));
        if (name == null) {
            // specify an adapter
            userListAdapter = new UserListAdapter(getBaseContext(), users);

        } else {
            // only the sessions of the requested stream
            for (User user : users) {
                Log.d("FFFFFFF", user.getName()+":"+name);
                // The match is exact and case-sensitive, via String.equals.
                if (user.getName().equals(name)) {
                    this.users.add(user);
                }
            }
            setTitle(getString(R.string.main_menu_users, this.users.size()));
            userListAdapter = new UserListAdapter(getBaseContext(), this.users);
        }
        Log.w("UCOUNT", Integer.toString(userListAdapter.getItemCount()));
        recyclerView.setAdapter(userListAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.users_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_events) {
            startActivity(new Intent(this, EventsActivity.class));
        } else if (item.getItemId() == R.id.menu_tariffs) {
            startActivity(new Intent(this, TariffsActivity.class));
        } else if (item.getItemId() == R.id.menu_add_user) {
            startActivity(new Intent(this, AddUserActivity.class));
        } else {
            // Items not handled here go to the superclass, whose result is returned; handled ones
            // return true to consume the tap.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void sessionCloseClicked(final User user) {
        // OkHttp's execute blocks until the reply arrives, so the call runs on a new thread
        // instead of the main one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // The body is the bare session ID with no media type; the content-type header
                    // below labels it as form data.
                    RequestBody body = RequestBody.create(null, user.getSessionID());
                    // The Authorization header is built from the Config credentials; NO_WRAP keeps
                    // Base64 from inserting a line break, which is not valid inside a header
                    // value.
                    Request request = new Request.Builder()
                            .url(Config.STALKER_PORTAL_API_URI + "close_sessions")
                            .post(body)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("authorization", "Basic " + Base64.encodeToString((Config.STALKER_LOGIN + ":" + Config.STALKER_PASSWORD).getBytes(), Base64.NO_WRAP))
                            .addHeader("cache-control", "no-cache")
                            .build();
                    Response response = client.newCall(request).execute();
                    int statusCode = response.code();
                    // Only the status code is needed, so the response is closed at once to release
                    // its connection.
                    response.close();
                    // Any other status, like any exception caught below, ends without a message on
                    // screen.
                    if (statusCode == 200) {
                        // A Toast needs a Looper, so it is shown on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getBaseContext(), "TTT", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
