/*
 * Base type for a session row's binding, with no views that have ids and two variables; the
 * concrete binding observes item and keeps presenter only for click handling.
 */
package com.alrelix.flussonicmonitor.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.alrelix.flussonicmonitor.objects.User;
import com.alrelix.flussonicmonitor.presenter.MainActivityPresenter;

/**
 * A session row's variables: item, the session, and presenter, which takes the row's clicks.
 */
public abstract class ListItemUserBinding extends ViewDataBinding {

    /**
     * These are protected so the concrete binding can read the current values when it rebinds and
     * when a click arrives.
     */
    @Bindable
    protected User mItem;
    @Bindable
    protected MainActivityPresenter mPresenter;

    protected ListItemUserBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setItem(@Nullable User item);

    public abstract void setPresenter(@Nullable MainActivityPresenter presenter);
}
