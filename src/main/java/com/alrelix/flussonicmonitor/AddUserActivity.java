/*
 * Sets up the add-user screen: onCreate sets the title and then runs init, which hands off to
 * initUI. When the launching intent carries a "login" extra, the user is looked up in UserList by
 * that login, and the screen switches to edit mode instead of working on a new User.
 */
package com.alrelix.flussonicmonitor;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.alrelix.flussonicmonitor.objects.Tariff;
import com.alrelix.flussonicmonitor.objects.User;
import com.alrelix.flussonicmonitor.static_database.UserList;

import java.util.ArrayList;
import java.util.List;

public class AddUserActivity extends AppCompatActivity {

    private Switch switchStatus;
    private Button btnAddUser;
    private Spinner spinnerTariff;

    /**
     * Starts as a new User and is replaced only when a login extra names an existing user.
     */
    private User user = new User();

    /**
     * Becomes true only on the login-extra path in onCreate.
     */
    private boolean edit = false;

    private String login;

    private ArrayAdapter<String> tariffsAdapter;
    private List<String> tariffs = new ArrayList<>();
    private ArrayList<Tariff> tariffsList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("login")){
            user = UserList.getUserInfoByLogin(getIntent().getStringExtra("login"));
            edit = true;
        }

        setTitle(getString(R.string.title_add_user));

        init();
    }

    private void init() {

        initUI();

    }

    private void initUI() {


    }
}
