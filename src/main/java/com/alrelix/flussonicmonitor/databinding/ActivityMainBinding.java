/*
 * Base type for the main screen's binding. It holds the views that have ids as final fields, which
 * the subclass constructor supplies once, and three layout variables that only the abstract
 * setters change. Code outside the binding reaches the dashboard counters, the server spinner, the
 * ad image and the loading overlay through these fields instead of searching the view tree.
 */
package com.alrelix.flussonicmonitor.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.alrelix.flussonicmonitor.objects.ServerSetting;
import com.alrelix.flussonicmonitor.objects.User;
import com.alrelix.flussonicmonitor.presenter.MainActivityPresenter;

import java.util.ArrayList;

import lt.pririno.loadingscreen.LoadingScreen;

/**
 * The main screen's views that have ids, and its variables server, presenter and users.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
    @NonNull
    public final ImageView adImage;
    @NonNull
    public final LoadingScreen loadingScreen;
    @NonNull
    public final TextView mainConnections;
    @NonNull
    public final TextView mainOfflineStreams;
    @NonNull
    public final TextView mainOnlineStreams;
    @NonNull
    public final TextView mainOpenedFiles;
    @NonNull
    public final TextView mainTotalStreams;
    @NonNull
    public final Spinner settingsSetting;

    /**
     * The bindable variables are protected so the concrete binding can read them when it rebinds.
     * Code outside the binding sets them only through the setters below.
     */
    @Bindable
    protected ServerSetting mServer;
    @Bindable
    protected MainActivityPresenter mPresenter;
    @Bindable
    protected ArrayList<User> mUsers;

    protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView adImage
        , LoadingScreen loadingScreen
        , TextView mainConnections
        , TextView mainOfflineStreams
        , TextView mainOnlineStreams
        , TextView mainOpenedFiles
        , TextView mainTotalStreams
        , Spinner settingsSetting
        ) {
        // _localFieldCount tells the base class how many observable variables the subclass will
        // register, so it can size its listener slots.
        super(_bindingComponent, _root, _localFieldCount);
        this.adImage = adImage;
        this.loadingScreen = loadingScreen;
        this.mainConnections = mainConnections;
        this.mainOfflineStreams = mainOfflineStreams;
        this.mainOnlineStreams = mainOnlineStreams;
        this.mainOpenedFiles = mainOpenedFiles;
        this.mainTotalStreams = mainTotalStreams;
        this.settingsSetting = settingsSetting;
    }

    public abstract void setServer(@Nullable ServerSetting server);

    public abstract void setPresenter(@Nullable MainActivityPresenter presenter);

    public abstract void setUsers(@Nullable ArrayList<User> users);
}
