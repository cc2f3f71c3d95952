/*
 * Shows the live status of a streaming server chosen from saved setting profiles, along with its
 * active sessions. onCreate restores Config values from Storage and may schedule
 * CheckOfflineStreamsReceiver's job, then init builds the profile spinner, shows the loading
 * screen, sends a one-off auth request, loads the ad image and looks up the views. Picking a
 * profile in itemSelected rewrites the Config connection fields and starts a polling loop on the
 * handler; each run requests server info and sessions and rebinds ServerSetting and the user list
 * through data binding. Config is static state read by every request, so it has to be set before a
 * poll starts; onPause and onDestroy cancel pending runs and onResume starts them again.
 */
package com.alrelix.flussonicmonitor;

import android.app.AlarmManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.Glide;
import com.alrelix.flussonicmonitor.databinding.ActivityMainBinding;
import com.alrelix.flussonicmonitor.interrface.MainActivityClicks;
import com.alrelix.flussonicmonitor.objects.ServerSetting;
import com.alrelix.flussonicmonitor.objects.Settings;
import com.alrelix.flussonicmonitor.objects.SettingsList;
import com.alrelix.flussonicmonitor.objects.User;
import com.alrelix.flussonicmonitor.presenter.MainActivityPresenter;
import com.alrelix.flussonicmonitor.receiver.CheckOfflineStreamsReceiver;
import com.alrelix.flussonicmonitor.static_database.UserList;

import java.util.ArrayList;

import lt.pririno.loadingscreen.LoadingScreen;
import lt.pririno.request.PostRequest;
import lt.pririno.storage.Storage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity  implements MainActivityClicks.View {

    private Storage storage;
    /**
     * Created while the activity is built on the main thread, so every polling Runnable posted
     * here runs on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Counts consecutive failed server-info polls; a successful one sets it back to zero, and at 3
     * the loop stops.
     */
    private int failsCount = 0;
    private ActivityMainBinding binding;
    MainActivityPresenter mainActivityPresenter;

    /**
     * The object bound to the layout; each poll fills it in place and then binds it again.
     */
    private ServerSetting serverSettings = new ServerSetting();
    /**
     * Holds the session list from the latest sessions reply; it is replaced on each reply rather
     * than cleared.
     */
    private ArrayList<User> users = new ArrayList<>();

    private AlarmManager alarmMgr;
    private ImageView adImage;
    private Spinner settingSelection;
    private ArrayAdapter<Settings> spinnerAdapter;

    private TextView txtTotalStreams;
    private TextView txtConnections;
    private TextView txtOfflineStreams;
    private TextView txtOnlineStreams;
    private TextView txtOpenedFiles;
    private LoadingScreen loadingScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        this.binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        mainActivityPresenter = new MainActivityPresenter(this,getApplicationContext());
        binding.setPresenter(mainActivityPresenter);

        this.storage = new Storage(getBaseContext());
        this.binding.setServer(this.serverSettings);

        Config.STALKER_PASSWORD = this.storage.load("STALKER_PASSWORD");
        Config.STALKER_LOGIN    = this.storage.load("STALKER_LOGIN");
        Config.STALKER_PORTAL_API_URI  = this.storage.load("STALKER_URI");
        // Keeps the current default when the stored period is missing or empty, for example ""
        // leaves it as is and "10" gives 10.
        Config.NOTIFICATION_PERIOD = ((this.storage.load("NOTIFICATION_PERIOD") != null) && (!this.storage.load("NOTIFICATION_PERIOD").equals(""))) ? Integer.parseInt(this.storage.load("NOTIFICATION_PERIOD")) : Config.NOTIFICATION_PERIOD;
        // Boolean.parseBoolean returns true only for "true" in any letter case, so any other
        // stored text turns notifications off.
        Config.NOTIFICATION        = (this.storage.load("notification") != null)        ? Boolean.parseBoolean(this.storage.load("notification"))                     : Config.NOTIFICATION;

        // The background check is scheduled only when notifications are on.
        if ( Config.NOTIFICATION ) {
            CheckOfflineStreamsReceiver.Util.scheduleJob(getBaseContext());
        }

        loadingScreen = findViewById(R.id.loading_screen);
        this.serverSettings = new ServerSetting();

        init();
    }


    private void init() {
        this.initServerSelection();
        // Shown before the first requests go out; the finally blocks of the poll listeners hide it
        // again.
        this.loadingScreen.show();

        this.init_auth();
        this.initAd();
        this.initUI();
    }

    private void itemSelected(int selectedItemPosition) {
        // Out-of-range positions fall back to the first profile; for example the spinner's -1 for
        // no selection, or position 3 with three profiles, both give 0.
        selectedItemPosition = (selectedItemPosition < 0 || selectedItemPosition > this.spinnerAdapter.getCount() - 1) ? 0 : selectedItemPosition;

        Settings settings = SettingsList.get(getBaseContext()).get(selectedItemPosition);
        try {
            // An empty period in the profile means 5; otherwise the text is parsed, so "15" gives
            // 15.
            Config.NOTIFICATION_PERIOD =  (settings.getNotification_period().equals("")) ? 5 : Integer.parseInt(settings.getNotification_period());
        } catch (NumberFormatException e) {
            // a period that is no number, typed into a profile and not saved, counts as empty
            Config.NOTIFICATION_PERIOD = 5;
        }

        Config.STALKER_PASSWORD = settings.getPassword();
        Config.STALKER_LOGIN = settings.getLogin();
        // Request addresses are this value plus "server" or "sessions", so the profile URL must
        // not already end in the API path.
        Config.STALKER_PORTAL_API_URI = settings.getMinistraURL() + "/flussonic/api/";

        // A new ServerSetting is bound so values from the last profile do not show while the new
        // server is being polled.
        this.serverSettings = new ServerSetting();
        this.binding.setServer(this.serverSettings);

        // Cancels any pending run from the previous profile so only one polling loop is left, and
        // resets the failure count so the new server gets its own three tries.
        this.handler.removeCallbacksAndMessages(null);
        this.failsCount = 0;

        this.handler.post(this.loadViewers());
    }

    private void initServerSelection() {
        this.settingSelection = this.findViewById(R.id.settings_setting);
        // The adapter wraps the list from SettingsList; onResume calls notifyDataSetChanged so
        // profile changes made elsewhere show up.
        this.spinnerAdapter   = new ArrayAdapter<Settings>(this, android.R.layout.simple_spinner_item, SettingsList.get(getBaseContext()));
        this.spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.settingSelection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int itemPosition, long l) {
                MainActivity.this.itemSelected(itemPosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The listener is attached before the adapter, so the first selection the spinner reports
        // also reaches itemSelected and starts polling.
        this.settingSelection.setAdapter(this.spinnerAdapter);
    }

    private void initAd() {
        PostRequest postRequest = new PostRequest(getBaseContext());
        postRequest.setAddress("http://media.example/app/flussonic-monitor/flussonic-monitor.json");
        postRequest.setListener(new PostRequest.OnResponseListener() {
            @Override
            public void postResponse(String response) {
                try {
                    JSONObject postResponse = new JSONObject(response);
                    JSONObject content      = new JSONObject(postResponse.getString("Content"));

                    String imageName = content.getString("image");
                    Config.AD_URI = content.getString("url");
                    // The timestamp query parameter keeps the image from being served from cache
                    Glide.with(getBaseContext()).load("http://media.example/app/flussonic-monitor/" + imageName + "?" + Long.toString(System.currentTimeMillis())).into(adImage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        postRequest.execute();
    }

    private void init_auth() {
        PostRequest post = new PostRequest(getBaseContext());
        // Uses whatever Config holds at this point, which is the values loaded from Storage in
        // onCreate; the reply is only logged.
        post.setAddress(Config.STALKER_PORTAL_API_URI + "server");
        post.useBasicAuth(Config.STALKER_LOGIN, Config.STALKER_PASSWORD);
        post.setListener(new PostRequest.OnResponseListener() {
            @Override
            public void postResponse(String response) {
                Log.w("INIT_AUTH", "Server response received");
            }
        });
        post.execute();
    }

    private void initUI() {
        this.txtConnections = this.findViewById(R.id.main_connections);
        this.txtOfflineStreams = this.findViewById(R.id.main_offline_streams);
        this.txtOnlineStreams  = this.findViewById(R.id.main_online_streams);
        this.txtOpenedFiles    = this.findViewById(R.id.main_opened_files);
        this.txtTotalStreams   = this.findViewById(R.id.main_total_streams);
        this.adImage           = this.findViewById(R.id.ad_image);
    }

    // Polls server info and sessions, rescheduling itself every 30 seconds until 3 failures in a row
    private Runnable loadViewers() {
        return new Runnable() {
            @Override
            public void run() {
                // Three or more failures in a row end the loop here; it starts again only through
                // itemSelected or onResume, which reset the count.
                if ( failsCount >= 3 ) {
                    handler.removeCallbacksAndMessages(null);
                    return;
                }

                // Two requests go out on every run, one to "server" for the server summary and one
                // to "sessions" for viewers, both with basic auth from Config.
                PostRequest post = new PostRequest(getBaseContext());
                post.setAddress(Config.STALKER_PORTAL_API_URI + "server");
                post.useBasicAuth(Config.STALKER_LOGIN, Config.STALKER_PASSWORD);
                post.setListener(new PostRequest.OnResponseListener() {
                    @Override
                    public void postResponse(String response) {
                        Log.w("SSSS", "Server info received");
                        try {
                            JSONObject postResponse = new JSONObject(response);

                            // A non-200 status counts as one failure and shows a toast asking the
                            // user to check the settings, so three bad replies in a row stop the
                            // loop.
                            if (postResponse.getInt("StatusCode") != 200 ) {
                                Toast.makeText(getBaseContext(),getString(R.string.message_something_wrong_check_settings),Toast.LENGTH_LONG).show();
                                failsCount++;
                            } else {
                                JSONObject serverInfo = new JSONObject(postResponse.getString("Content"));
                                // Details are enabled only once a valid server reply has been
                                // parsed.
                                mainActivityPresenter.setCanOpenDetails(true);

                                // JSONObject.isNull is true for both a missing key and a JSON
                                // null, so every field below falls back to 0, false or "" instead
                                // of throwing; for booleans the && skips getBoolean when the key
                                // is absent.
                                serverSettings.setTotalClients((!serverInfo.isNull("total_clients")) ? serverInfo.getInt("total_clients") : 0);
                                serverSettings.setOnlineStreams((!serverInfo.isNull("online_streams")) ? serverInfo.getInt("online_streams") : 0);
                                serverSettings.setAdInjector(((!serverInfo.isNull("ad_injector")) && serverInfo.getBoolean("ad_injector")));
                                serverSettings.setCPUUsage((!serverInfo.isNull("cpu_usage")) ? serverInfo.getInt("cpu_usage") : 0);
                                serverSettings.setDVR(((!serverInfo.isNull("dvr")) && serverInfo.getBoolean("dvr")));
                                serverSettings.setIPTV(((!serverInfo.isNull("iptv")) && serverInfo.getBoolean("iptv")));
                                serverSettings.setRTMP((!serverInfo.isNull("rtmp")) ? serverInfo.getInt("rtmp") : 0);
                                serverSettings.setVsaasBranding(((!serverInfo.isNull("vsaas_branding")) && serverInfo.getBoolean("vsaas_branding")));
                                serverSettings.setVsaasRunning(((!serverInfo.isNull("vsaas_running")) && serverInfo.getBoolean("vsaas_running")));
                                serverSettings.setRetroviewConfigured(((!serverInfo.isNull("retroview_configured")) && serverInfo.getBoolean("retroview_configured")));
                                serverSettings.setEvent((!serverInfo.isNull("event")) ? serverInfo.getString("event") : "");
                                serverSettings.setIPTVRunning(((!serverInfo.isNull("iptv_running")) && serverInfo.getBoolean("iptv_running")));
                                serverSettings.setOpenedFiles((!serverInfo.isNull("opened_files")) ? serverInfo.getInt("opened_files") : 0);
                                serverSettings.setId((!serverInfo.isNull("id")) ? serverInfo.getString("id") : "");
                                serverSettings.setConfig2(((!serverInfo.isNull("config2")) && serverInfo.getBoolean("config2")));
                                serverSettings.setStartedAt((!serverInfo.isNull("started_at")) ? serverInfo.getInt("started_at") : 0);
                                serverSettings.setVsaas(((!serverInfo.isNull("vsaas")) && serverInfo.getBoolean("vsaas")));
                                serverSettings.setUptime((!serverInfo.isNull("uptime")) ? serverInfo.getInt("uptime") : 0);
                                serverSettings.setRproxy(((!serverInfo.isNull("rproxy")) && serverInfo.getBoolean("rproxy")));
                                serverSettings.setVersion((!serverInfo.isNull("version")) ? serverInfo.getString("version") : "");
                                serverSettings.setLicenseText((!serverInfo.isNull("license_txt")) ? serverInfo.getString("license_txt") : "");
                                serverSettings.setAuthToken((!serverInfo.isNull("auth_token")) ? serverInfo.getString("auth_token") : "");
                                serverSettings.setTotalStreams((!serverInfo.isNull("total_streams")) ? serverInfo.getInt("total_streams") : 0);
                                serverSettings.setBuild((!serverInfo.isNull("build")) ? serverInfo.getInt("build") : 0);
                                serverSettings.setFfmpeg(((!serverInfo.isNull("ffmpeg")) && serverInfo.getBoolean("ffmpeg")));
                                serverSettings.setRtsp((!serverInfo.isNull("rtsp")) ? serverInfo.getInt("rtsp") : 0);
                                serverSettings.setRproxyRunning(((!serverInfo.isNull("rproxy_running")) && serverInfo.getBoolean("rproxy_running")));
                                serverSettings.setHostname((!serverInfo.isNull("hostname")) ? serverInfo.getString("hostname") : "");
                                serverSettings.setMemoryUsage((!serverInfo.isNull("memory_usage")) ? serverInfo.getInt("memory_usage") : 0);
                                serverSettings.setOutputKbit((!serverInfo.isNull("output_kbit")) ? serverInfo.getInt("output_kbit") : 0);
                                serverSettings.setHttp((!serverInfo.isNull("http")) ? serverInfo.getInt("http") : 0);
                                serverSettings.setRetroviewEnabled(((!serverInfo.isNull("retroview_enabled")) && serverInfo.getBoolean("retroview_enabled")));
                                serverSettings.setInputKbit((!serverInfo.isNull("input_kbit")) ? serverInfo.getInt("input_kbit") : 0);

                                JSONArray partition = (!serverInfo.isNull("partitions")) ? serverInfo.getJSONArray("partitions") : null;
                                // Cleared before being refilled so the list holds only the latest
                                // reply's partitions, and stays empty when "partitions" is missing
                                // or empty.
                                serverSettings.partitions.clear();
                                if ((partition != null) && (partition.length() > 0)) {
                                    ServerSetting.Partition partitionForServer;
                                    JSONObject partitionJSON;

                                    for (int i = 0; i < partition.length(); i++) {
                                        partitionForServer = new ServerSetting.Partition();
                                        partitionJSON = partition.getJSONObject(i);

                                         // Each partition must have path, total_mb and usage; if
                                         // one is missing, the JSONException reaches the outer
                                         // catch and counts as a failure, with the fields set
                                         // above kept.
                                         partitionForServer.setPath(partitionJSON.getString("path"));
                                         partitionForServer.setTotalMB(partitionJSON.getInt("total_mb"));
                                         partitionForServer.setUsage(partitionJSON.getInt("usage"));

                                         serverSettings.partitions.add(partitionForServer);
                                    }
                                }

                                // Binding the object again makes the layout show the values that
                                // were just set.
                                binding.setServer(serverSettings);
                                // Any good reply resets the streak, so a failure followed by a
                                // success needs three new failures to stop the loop.
                                failsCount = 0;
                                // Publishes the session list left by the last sessions reply, so
                                // it is at most one poll old.
                                UserList.set(users);
                            }
                        } catch (JSONException e) {
                            // An unparseable server reply counts the same as a non-200 status.
                            failsCount++;
                            e.printStackTrace();
                        } catch (Exception ignored) {

                        } finally {
                            // Both listeners hide the loading screen, so whichever reply arrives
                            // first removes it.
                            loadingScreen.hide();
                        }

                    }
                });
                post.execute();




                PostRequest postUsers = new PostRequest(getBaseContext());
                postUsers.useBasicAuth(Config.STALKER_LOGIN, Config.STALKER_PASSWORD);
                postUsers.setAddress(Config.STALKER_PORTAL_API_URI + "sessions");
                postUsers.setListener(new PostRequest.OnResponseListener() {
                    @Override
                    public void postResponse(String response) {
                        try {
                            JSONObject responseHeader = new JSONObject(response);

                            // The sessions reply never changes failsCount; only the server-info
                            // reply decides when polling stops.
                            if ( responseHeader.getInt("StatusCode") == 200 ) {
                                JSONObject content = new JSONObject(responseHeader.getString("Content"));
                                JSONArray userList = content.getJSONArray("sessions");
                                // A new list is built instead of clearing the old one, so the list
                                // handed to UserList earlier is not changed while this one is
                                // filled.
                                users = new ArrayList<>();
                                for ( int i = 0; i < userList.length(); i++ ) {
                                    User user = new User();
                                    try {
                                        JSONObject userSession = userList.getJSONObject(i);

                                        user.setBytesSend((!userSession.isNull("bytes_send")) ? userSession.getInt("bytes_send") : 0);
                                        user.setCountry((!userSession.isNull("country")) ? userSession.getString("country") : "");
                                        // created_at is read as a long, while the other numeric
                                        // fields are read as int.
                                        user.setCreatedAt((!userSession.isNull("created_at")) ? userSession.getLong("created_at") : 0);
                                        user.setCurrentTime((!userSession.isNull("current_time")) ? userSession.getInt("current_time") : 0);
                                        user.setDuration((!userSession.isNull("duration")) ? userSession.getInt("duration") : 0);
                                        // The six fields from here on have no null fallback, so a
                                        // session missing any one of them throws and goes to the
                                        // catch below.
                                        user.setID(userSession.getString("id"));
                                        user.setIP(userSession.getString("ip"));
                                        user.setName(userSession.getString("name"));
                                        user.setSessionID(userSession.getString("session_id"));
                                        user.setType(userSession.getString("type"));
                                        user.setUserAgent(userSession.getString("user_agent"));
                                    } catch (Exception e) {
                                        // A session that fails to parse is replaced whole by
                                        // placeholder values, even fields already read, and is
                                        // still added; for example 5 sessions with one lacking
                                        // "ip" give 5 users, one named "Unknown".
                                        user.setBytesSend(0);
                                        user.setCountry("Unknown");
                                        user.setCreatedAt(0);
                                        user.setCurrentTime(0);
                                        user.setDuration(0);
                                        user.setID("0");
                                        user.setIP("000.000.000.000");
                                        user.setName("Unknown");
                                        user.setSessionID("Unknown");
                                        user.setType("Unknown");
                                        user.setUserAgent("Unknown");
                                    }

                                    users.add(user);
                                }

                                // The new list is published and bound so the layout shows the
                                // current session count.
                                UserList.set(users);
                                Log.w("USERS_ACTIVE", Integer.toString(UserList.get().size()));
                                binding.setUsers(UserList.get());


                                Log.w("USERS_ACTIVE", response);
                                Log.w("USERS_ACTIVE", Integer.toString(UserList.get().size()));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            loadingScreen.hide();
                        }
                    }
                });

                postUsers.execute();

                // A new Runnable is scheduled 30 s after every run that gets past the failure
                // check, without waiting for either reply.
                handler.postDelayed(loadViewers(),30000);
            }
        };
    }

    @Override
    public void show(String message) {

    }

    @Override
    public void showData() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending polls are dropped while the activity is not in front, so no requests go out in
        // the background.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the spinner in case profiles were added or edited while another screen was
        // open.
        this.spinnerAdapter.notifyDataSetChanged();
        // Applies the selected profile again so Config matches it before polling resumes.
        this.itemSelected(this.settingSelection.getSelectedItemPosition());
        this.failsCount = 0;
        this.handler.post(this.loadViewers());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears anything still queued so no run fires after the activity is gone.
        this.handler.removeCallbacksAndMessages(null);
    }

}
