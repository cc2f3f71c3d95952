/*
 * Holds one viewer session: setters fill it, and of its fields only the name, IP, session id and a
 * formatted start time are read back.
 */
package com.alrelix.flussonicmonitor.objects;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One viewer session from the "sessions" answer.
 */
public class User extends BaseObservable {

    private int bytesSend = 0;
    private String country = "";
    /**
     * Milliseconds since the epoch.
     */
    private long createdAt = 0;
    private int currentTime = 0;
    private int duration = 0;
    private String ID = "";
    private String IP = "";
    private String name = "";
    private String sessionID = "";
    private String type = "";
    private String userAgent = "";

    public void setBytesSend(int bytesSend) {
        this.bytesSend = bytesSend;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    @Bindable
    public String getUserReadableCreatedAt() {
        // Formats in the device's default time zone, with a new formatter on each call. Example: a
        // createdAt of 0 gives 1970-01-01 00:00:00 in UTC.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(createdAt));
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
