/*
 * Process-wide mutable settings read directly by activities; EventsActivity takes its portal
 * address and basic-auth credentials from the STALKER fields.
 */
package com.alrelix.flussonicmonitor;

public class Config {


    public static String STALKER_LOGIN = "";
    public static String STALKER_PASSWORD = "";
    /**
     * EventsActivity appends send_event/ with no separator, so this needs a trailing slash.
     */
    public static String STALKER_PORTAL_API_URI = "";

    public static String AD_URI;
    public static final String AD_API_URI = "http://vendor.example/app/flussonic-monitor/";

    public static boolean NOTIFICATION = false;
    public static int NOTIFICATION_PERIOD = 5;

    public static String EXPIRATION_DATE = "1970-01-01";
    public static boolean EXPIRED = true;

}
