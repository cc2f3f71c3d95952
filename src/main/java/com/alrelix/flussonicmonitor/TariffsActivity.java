/*
 * Loads the tariff list with basic auth from Config and shows it in a ListView through
 * TariffListAdapter. The response listener appends one Tariff per element of the results array to
 * tfList and notifies the adapter, which is built over that same list right after the request
 * starts.
 */
package com.alrelix.flussonicmonitor;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alrelix.flussonicmonitor.adapter.TariffListAdapter;
import com.alrelix.flussonicmonitor.objects.Tariff;

import java.util.ArrayList;

import lt.pririno.request.PostRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class TariffsActivity extends AppCompatActivity {
    private TariffListAdapter tariffListAdapter;
    private ListView listView;
    /**
     * Shared between the adapter and the response listener; the listener only appends, so the
     * adapter shows new tariffs after notifyDataSetChanged.
     */
    private ArrayList<Tariff> tfList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tariffs);
        init();

        PostRequest pr = new PostRequest(getBaseContext());
        pr.setAddress(Config.STALKER_PORTAL_API_URI+"/tariffs");
        pr.useBasicAuth(Config.STALKER_LOGIN, Config.STALKER_PASSWORD);
        pr.setListener(new PostRequest.OnResponseListener() {
            @Override
            public void postResponse(String response) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // Content is a JSON string that is parsed again, and its results key must hold
                    // an array.
                    JSONObject content = new JSONObject(jObject.getString("Content"));
                    JSONArray json_array = content.getJSONArray("results");
                    for (int i = 0; i < json_array.length(); i++) {
                        // getString returns each element as JSON text, which is parsed back into
                        // an object; a missing key throws, the catch shows a hint, and tariffs
                        // added before that stay in the list.
                        JSONObject tariffJSON = new JSONObject(json_array.getString(i));
                        Log.d("TTTMP", tariffJSON.getString("name"));
                        Tariff tf = new Tariff();
                        tf.setExternalID(tariffJSON.getString("external_id"));
                        tf.setID(tariffJSON.getString("id"));
                        tf.setName(tariffJSON.getString("name"));
                        // getString turns a boolean or number value into its text, so user_default
                        // is kept as a string.
                        tf.setUserDefault(tariffJSON.getString("user_default"));
                        tfList.add(tf);
                    }
                    tariffListAdapter.notifyDataSetChanged();
                    Log.d("CCCCC", Integer.toString(tfList.size()));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(),getString(R.string.message_something_wrong_check_settings),Toast.LENGTH_LONG).show();
                }


            }
        });
        pr.execute();
        // The adapter has to be in place before the reply is handled, since the listener calls
        // notifyDataSetChanged on it.
        tariffListAdapter = new TariffListAdapter(this, R.layout.list_item_tariff, tfList);
        listView.setAdapter(tariffListAdapter);
        Log.d("CCCCC", Integer.toString(tfList.size()));

    }



    private void init() {
        initUI();
    }

    private void initUI() {
        listView = findViewById(R.id.tariffs_list);
    }

}
