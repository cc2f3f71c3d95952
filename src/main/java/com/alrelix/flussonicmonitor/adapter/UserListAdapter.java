/*
 * Shows a list of User objects in a RecyclerView through data binding, with the user bound to each
 * row's item variable. Every created row also gets its own MainActivityPresenter, built with this
 * adapter as the presenter's view. A call back to showData opens UserInfoActivity, while show does
 * nothing.
 */
package com.alrelix.flussonicmonitor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.alrelix.flussonicmonitor.BR;
import com.alrelix.flussonicmonitor.R;
import com.alrelix.flussonicmonitor.UserInfoActivity;
import com.alrelix.flussonicmonitor.interrface.MainActivityClicks;
import com.alrelix.flussonicmonitor.objects.User;
import com.alrelix.flussonicmonitor.presenter.MainActivityPresenter;

import java.util.ArrayList;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> implements MainActivityClicks.View {

    /**
     * The caller's list is kept by reference, not copied, and is read directly by position and
     * size.
     */
    private ArrayList<User> userList;
    private Context mContext;

    @Override
    public void show(String show) {

    }

    @Override
    public void showData() {
        Intent intent = new Intent(mContext, UserInfoActivity.class);
        // mContext comes from the constructor and need not be an Activity, so the screen starts
        // in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ViewDataBinding binding;

        public ViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Executing the pending bindings right away makes the row show the new user before it is
         * laid out, rather than one frame later.
         */
        public void bind(Object obj) {
            binding.setVariable(BR.item, obj);
            binding.executePendingBindings();
        }
    }

    public UserListAdapter(Context context, ArrayList<User> userList)
    {
        this.userList = userList;
        mContext = context;
    }

    public UserListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflated against the parent for layout params but not attached, since the RecyclerView
        // attaches the row itself.
        ViewDataBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.list_item_user, parent, false);
        // The presenter is made once per created holder, not per bind, so a recycled row keeps its
        // presenter while its item changes.
        binding.setVariable(BR.presenter, new MainActivityPresenter(this, parent.getContext()));
        binding.executePendingBindings();
        return new UserListAdapter.ViewHolder(binding);
    }

    public void onBindViewHolder(UserListAdapter.ViewHolder holder, int position) {
        holder.bind(userList.get(position));
    }

    public int getItemCount() {
        return userList.size();
    }
}
