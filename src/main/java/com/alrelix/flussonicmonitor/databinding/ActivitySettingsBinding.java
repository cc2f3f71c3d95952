/*
 * Base type for the settings screen's binding, with no views that have ids and one variable,
 * mSetting, which the concrete binding observes and writes edits back to.
 */
package com.alrelix.flussonicmonitor.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.alrelix.flussonicmonitor.objects.Settings;

/**
 * The settings screen's variable setting, the profile that its fields edit.
 */
public abstract class ActivitySettingsBinding extends ViewDataBinding {

    @Bindable
    protected Settings mSetting;

    protected ActivitySettingsBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setSetting(@Nullable Settings setting);
}
