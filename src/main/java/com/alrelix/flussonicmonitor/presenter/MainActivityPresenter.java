package com.alrelix.flussonicmonitor.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alrelix.flussonicmonitor.Config;
import com.alrelix.flussonicmonitor.SettingsActivity;
import com.alrelix.flussonicmonitor.StreamsActivity;
import com.alrelix.flussonicmonitor.UsersListActivity;
import com.alrelix.flussonicmonitor.interrface.MainActivityClicks;
import com.alrelix.flussonicmonitor.objects.User;

/**
 * Turns the main screen's and the session rows' clicks into screens. Screens start from the
 * context it was given, which may be the application context, so each starts in a new task.
 */
public class MainActivityPresenter implements MainActivityClicks.onClick, MainActivityClicks.usersList {

    private MainActivityClicks.View view;
    private Context context;
    /**
     * The streams and sessions screens open only once the server has answered.
     */
    private boolean canOpenDetails = false;

    public MainActivityPresenter(MainActivityClicks.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * Until this is called with true, stream and session clicks are dropped, while settings and
     * the ad still open.
     */
    public void setCanOpenDetails(boolean canOpenDetails) {
        this.canOpenDetails = canOpenDetails;
    }

    @Override
    public void usersButtonClick() {
        // A tap on a session row lands here, so it refreshes the view instead of opening a screen.
        view.showData();
    }

    /**
     * The connections tile: the sessions list.
     */
    @Override
    public void onlineButtonClick() {
        openDetails(new Intent(context, UsersListActivity.class));
    }

    @Override
    public void offlineButtonClick() {
        onClickOfflineStreams();
    }

    public void onClickStreams() {
        openDetails(new Intent(context, StreamsActivity.class));
    }

    public void onClickOnlineStreams() {
        // onClickStreams sends no "online" extra at all; only that sets it apart from the online
        // and offline lists.
        openDetails(new Intent(context, StreamsActivity.class).putExtra("online", true));
    }

    public void onClickOfflineStreams() {
        openDetails(new Intent(context, StreamsActivity.class).putExtra("online", false));
    }

    public void onSettingsClick() {
        start(new Intent(context, SettingsActivity.class));
    }

    /**
     * Opens the ad's page in a browser once the ad has been loaded.
     */
    public void adClick() {
        if (Config.AD_URI != null) {
            start(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.AD_URI)));
        }
    }

    /**
     * A session row hands its user on to the screen that lists the sessions.
     */
    @Override
    public void sessionCloseClicked(User user) {
        // Only a context that implements usersList receives the click; with any other context, the
        // application context among them, it is dropped.
        if (context instanceof MainActivityClicks.usersList) {
            ((MainActivityClicks.usersList) context).sessionCloseClicked(user);
        }
    }

    private void openDetails(Intent intent) {
        if (canOpenDetails) {
            start(intent);
        }
    }

    private void start(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
