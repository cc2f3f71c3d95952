/*
 * Resolves data binding layouts for this app in both directions. getDataBinder turns a layout
 * resource id into a small internal constant, checks the root view's tag against the one tag
 * expected for that layout, and builds the matching generated binding. getLayoutId turns a tag
 * back into a resource id, and convertBrIdToString turns a BR id into its property name. Each
 * lookup table is filled once in a static initializer and only read afterwards, and
 * collectDependencies adds the base-adapters mapper.
 */
package com.alrelix.flussonicmonitor;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alrelix.flussonicmonitor.databinding.ActivityMainBindingImpl;
import com.alrelix.flussonicmonitor.databinding.ActivitySettingsBindingImpl;
import com.alrelix.flussonicmonitor.databinding.ListItemUserBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYMAIN = 1;

  private static final int LAYOUT_ACTIVITYSETTINGS = 2;

  private static final int LAYOUT_LISTITEMUSER = 3;

  /**
   * SparseIntArray.get returns 0 for a missing key, which is why the internal constants start at
   * 1: a layout outside these three reads as 0 and fails the > 0 test.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.alrelix.flussonicmonitor.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.alrelix.flussonicmonitor.R.layout.activity_settings, LAYOUT_ACTIVITYSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.alrelix.flussonicmonitor.R.layout.list_item_user, LAYOUT_LISTITEMUSER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root has no tag is an error, not a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMAIN: {
          // Only this exact tag string is accepted; a root carrying another layout's tag, for
          // example, throws IllegalArgumentException instead of falling through to null.
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGS: {
          if ("layout/activity_settings_0".equals(tag)) {
            return new ActivitySettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMUSER: {
          if ("layout/list_item_user_0".equals(tag)) {
            return new ListItemUserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_user is invalid. Received: " + tag);
        }
      }
    }
    // Reached for any layout id missing from the table, for example a layout from another module.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case is listed, so once a tag is present this overload returns null for every layout
      // id, including the three handled above.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null tags and unknown tags both map to 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get yields null for an id outside 0..19, and that null is returned as is.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Keys and names mirror the BR constants one to one.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(20);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "expirationDate");
      sKeys.put(2, "expired");
      sKeys.put(3, "humanReadableUptime");
      sKeys.put(4, "item");
      sKeys.put(5, "login");
      sKeys.put(6, "ministraURL");
      sKeys.put(7, "name");
      sKeys.put(8, "notification_period");
      sKeys.put(9, "offlineCount");
      sKeys.put(10, "onlineCount");
      sKeys.put(11, "partitionsUsage");
      sKeys.put(12, "password");
      sKeys.put(13, "presenter");
      sKeys.put(14, "server");
      sKeys.put(15, "setting");
      sKeys.put(16, "totalStreams");
      sKeys.put(17, "userReadableCreatedAt");
      sKeys.put(18, "users");
      sKeys.put(19, "usersCount");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Inverse of the tag checks in getDataBinder; the tag strings here must match those exactly.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/activity_main_0", com.alrelix.flussonicmonitor.R.layout.activity_main);
      sKeys.put("layout/activity_settings_0", com.alrelix.flussonicmonitor.R.layout.activity_settings);
      sKeys.put("layout/list_item_user_0", com.alrelix.flussonicmonitor.R.layout.list_item_user);
    }
  }
}
