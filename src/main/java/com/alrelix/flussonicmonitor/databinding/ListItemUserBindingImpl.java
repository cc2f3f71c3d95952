/*
 * setItem registers the session as observable field 0 and schedules a rebind; executeBindings then
 * copies its name, IP and formatted start time into the three text views. The two click listeners
 * are created once in the constructor with source ids 1 and 2, attached on the first full rebind,
 * and both route to _internalCallbackOnClick, which picks the presenter method by source id. The
 * presenter is read when the click arrives, so it may be set after the item, or changed later,
 * without a rebind.
 */
package com.alrelix.flussonicmonitor.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.alrelix.flussonicmonitor.BR;
import com.alrelix.flussonicmonitor.generated.callback.OnClickListener;
import com.alrelix.flussonicmonitor.objects.User;
import com.alrelix.flussonicmonitor.presenter.MainActivityPresenter;

/**
 * Binds one session to its row: name, IP and start time; a tap on the row and on its close
 * control go to the presenter. mDirtyFlags bits: 0x1 item, 0x2 presenter, 0x4 full rebind.
 */
public class ListItemUserBindingImpl extends ListItemUserBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * -1 makes a new binding report pending work until the constructor's invalidateAll sets the
     * flags to 0x4.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final Button mboundView4;
    // listeners
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;

    public ListItemUserBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 bound views, indexes 0 to 4: the row, three text views and the close button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ListItemUserBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The item, at local field 0, is the one observable registered.
        super(bindingComponent, root, 1);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (Button) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        mCallback2 = new OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
        if (BR.item == variableId) {
            setItem((User) variable);
        }
        else if (BR.presenter == variableId) {
            setPresenter((MainActivityPresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable User Item) {
        // Moves observable slot 0 to this session, so its property-change notifications set bit
        // 0x1.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    /**
     * No text depends on the presenter; the click handlers read mPresenter when clicked.
     */
    public void setPresenter(@Nullable MainActivityPresenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            // Sets 0x2, which executeBindings never tests, so the rebind this requests changes no
            // view.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A change to any property of the session refreshes all three text views.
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        User item = mItem;
        String itemName = null;
        String itemIP = null;
        String itemUserReadableCreatedAt = null;

        // 0x5 matches the item bit or the full-rebind bit; a presenter-only change (0x2) fails
        // both tests.
        if ((dirtyFlags & 0x5L) != 0) {
            // A null item blanks all three text views.
            if (item != null) {
                itemName = item.getName();
                itemIP = item.getIP();
                itemUserReadableCreatedAt = item.getUserReadableCreatedAt();
            }
            TextViewBindingAdapter.setText(this.mboundView1, itemName);
            TextViewBindingAdapter.setText(this.mboundView2, itemIP);
            TextViewBindingAdapter.setText(this.mboundView3, itemUserReadableCreatedAt);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // The listeners never change, so they are attached only on the full rebind.
            this.mboundView0.setOnClickListener(mCallback1);
            this.mboundView4.setOnClickListener(mCallback2);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // Without a presenter, a tap does nothing.
        MainActivityPresenter presenter = mPresenter;
        if (presenter == null) {
            return;
        }
        switch(sourceId) {
            case 1: {
                // A tap on the row asks the presenter's view to show its data; the row's session
                // is not passed on.
                presenter.usersButtonClick();
                break;
            }
            case 2: {
                // mItem is read when the click arrives, so the button acts on whichever session
                // the row shows at that moment.
                presenter.sessionCloseClicked(mItem);
                break;
            }
        }
    }
}
