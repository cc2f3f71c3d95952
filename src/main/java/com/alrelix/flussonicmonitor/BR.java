/*
 * Numeric ids that data binding uses to name bindable properties. DataBinderMapperImpl's
 * InnerBrLookup maps each id back to the same name, so the two lists must stay in step.
 */
package com.alrelix.flussonicmonitor;

public class BR {
  /**
   * Id 0 stands for all properties at once rather than one named field.
   */
  public static final int _all = 0;

  public static final int expirationDate = 1;

  public static final int expired = 2;

  public static final int humanReadableUptime = 3;

  public static final int item = 4;

  public static final int login = 5;

  public static final int ministraURL = 6;

  public static final int name = 7;

  public static final int notification_period = 8;

  public static final int offlineCount = 9;

  public static final int onlineCount = 10;

  public static final int partitionsUsage = 11;

  public static final int password = 12;

  public static final int presenter = 13;

  public static final int server = 14;

  public static final int setting = 15;

  public static final int totalStreams = 16;

  public static final int userReadableCreatedAt = 17;

  public static final int users = 18;

  public static final int usersCount = 19;
}
