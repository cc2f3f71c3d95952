/*
 * Keeps the main screen's views in step with a ServerSetting, a MainActivityPresenter and a user
 * list. Setters and server property notifications only set bits in mDirtyFlags and ask for a
 * rebind. executeBindings later takes and clears those bits, recomputes just the strings and
 * numbers whose masks match, and writes them to the views. Only the server is observed, so its
 * property changes reach onFieldChange, while the presenter and users refresh only when set again.
 * Six click listeners made in the constructor, with ids 1 to 6, all route to
 * _internalCallbackOnClick, which forwards each id to a presenter method.
 */
package com.alrelix.flussonicmonitor.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.alrelix.flussonicmonitor.BR;
import com.alrelix.flussonicmonitor.R;
import com.alrelix.flussonicmonitor.generated.callback.OnClickListener;
import com.alrelix.flussonicmonitor.objects.ServerSetting;
import com.alrelix.flussonicmonitor.objects.User;
import com.alrelix.flussonicmonitor.presenter.MainActivityPresenter;

import java.util.ArrayList;

import lt.pririno.loadingscreen.LoadingScreen;

/**
 * Binds a ServerSetting, a presenter and a user list to the main screen. mDirtyFlags bits: 0x1
 * server, 0x2 presenter, 0x4 users, 0x8/0x10/0x20 the server's humanReadableUptime,
 * partitionsUsage and totalStreams, 0x40 full rebind.
 */
public class ActivityMainBindingImpl extends ActivityMainBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Puts the settings spinner and the loading screen at slots 21 and 22 of the bindings
        // array, where the constructor reads them.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.settings_setting, 21);
        sViewsWithIds.put(R.id.loading_screen, 22);
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll narrows it to 0x40.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final ScrollView mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final LinearLayout mboundView10;
    @NonNull
    private final LinearLayout mboundView12;
    @NonNull
    private final LinearLayout mboundView14;
    @NonNull
    private final LinearLayout mboundView16;
    @NonNull
    private final LinearLayout mboundView19;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final TextView mboundView4;
    @NonNull
    private final ProgressBar mboundView5;
    @NonNull
    private final TextView mboundView6;
    @NonNull
    private final ProgressBar mboundView7;
    @NonNull
    private final TextView mboundView8;
    @NonNull
    private final ProgressBar mboundView9;
    // listeners
    private final View.OnClickListener mCallback6;
    private final View.OnClickListener mCallback4;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback5;
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback1;

    public ActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the root's views into 23 slots, indexes 0 to 22, which the private
        // constructor casts to their view types.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed fields; the server is the only one, registered as field
        // 0.
        super(bindingComponent, root, 1
            , (ImageView) bindings[20]
            , (LoadingScreen) bindings[22]
            , (TextView) bindings[13]
            , (TextView) bindings[17]
            , (TextView) bindings[15]
            , (TextView) bindings[18]
            , (TextView) bindings[11]
            , (Spinner) bindings[21]
            );
        this.adImage.setTag(null);
        this.mainConnections.setTag(null);
        this.mainOfflineStreams.setTag(null);
        this.mainOnlineStreams.setTag(null);
        this.mainOpenedFiles.setTag(null);
        this.mainTotalStreams.setTag(null);
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (LinearLayout) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView12 = (LinearLayout) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView14 = (LinearLayout) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView16 = (LinearLayout) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView19 = (LinearLayout) bindings[19];
        this.mboundView19.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (ProgressBar) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (ProgressBar) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (ProgressBar) bindings[9];
        this.mboundView9.setTag(null);
        setRootTag(root);
        // listeners
        mCallback6 = new OnClickListener(this, 6);
        mCallback4 = new OnClickListener(this, 4);
        mCallback2 = new OnClickListener(this, 2);
        mCallback5 = new OnClickListener(this, 5);
        mCallback3 = new OnClickListener(this, 3);
        mCallback1 = new OnClickListener(this, 1);
        // Forces the first executeBindings to set every view and attach the click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing is enough, because 0x40 is part of every mask
                // tested in executeBindings.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set means a change has not yet been written to the views.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for an id this layout does not declare, so callers can tell the variable
        // was not taken.
        boolean variableSet = true;
        if (BR.server == variableId) {
            setServer((ServerSetting) variable);
        }
        else if (BR.presenter == variableId) {
            setPresenter((MainActivityPresenter) variable);
        }
        else if (BR.users == variableId) {
            // Unchecked cast: a value of the wrong type fails here with a ClassCastException.
            setUsers((ArrayList<User>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setServer(@Nullable ServerSetting Server) {
        // Registers the new server as observed field 0, so its property changes arrive through
        // onFieldChange.
        updateRegistration(0, Server);
        this.mServer = Server;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.server);
        super.requestRebind();
    }
    public void setPresenter(@Nullable MainActivityPresenter Presenter) {
        // The presenter is not observed; the click handlers read it at click time, so replacing it
        // needs no listener change.
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }
    public void setUsers(@Nullable ArrayList<User> Users) {
        this.mUsers = Users;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.users);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only field 0, the server, is observed; any other id causes no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeServer((ServerSetting) object, fieldId);
        }
        return false;
    }
    /**
     * Maps a server property id to its own dirty bit so only the views depending on it rebind.
     * BR._all means all properties changed.
     */
    private boolean onChangeServer(ServerSetting Server, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.humanReadableUptime) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.partitionsUsage) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.totalStreams) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // Other server properties, such as the hostname, refresh only on BR._all or a new
        // setServer.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock means a change that arrives during this
        // pass sets fresh bits for a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ServerSetting server = mServer;
        ArrayList<User> users = mUsers;
        // With a null server these defaults are shown: "0" counts, "0%" usage, empty hostname,
        // version and uptime.
        int serverOnlineStreams = 0;
        int serverTotalStreams = 0;
        int serverMemoryUsage = 0;
        int serverOpenedFiles = 0;
        int serverCPUUsage = 0;
        int serverPartitionsUsage = 0;
        String serverHostname = null;
        String serverVersion = null;
        String serverHumanReadableUptime = null;
        String stringValueOfServerOnlineStreams = null;
        String stringValueOfServerTotalStreams = null;
        String stringValueOfServerOfflineStreams = null;
        String stringValueOfServerOpenedFiles = null;
        String serverCPUUsagePercent = null;
        String serverMemoryUsagePercent = null;
        String serverPartitionsUsagePercent = null;
        String stringValueOfUsersSize = null;
        // 0x79 combines the server, its three property bits and the full-rebind bit, the union of
        // every server-dependent mask below.
        if ((dirtyFlags & 0x79L) != 0) {
            // 0x61 means stream counts are needed for the total and offline views. The bit of
            // totalStreams, 0x20, refreshes them.
            if ((dirtyFlags & 0x61L) != 0) {
                // Both counts are read here even when only totalStreams changed, because the
                // offline count needs the online one.
                if (server != null) {
                    serverOnlineStreams = server.getOnlineStreams();
                    serverTotalStreams = server.getTotalStreams();
                }
                if ((dirtyFlags & 0x41L) != 0) {
                    // Online count text is rebuilt only under 0x41, so a totalStreams-only change
                    // updates total and offline but not the online view.
                    stringValueOfServerOnlineStreams = Integer.toString(serverOnlineStreams);
                }
                stringValueOfServerTotalStreams = Integer.toString(serverTotalStreams);
                // offline streams are the total minus the online ones
                stringValueOfServerOfflineStreams = Integer.toString(serverTotalStreams - serverOnlineStreams);
            }

            if ((dirtyFlags & 0x41L) != 0) {
                // CPU, memory, opened files, hostname and version have no dirty bit of their own,
                // so they refresh only with the server bit or a full rebind.
                if (server != null) {
                    serverMemoryUsage = server.getMemoryUsage();
                    serverOpenedFiles = server.getOpenedFiles();
                    serverVersion = server.getVersion();
                    serverCPUUsage = server.getCPUUsage();
                    serverHostname = server.getHostname();
                }
                stringValueOfServerOpenedFiles = Integer.toString(serverOpenedFiles);
                // The raw number feeds the progress bar and a percent string feeds the text. For
                // example, a memory usage of 45 gives "45%" and a progress of 45.
                serverMemoryUsagePercent = Integer.toString(serverMemoryUsage) + "%";
                serverCPUUsagePercent = Integer.toString(serverCPUUsage) + "%";
            }

            // 0x49 holds humanReadableUptime's bit.
            if ((dirtyFlags & 0x49L) != 0) {
                    if (server != null) {
                        serverHumanReadableUptime = server.getHumanReadableUptime();
                    }
            }

            // 0x51 holds partitionsUsage's bit, shown as text and progress.
            if ((dirtyFlags & 0x51L) != 0) {
                        serverPartitionsUsage = ((server) == (null)) ? (0) : (server.getPartitionsUsage());
                        serverPartitionsUsagePercent = Integer.toString(serverPartitionsUsage) + "%";
            }
        }

        // The users bit or a full rebind recounts the list; a null list shows "0".
        if ((dirtyFlags & 0x44L) != 0) {
                stringValueOfUsersSize = Integer.toString((users != null) ? users.size() : 0);
        }

        // The listeners never change, so they are attached only on a full rebind.
        if ((dirtyFlags & 0x40L) != 0) {
            this.adImage.setOnClickListener(mCallback6);
            this.mboundView10.setOnClickListener(mCallback1);
            this.mboundView12.setOnClickListener(mCallback2);
            this.mboundView14.setOnClickListener(mCallback3);
            this.mboundView16.setOnClickListener(mCallback4);
            this.mboundView19.setOnClickListener(mCallback5);
        }
        if ((dirtyFlags & 0x44L) != 0) {
            TextViewBindingAdapter.setText(this.mainConnections, stringValueOfUsersSize);
        }
        // Each block below writes only the views whose values were recomputed under the same mask,
        // so a narrow change leaves the other views untouched.
        if ((dirtyFlags & 0x61L) != 0) {
            TextViewBindingAdapter.setText(this.mainOfflineStreams, stringValueOfServerOfflineStreams);
            TextViewBindingAdapter.setText(this.mainTotalStreams, stringValueOfServerTotalStreams);
        }
        if ((dirtyFlags & 0x41L) != 0) {
            TextViewBindingAdapter.setText(this.mainOnlineStreams, stringValueOfServerOnlineStreams);
            TextViewBindingAdapter.setText(this.mainOpenedFiles, stringValueOfServerOpenedFiles);
            TextViewBindingAdapter.setText(this.mboundView1, serverHostname);
            TextViewBindingAdapter.setText(this.mboundView2, serverVersion);
            TextViewBindingAdapter.setText(this.mboundView4, serverCPUUsagePercent);
            this.mboundView5.setProgress(serverCPUUsage);
            TextViewBindingAdapter.setText(this.mboundView6, serverMemoryUsagePercent);
            this.mboundView7.setProgress(serverMemoryUsage);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView3, serverHumanReadableUptime);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView8, serverPartitionsUsagePercent);
            this.mboundView9.setProgress(serverPartitionsUsage);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // Each id matches the listener built in the constructor: 6 the ad image, 1 to 5 the
        // LinearLayouts 10, 12, 14, 16 and 19 in that order.
        switch(sourceId) {
            case 6: {
                MainActivityPresenter presenter = mPresenter;
                boolean presenterJavaLangObjectNull = false;

                // A click before any presenter has been set is silently dropped.
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.adClick();
                }
                break;
            }
            case 4: {
                MainActivityPresenter presenter = mPresenter;
                boolean presenterJavaLangObjectNull = false;

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.onClickOfflineStreams();
                }
                break;
            }
            case 2: {
                MainActivityPresenter presenter = mPresenter;
                boolean presenterJavaLangObjectNull = false;

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.onlineButtonClick();
                }
                break;
            }
            case 5: {
                MainActivityPresenter presenter = mPresenter;
                boolean presenterJavaLangObjectNull = false;

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.onSettingsClick();
                }
                break;
            }
            case 3: {
                MainActivityPresenter presenter = mPresenter;
                boolean presenterJavaLangObjectNull = false;

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.onClickOnlineStreams();
                }
                break;
            }
            case 1: {
                MainActivityPresenter presenter = mPresenter;
                boolean presenterJavaLangObjectNull = false;

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.onClickStreams();
                }
                break;
            }
        }
    }
}
