/*
 * Lets the user send a portal event either to everyone or to one user. init builds the recipient
 * names from UserList with "All" in front. initUI then wires the spinners, shows the message or
 * channel input for the chosen action, and attaches sendEvent to the send button. sendEvent posts
 * the chosen event and the form fields with basic auth from Config, and reports the JSON reply in
 * a Toast.
 */
package com.alrelix.flussonicmonitor;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alrelix.flussonicmonitor.static_database.UserList;

import lt.pririno.request.PostRequest;

import org.json.JSONObject;

public class EventsActivity extends AppCompatActivity {

    private LinearLayout containerChannel;
    private LinearLayout containerMessage;
    private LinearLayout containerReboot;

    private Spinner spinner_recipient;
    private Spinner spinner_action;

    private EditText input_ttl;
    private EditText input_message;
    private EditText input_channel;

    private Switch switch_reboot;
    private Button btn_send;

    private ArrayAdapter<String> recipientsAdapter;
    private ArrayAdapter<String> actionsAdapter;

    private String[] recipients;
    /**
     * Wire names looked up by the action spinner's position, while the spinner itself shows
     * R.array.events_actions_list. The two must list actions in the same order, and the listener's
     * hard-coded positions 0 and 4 rely on send_msg and play_channel staying where they are.
     */
    private String[] actions = new String[]{
            "send_msg",
            "reboot",
            "reload_portal",
            "update_channels",
            "play_channel",
            "update_image",
            "cut_off",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_events);

        init();
    }

    private void init() {

        // One extra slot holds "All" at index 0; with 3 users the array has length 4, and the
        // users fill indexes 1 to 3.
        recipients = new String[UserList.get().size()+1];
        recipients[0] = "All";

        // Runs to size() inclusive because of that offset.
        for (int i = 1; i <= UserList.get().size(); i++){
            recipients[i] = UserList.get().get(i - 1).getName();
        }

        initUI();
    }

    private void initUI() {

        containerChannel = findViewById(R.id.container_channel);
        containerMessage = findViewById(R.id.container_message);
        // The message and reboot inputs start hidden, while the channel input keeps its layout
        // visibility until an action is selected.
        containerMessage.setVisibility(View.GONE);
        containerReboot = findViewById(R.id.container_reboot);
        containerReboot.setVisibility(View.GONE);

        spinner_recipient = findViewById(R.id.events_recipient);
        spinner_action = findViewById(R.id.events_action);

        input_ttl = findViewById(R.id.events_ttl);
        input_message = findViewById(R.id.events_msg);
        input_channel = findViewById(R.id.events_channel);

        switch_reboot = findViewById(R.id.events_reboot);
        btn_send = findViewById(R.id.events_send);

        actionsAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.events_actions_list));

        recipientsAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                recipients);

        spinner_recipient.setAdapter(recipientsAdapter);
        spinner_action.setAdapter(actionsAdapter);

        spinner_action.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both inputs are hidden first so that switching actions never leaves a stale one
                // showing; the reboot container is not touched here.
                containerChannel.setVisibility(View.GONE);
                containerMessage.setVisibility(View.GONE);

                // send_msg
                if (position == 0){
                    containerMessage.setVisibility(View.VISIBLE);
                }

                // play_channel
                if (position == 4){
                    containerChannel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent();
            }
        });
    }

    private void sendEvent() {

        PostRequest request = new PostRequest(getBaseContext());
        request.setAddress(Config.STALKER_PORTAL_API_URI+"send_event/");

        // "All" sends to everyone; any other recipient is named after the slash.
        if (spinner_recipient.getSelectedItemPosition() > 0) {
            // A chosen user's name is URL-encoded and appended, so "Room 1" becomes
            // send_event/Room%201; position 0 ("All") leaves the bare send_event/ address.
            request.setAddress(request.getAddress() + Uri.encode(recipients[spinner_recipient.getSelectedItemPosition()]));
        }

        request.useBasicAuth(Config.STALKER_LOGIN, Config.STALKER_PASSWORD);
        request.setRequestMethod(PostRequest.METHOD.POST);
        // The selected position indexes actions directly, which is why that array and the
        // displayed resource array must line up.
        request.addParam("event", actions[spinner_action.getSelectedItemPosition()]);
        // msg, ttl and channel are always sent, even when their inputs are hidden for the chosen
        // action.
        request.addParam("msg", input_message.getText().toString());
        request.addParam("ttl", input_ttl.getText().toString());
        request.addParam("channel", input_channel.getText().toString());
        request.setListener(new PostRequest.OnResponseListener() {
            @Override
            public void postResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // Content holds a JSON document as a string, so it is parsed a second time;
                    // the boolean results field then picks the Toast text.
                    JSONObject data = new JSONObject(result.getString("Content"));

                    Toast.makeText(getBaseContext(),
                            data.getBoolean("results") ? "Message sent" : "Something went wrong",
                            Toast.LENGTH_LONG).show();

                } catch (Exception e){
                    // Any parse error or missing key lands here and shows the same failure text as
                    // a false results value.
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), "Something went wrong",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        request.execute();
    }
}
