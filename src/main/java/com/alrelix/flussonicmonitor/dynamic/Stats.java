/*
 * Holds three observable counters (users, online, offline) for data binding; each setter stores
 * its value and then fires the matching generated BR id, so bound views re-read the getter.
 */
package com.alrelix.flussonicmonitor.dynamic;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.alrelix.flussonicmonitor.BR;

public class Stats extends BaseObservable {

    /**
     * The fields are public, so assigning them directly skips the change notification that the
     * setters send.
     */
    public int usersCount = 0;
    public int onlineCount = 0;
    public int offlineCount = 0;

    @Bindable
    public int getUsersCount() {
        return usersCount;
    }

    @Bindable
    public void setUsersCount(int usersCount) {
        this.usersCount = usersCount;
        notifyPropertyChanged(BR.usersCount);
    }

    @Bindable
    public int getOnlineCount() {
        return onlineCount;
    }

    @Bindable
    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
        notifyPropertyChanged(BR.onlineCount);
    }

    @Bindable
    public int getOfflineCount() {
        return offlineCount;
    }

    @Bindable
    public void setOfflineCount(int offlineCount) {
        this.offlineCount = offlineCount;
        notifyPropertyChanged(BR.offlineCount);
    }
}
