package com.alrelix.flussonicmonitor;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.alrelix.flussonicmonitor";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1005;
  public static final String VERSION_NAME = "0.1.5";
}
