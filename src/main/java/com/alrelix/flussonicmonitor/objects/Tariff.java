package com.alrelix.flussonicmonitor.objects;

/**
 * One tariff from the "tariffs" answer.
 */
public class Tariff {

    /**
     * Strings start empty, so a tariff whose name was never set shows as a blank row.
     */
    private String ID = "";
    private String externalID = "";
    private String name = "";
    private String userDefault = "";

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setExternalID(String externalID) {
        this.externalID = externalID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserDefault(String userDefault) {
        this.userDefault = userDefault;
    }

    /**
     * The name is returned as the display text, so a list row shows each tariff by its name.
     */
    @Override
    public String toString() {
        return name;
    }
}
