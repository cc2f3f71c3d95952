/*
 * setSetting registers the profile as observable field 0, marks it dirty and schedules a rebind;
 * executeBindings then copies its six getters into the views. The reverse path starts at the text
 * watchers: each edit calls an inverse listener, which writes that field's text into the matching
 * setter. Dirty flags are read and cleared under the lock, so a change that arrives during a
 * rebind is kept for the next pass. Watchers are attached only on the full rebind, so the profile
 * can be swapped without attaching them again.
 */
package com.alrelix.flussonicmonitor.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.alrelix.flussonicmonitor.BR;
import com.alrelix.flussonicmonitor.objects.Settings;

/**
 * Binds a Settings profile to the settings screen: name, URL, login, password and notification
 * period both ways, the expiration date one way. mDirtyFlags bits: 0x1 setting or any of its
 * properties, 0x2 full rebind.
 */
public class ActivitySettingsBindingImpl extends ActivitySettingsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Starts at -1, with all bits set, so hasPendingBindings reports work before the constructor's
     * invalidateAll narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final EditText mboundView1;
    @NonNull
    private final EditText mboundView2;
    @NonNull
    private final EditText mboundView3;
    @NonNull
    private final EditText mboundView4;
    @NonNull
    private final EditText mboundView5;
    @NonNull
    private final TextView mboundView6;
    // inverse binding listeners: what a field shows goes back into the profile
    private final InverseBindingListener mboundView1androidTextAttrChanged;
    private final InverseBindingListener mboundView2androidTextAttrChanged;
    private final InverseBindingListener mboundView3androidTextAttrChanged;
    private final InverseBindingListener mboundView4androidTextAttrChanged;
    private final InverseBindingListener mboundView5androidTextAttrChanged;

    public ActivitySettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the number of bound views, indexes 0 to 6; mapBindings returns them in that order,
        // found by the tags the layout gave them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivitySettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The setting, at local field 0, is the one observable registered.
        super(bindingComponent, root, 1);
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Each view's layout tag is no longer needed once the view is mapped, so it is cleared.
        this.mboundView0.setTag(null);
        this.mboundView1 = (EditText) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (EditText) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (EditText) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (EditText) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (EditText) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (TextView) bindings[6];
        this.mboundView6.setTag(null);
        // setRootTag stores this binding on the root view, which is how DataBindingUtil.getBinding
        // finds it again.
        setRootTag(root);
        // These numbers are the property ids that textChanged switches on: 7 name, 6 URL, 5 login,
        // 12 password, 8 period. If a view and an id are paired wrongly, an edit is written into
        // the wrong property.
        mboundView1androidTextAttrChanged = textChanged(mboundView1, 7);
        mboundView2androidTextAttrChanged = textChanged(mboundView2, 6);
        mboundView3androidTextAttrChanged = textChanged(mboundView3, 5);
        mboundView4androidTextAttrChanged = textChanged(mboundView4, 12);
        mboundView5androidTextAttrChanged = textChanged(mboundView5, 8);
        // invalidateAll sets the full-rebind bit and schedules the first executeBindings, which
        // fills the fields and attaches the watchers.
        invalidateAll();
    }

    /**
     * Sets the property with the given binding id of the bound setting to the text of view.
     */
    private InverseBindingListener textChanged(final TextView view, final int fieldId) {
        return new InverseBindingListener() {
            @Override
            public void onChange() {
                // The profile is read into a local once, so the null check and the write use the
                // same profile.
                Settings setting = mSetting;
                // With no profile bound, an edit is dropped, not kept for later.
                if (setting == null) {
                    return;
                }
                String callbackArg_0 = TextViewBindingAdapter.getTextString(view);
                // An id not in the switch writes nothing.
                switch (fieldId) {
                    case 7:
                        setting.setName(callbackArg_0);
                        break;
                    case 6:
                        setting.setMinistraURL(callbackArg_0);
                        break;
                    case 5:
                        setting.setLogin(callbackArg_0);
                        break;
                    case 12:
                        setting.setPassword(callbackArg_0);
                        break;
                    case 8:
                        setting.setNotification_period(callbackArg_0);
                        break;
                }
            }
        };
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns instead of ORing, because a full rebind covers the other bit:
                // executeBindings tests 0x3 for the values and 0x2 for the watchers.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other variable id returns false, which tells the caller that this layout has no such
        // variable.
        if (BR.setting == variableId) {
            setSetting((Settings) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSetting(@Nullable Settings Setting) {
        // Slot 0 moves to the new profile, so its property changes reach onFieldChange; passing
        // null unregisters the old profile.
        updateRegistration(0, Setting);
        this.mSetting = Setting;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.setting);
        // requestRebind posts executeBindings instead of running it now, so several setters called
        // in a row cost one pass.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A change to any property of the profile marks every field dirty; returning true asks the
        // base class to rebind.
        if (localFieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags together under the lock means a setter that runs after
            // this point leaves its bit for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Settings setting = mSetting;
        String settingName = null;
        String settingMinistraURL = null;
        String settingLogin = null;
        String settingPassword = null;
        String settingNotificationPeriod = null;
        String settingExpirationDate = null;

        // 0x3 matches either the profile bit or the full-rebind bit. Example: a new profile sets
        // only 0x1, so the fields refresh and the watchers stay as they were attached.
        if ((dirtyFlags & 0x3L) != 0) {
            // A null setting empties every field.
            if (setting != null) {
                settingName = setting.getName();
                settingMinistraURL = setting.getMinistraURL();
                settingLogin = setting.getLogin();
                settingPassword = setting.getPassword();
                settingNotificationPeriod = setting.getNotification_period();
                settingExpirationDate = setting.getExpirationDate();
            }
            // setText leaves a field alone when it already shows the text, which ends the round
            // trip of a field's own edit.
            TextViewBindingAdapter.setText(this.mboundView1, settingName);
            TextViewBindingAdapter.setText(this.mboundView2, settingMinistraURL);
            TextViewBindingAdapter.setText(this.mboundView3, settingLogin);
            TextViewBindingAdapter.setText(this.mboundView4, settingPassword);
            TextViewBindingAdapter.setText(this.mboundView5, settingNotificationPeriod);
            // The expiration date is display-only: its view gets no watcher below.
            TextViewBindingAdapter.setText(this.mboundView6, settingExpirationDate);
        }
        // The watchers never change, so they are attached on a full rebind only.
        if ((dirtyFlags & 0x2L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.mboundView1, null, null, null, mboundView1androidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.mboundView2, null, null, null, mboundView2androidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.mboundView3, null, null, null, mboundView3androidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.mboundView4, null, null, null, mboundView4androidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.mboundView5, null, null, null, mboundView5androidTextAttrChanged);
        }
    }
}
