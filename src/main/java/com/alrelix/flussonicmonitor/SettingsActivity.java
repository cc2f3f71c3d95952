/*
 * Edits connection and notification settings through a data-bound form. The form's Settings object
 * is swapped when another entry is picked in the spinner. Save copies the bound object's login,
 * password and URL into Config and Storage, normalizes the notification period, then persists the
 * whole list through SettingsList. The notification switch writes its flag to Config and Storage
 * as soon as it changes, independent of Save, and schedules the offline-stream check job when
 * turned on. The add and remove buttons change the SettingsList entries and move the spinner
 * selection, which rebinds the form.
 */
package com.alrelix.flussonicmonitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.snackbar.Snackbar;
import com.alrelix.flussonicmonitor.databinding.ActivitySettingsBinding;
import com.alrelix.flussonicmonitor.objects.Settings;
import com.alrelix.flussonicmonitor.objects.SettingsList;
import com.alrelix.flussonicmonitor.receiver.CheckOfflineStreamsReceiver;

import lt.pririno.storage.Storage;

public class SettingsActivity extends AppCompatActivity{
    private Switch switchNotification;
    private Button saveSettings;
    private Button exitSettings;
    private Button btnLogout;
    private Storage storage;
    private Button btnSubscribe;
    private Button removeSetting;
    private ImageButton newSetting;
    private ActivitySettingsBinding binding;
    private RelativeLayout settingsContainer;
    /**
     * Holds whichever Settings object the form is currently bound to; Save and the setters below
     * act on this reference, so which object they reach depends on when the spinner listener last
     * replaced it.
     */
    private Settings settings = new Settings();
    private Spinner settingSelection;
    private ArrayAdapter<Settings> spinnerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this,R.layout.activity_settings);
        binding.setSetting(settings);
        newSetting = findViewById(R.id.settings_new);
        removeSetting = findViewById(R.id.btn_remove);
        settingSelection = findViewById(R.id.settings_setting);
        settingsContainer = findViewById(R.id.settings_container);

        // The adapter shows the list returned by SettingsList.get, each entry rendered by its
        // toString; add, remove and save call notifyDataSetChanged so the spinner redraws from
        // that list.
        spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, SettingsList.get(getBaseContext()));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        settingSelection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The entry is looked up again by position in SettingsList rather than taken from
                // the adapter, then bound so every field in the layout shows it.
                settings = SettingsList.get(getBaseContext()).get(position);
                binding.setSetting(settings);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        settingSelection.setAdapter(spinnerAdapter);
        storage=new Storage(getBaseContext());
        // Later setters on the same field replace earlier ones, so the login ends up as the stored
        // STALKER_LOGIN value and the URL as Config.STALKER_PORTAL_API_URI.
        settings.setLogin(Config.STALKER_LOGIN);
        settings.setPassword(storage.load("STALKER_PASSWORD"));
        settings.setLogin(storage.load("STALKER_LOGIN"));
        settings.setMinistraURL(storage.load("STALKER_URI"));
        settings.setNotification_period(Integer.toString(Config.NOTIFICATION_PERIOD));
        settings.setMinistraURL(Config.STALKER_PORTAL_API_URI);
        settings.setExpirationDate(Config.EXPIRATION_DATE);

        saveSettings =  findViewById(R.id.btn_save_settings);
        exitSettings =  findViewById(R.id.btn_back);
        btnLogout =  findViewById(R.id.btn_logout);
        switchNotification = findViewById(R.id.settings_notification);
        // The switch is checked before its listener is attached, so this initial state neither
        // saves nor schedules anything.
        if(Config.NOTIFICATION){
            switchNotification.setChecked(true);
        }
        switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Config.NOTIFICATION=isChecked;
                // Every toggle resets the stored last_online_streams value to "0" before the new
                // flag is written.
                storage.save("last_online_streams", "0");
                if(isChecked){
                    storage.save("notification", "true");
                    // Only switching on schedules the job; switching off changes just
                    // Config.NOTIFICATION and the stored flag.
                    CheckOfflineStreamsReceiver.Util.scheduleJob(getApplicationContext());
                }else{
                    storage.save("notification", "false");
                }
            }
        });
        saveSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Config is updated so code reading it sees the new credentials at once, and
                // Storage keeps the same three values under the keys onCreate loads.
                Config.STALKER_PASSWORD=settings.getPassword();
                Config.STALKER_LOGIN=settings.getLogin();
                Config.STALKER_PORTAL_API_URI=settings.getMinistraURL();
                storage.save("STALKER_PASSWORD", settings.getPassword());
                storage.save("STALKER_LOGIN", settings.getLogin());
                storage.save("STALKER_URI", settings.getMinistraURL());

                // an empty field keeps the current period, a non-positive one falls back to 5
                int pausePeriod;
                if(!settings.getNotification_period().equals("")){
                    // text that is no number, such as "5m", counts as non-positive
                    try {
                        pausePeriod = Integer.parseInt(settings.getNotification_period());
                    } catch (NumberFormatException e) {
                        pausePeriod = 0;
                    }
                }else{
                    pausePeriod=Config.NOTIFICATION_PERIOD;
                }
                // Example: "0" or "-3" gives 5, and the field text is rewritten to "5" so the
                // saved text matches Config; "12" is kept as 12.
                if(pausePeriod<=0){
                    pausePeriod = 5;
                    settings.setNotification_period(Integer.toString(pausePeriod));
                }
                Config.NOTIFICATION_PERIOD = pausePeriod;
                // The field text is saved as it stands after normalizing, so an empty field is
                // stored empty while Config keeps its previous period.
                storage.save("NOTIFICATION_PERIOD", settings.getNotification_period());

                // All entries are persisted, not just the bound one, and the adapter refreshes so
                // a changed toString shows in the spinner.
                SettingsList.save(getBaseContext());
                spinnerAdapter.notifyDataSetChanged();
                Snackbar.make(settingsContainer,R.string.settings_saved,Snackbar.LENGTH_LONG).show();
            }
        });


        newSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsList.add();
                // Selecting the new last entry lets the selection listener bind it to the form;
                // the list is then saved with the new entry.
                settingSelection.setSelection(spinnerAdapter.getCount()-1);
                spinnerAdapter.notifyDataSetChanged();
                SettingsList.save(getBaseContext());
                Snackbar.make(settingsContainer,R.string.settings_saved,Snackbar.LENGTH_LONG).show();
            }
        });

        exitSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
            }
        });
        removeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the selected position, then selects the last remaining entry; with three
                // entries and index 0 removed, index 1 is selected.
                SettingsList.remove(settingSelection.getSelectedItemPosition(), getBaseContext());
                settingSelection.setSelection(SettingsList.get(getBaseContext()).size()-1);
                spinnerAdapter.notifyDataSetChanged();
                Snackbar.make(settingsContainer,R.string.settings_removed,Snackbar.LENGTH_LONG).show();
            }
        });

        if(!Config.EXPIRED && btnSubscribe != null){
            btnSubscribe.setVisibility(View.INVISIBLE);
        }

    }

}
