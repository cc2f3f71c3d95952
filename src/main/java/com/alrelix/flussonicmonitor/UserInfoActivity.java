/*
 * An activity titled with the all-users string that finishes when its intent has no "login" extra;
 * it sets no layout, and both MainActivityClicks.View callbacks are empty.
 */
package com.alrelix.flussonicmonitor;

import android.app.Activity;
import android.os.Bundle;

import com.alrelix.flussonicmonitor.interrface.MainActivityClicks;
import com.alrelix.flussonicmonitor.objects.User;

public class UserInfoActivity extends Activity implements MainActivityClicks.View {

    String login;
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_all_users));
        if (!getIntent().hasExtra("login")) {
            finish();
        }
    }

    @Override
    public void show(String fragment) {

    }

    @Override
    public void showData() {

    }
}
