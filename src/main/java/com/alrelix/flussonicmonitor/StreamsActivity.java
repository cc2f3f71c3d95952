/*
 * Fetches the media list with basic auth, turns each entry into a Stream and shows the streams in
 * a ListView. It lists either all of them or only those whose alive flag matches the "online"
 * extra. StreamListAdapter reports row actions back through the callback interface: delete and a
 * failed restart reload the list, and the connections action opens UsersListActivity for that
 * stream name. The info action fetches media_info and shows it in a full-screen popup, built
 * recursively from the JSON reply with one row per scalar key.
 */
package com.alrelix.flussonicmonitor;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alrelix.flussonicmonitor.adapter.StreamListAdapter;
import com.alrelix.flussonicmonitor.objects.Stream;

import java.util.ArrayList;
import java.util.Iterator;

import lt.pririno.request.PostRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamsActivity extends AppCompatActivity implements StreamListAdapter.streamListAdapterCallback{
    /**
     * Used only when all is false: true keeps streams reported alive, false keeps the rest.
     */
    private boolean online = false;
    private StreamListAdapter streamListAdapter;
    /**
     * The expanded detail block of the last tapped row, hidden again when another row is tapped.
     */
    private View previousView;
    private int previousViewId=0;
    private ListView streamsList;
    private ArrayList<Stream> streams = new ArrayList<>();
    private boolean all = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streams);
        // Any "online" extra, true or false, turns off the show-all mode; without it every stream
        // is listed and the title is left as in the layout.
        if(getIntent().hasExtra("online")) {
            online = getIntent().getExtras().getBoolean("online");
            all = false;
        }


        if(!all){
            TextView txtTitle = findViewById(R.id.txtVTitle);
            if(online){
                txtTitle.setText("Online streams");
            }else{
                txtTitle.setText("Offline streams");
            }
        }
        init();
    }

    private void init() {
        initUI();
        getStreams();
    }

    private void getStreams() {
        // A new list keeps repeated calls, such as after a delete or restart, from duplicating
        // entries, while the adapter shown until the answer keeps the old one.
        streams = new ArrayList<>();
        // The request uses the credentials and base URI currently in Config, so values saved in
        // SettingsActivity apply to the next fetch.
        PostRequest pr = new PostRequest(getBaseContext());
            pr.setAddress(Config.STALKER_PORTAL_API_URI + "media");
            pr.useBasicAuth(Config.STALKER_LOGIN, Config.STALKER_PASSWORD);
            pr.setListener(new PostRequest.OnResponseListener() {
                @Override
                public void postResponse(String response) {
                    Log.w("MEDIASSS", response);
                    try {
                        JSONObject jObject = new JSONObject(response);
                        // A reply whose StatusCode is not 200 closes the screen with a hint to
                        // check the settings.
                        if(jObject.getInt("StatusCode") != 200){
                            Toast.makeText(getBaseContext(),getString(R.string.message_something_wrong_check_settings),Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }

                        // Content is a string holding the JSON array, so it is parsed a second
                        // time; value and stats are likewise nested as strings and parsed again.
                        JSONArray json_array = new JSONArray(jObject.getString("Content"));
                        if(json_array.length()<=0){
                            Toast.makeText(getBaseContext(),getString(R.string.message_no_active_streams),Toast.LENGTH_LONG).show();
                            finish();
                        }

                        for (int i = 0; i < json_array.length(); i++) {
                            Stream stream = new Stream();
                            JSONObject media = json_array.getJSONObject(i);
                            stream.setEntry(media.getString("entry"));
                            JSONObject value = new JSONObject(media.getString("value"));
                            stream.setName(value.getString("name"));
                            JSONObject stats = new JSONObject(value.getString("stats"));
                            // alive and dvr_enabled default to false and are only overwritten when
                            // the stats carry a non-null value.
                            stream.setAlive(false);
                            stream.setDvrEnabled(false);
                            if(!stats.isNull("alive")){
                                stream.setAlive(stats.getBoolean("alive"));
                            }
                            if(!stats.isNull("dvr_enabled")) {
                                stream.setDvrEnabled(stats.getBoolean("dvr_enabled"));
                            }
                            // Example: opened with online=false, a stream with no alive value
                            // counts as not alive and is kept; with online=true it is dropped.
                            if(stream.isAlive() == online || all){
                                streams.add(stream);
                            }
                        }
                        // Each reply builds a fresh adapter over the new list, replacing the
                        // previous one, and passes this activity as the callback.
                        streamListAdapter = new StreamListAdapter(getBaseContext(), R.layout.list_item_stream, streams,StreamsActivity.this);
                        streamsList.setAdapter(streamListAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getBaseContext(),getString(R.string.message_something_wrong_check_settings),Toast.LENGTH_LONG).show();
                    }


                }
            });
            pr.execute();

    }

    private void initUI() {
        streamsList = findViewById(R.id.list_streams);
        streamsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row view from the earlier tap is hidden directly, and the new position is
                // handed to the adapter through setCurrentExpanded.
                if(previousView!=null){
                    previousView.setVisibility(View.GONE);
                }
                LinearLayout expandedBlock = view.findViewById(R.id.stream_item_block);
                expandedBlock.setVisibility(View.VISIBLE);
                previousView = expandedBlock;
                previousViewId = i;
                streamListAdapter.setCurrentExpanded(i);
            }

        });

    }

    @Override
    public void onDeleteCalled() {
        // The Toast is posted to the main thread, so this callback can be called from any thread;
        // the list is then fetched again.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getBaseContext(),"Stream removed",Toast.LENGTH_LONG).show();
            }
        });
        getStreams();
    }
    @Override
    public void onConnectionCalled(String streamName) {
        // The stream name travels as the "name" extra, which UsersListActivity uses to keep only
        // that stream's sessions.
        Intent streamAllUsersActivity = new Intent(this, UsersListActivity.class);
        streamAllUsersActivity.putExtra("name", streamName);
        this.startActivity(streamAllUsersActivity);
    }

    @Override
    public void onRestartCalled(final String message, final boolean isError) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getBaseContext(),message,Toast.LENGTH_LONG).show();
            }
        });
        // The list is reloaded only after an error.
        if(isError){
            getStreams();
        }
    }

    @Override
    public void onStreamInfo(Stream stream, final View v) {

        PostRequest pr = new PostRequest(getBaseContext());
        pr.useBasicAuth(Config.STALKER_LOGIN,Config.STALKER_PASSWORD);
        // The stream name is encoded, so names with spaces or slashes stay one path segment.
        pr.setAddress(Config.STALKER_PORTAL_API_URI + "media_info/"+Uri.encode(stream.getName()));
        pr.setListener(new PostRequest.OnResponseListener() {
            @Override
            public void postResponse(String response) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // A non-200 reply is dropped without any message, and no popup opens.
                    if(jObject.getInt("StatusCode") != 200){
                        return;
                    }
                    JSONObject info = new JSONObject(jObject.getString("Content"));
                    LinearLayout content = new LinearLayout(getBaseContext());
                    content.setOrientation(LinearLayout.VERTICAL);
                    // The top level is built with subsection false, so it gets no margins or
                    // shading; only objects nested in arrays do.
                    content.addView(generateFromJSONArray(info, false), new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    showPopupWindow(v, content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        pr.execute();
    }

    private void showPopupWindow(View view, LinearLayout content) {

        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.layout_popup_stream_info, null);
        ScrollView base = popupView.findViewById(R.id.popup_content);
        base.addView(content, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        // Both sizes are MATCH_PARENT, so the popup covers the whole screen.
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);

        // show the popup window
        // which view you pass in doesn't matter, it is only used for the window token
        popupWindow.showAtLocation((View) findViewById(R.id.streams_main), Gravity.CENTER, 0, 0);
    }

    /**
     * Turns a JSON object into one row per scalar key; each object in an array is shown as a
     * nested, shaded block. Nested objects and other number types such as Long or Double are
     * skipped.
     */
    private LinearLayout generateFromJSONArray(JSONObject obj, boolean subsection)
    {
        Iterator<String> iter = obj.keys();
        LinearLayout ll = new LinearLayout(getBaseContext());
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Nested blocks get 25 by 30 pixel margins and a grey background to stand apart from their
        // parent rows.
        if(subsection){
            llParams.setMargins(25,30,25,30);
            ll.setBackgroundColor(Color.parseColor("#DFDFDF"));
        }
        ll.setLayoutParams(llParams);
        ll.setOrientation(LinearLayout.VERTICAL);
        // Any exception stops the loop, and the rows built so far are still returned.
        try {
            while (iter.hasNext()) {
                    String key = iter.next();
                    Log.d("KEYSEY", obj.get(key).getClass().getName());
                    if(obj.get(key) instanceof String ){
                        ll.addView(generateBlockText(key,obj.getString(key)), new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                    }else if(obj.get(key) instanceof Integer ) {
                        ll.addView(generateBlockText(key,Integer.toString(obj.getInt(key))), new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                    }else if(obj.get(key) instanceof Boolean){
                        ll.addView(generateBlockText(key,Boolean.toString(obj.getBoolean(key))), new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                    }else if(obj.get(key) instanceof JSONArray){
                        JSONArray array = obj.getJSONArray(key);
                        for(int i=0;i<array.length();i++){
                            // Elements that are no JSON object are skipped, like nested objects.
                            if(array.optJSONObject(i) != null) {
                                // The recursion passes subsection true, so each level of arrays
                                // nests one more shaded block.
                                ll.addView(generateFromJSONArray(array.getJSONObject(i), true));
                            }
                        }
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ll;
    }
    /**
     * Builds one row holding the key followed by a colon, then its value as text.
     */
    private LinearLayout generateBlockText(String title, String content){
        LinearLayout row = new LinearLayout(getBaseContext());
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, .1f);
        row.setLayoutParams(rowParams);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(25,25,25,25);
        row.setBackground(getDrawable(R.drawable.list_item_separator_top));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Both TextViews have MATCH_PARENT width and equal weight, so in the horizontal row they
        // end up with half the width each.
        titleParams.weight = .1f;

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.weight = .1f;

        TextView titleView = new TextView(getBaseContext());
        titleView.setLayoutParams(titleParams);
        titleView.setTextSize(15);
        titleView.setText(title+":");
        row.addView(titleView);

        TextView contentView = new TextView(getBaseContext());
        contentView.setLayoutParams(contentParams);
        contentView.setText(content);
        row.addView(contentView);

        return row;
    }


}
