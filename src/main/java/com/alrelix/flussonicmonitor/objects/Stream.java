package com.alrelix.flussonicmonitor.objects;

/**
 * One stream from the "media" answer: its entry, name, whether it is alive and whether DVR is on.
 */
public class Stream {

    /**
     * Fields start as empty strings and false, so each getter returns these until its setter is
     * called.
     */
    private String entry = "";
    private String name = "";
    private boolean alive = false;
    private boolean dvrEnabled = false;

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAlive() {
        return alive;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    public boolean isDvrEnabled() {
        return dvrEnabled;
    }

    public void setDvrEnabled(boolean dvrEnabled) {
        this.dvrEnabled = dvrEnabled;
    }
}
