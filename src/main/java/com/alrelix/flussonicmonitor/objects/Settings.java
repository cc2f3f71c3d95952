/*
 * Holds one saved server entry as a bindable bean that can also be serialized: a display name,
 * URL, login, password, notification period, expiration text and an expired flag. SettingsList
 * keeps a list of these entries and stores it as JSON.
 */
package com.alrelix.flussonicmonitor.objects;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.alrelix.flussonicmonitor.BR;

import java.io.Serializable;

public class Settings extends BaseObservable implements Serializable {


    private String name = "";
    private String ministraURL = "";
    private String login = "";
    private String password = "";
    private String expirationDate = "";
    private String notification_period = "";
    /**
     * Starts true, so an entry counts as expired until setExpired(false) is called.
     */
    private boolean expired = true;

    @Bindable
    public String getName() {
        return name;
    }

    @Bindable
    public void setName(String name) {
        this.name = name;
        notifyPropertyChanged(BR.name);
    }

    @Bindable
    public String getMinistraURL() {
        return ministraURL;
    }

    @Bindable
    public void setMinistraURL(String ministraURL) {
        this.ministraURL = ministraURL;
        notifyPropertyChanged(BR.ministraURL);
    }

    @Bindable
    public String getLogin() {
        return login;
    }

    @Bindable
    public void setLogin(String login) {
        this.login = login;
        notifyPropertyChanged(BR.login);
    }

    @Bindable
    public String getPassword() {
        return password;
    }

    @Bindable
    public void setPassword(String password) {
        this.password = password;
        notifyPropertyChanged(BR.password);
    }

    @Bindable
    public String getNotification_period() {
        return notification_period;
    }

    @Bindable
    public void setNotification_period(String notification_period) {
        this.notification_period = notification_period;
        notifyPropertyChanged(BR.notification_period);
    }

    @Bindable
    public String getExpirationDate() {
        return expirationDate;
    }

    @Bindable
    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    @Bindable
    public boolean isExpired() {
        return expired;
    }

    @Bindable
    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    @Override
    public String toString() {
        return this.getName();
    }
}
