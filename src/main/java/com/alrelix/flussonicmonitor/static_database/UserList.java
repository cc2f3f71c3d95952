/*
 * Keeps one process-wide list of User objects in a static field: set() swaps in a new list
 * reference (logging its size) and returns it, and getUserInfoByLogin scans that list in order and
 * returns the first user whose name equals the login, or null if none does.
 */
package com.alrelix.flussonicmonitor.static_database;

import android.util.Log;

import androidx.databinding.BaseObservable;

import com.alrelix.flussonicmonitor.objects.User;

import java.util.ArrayList;

public class UserList extends BaseObservable {
    public static ArrayList<User> get() {
        return usersList;
    }
    public static ArrayList<User> set(ArrayList<User> usersListTmp) {
        Log.w("UCCOUNT", Integer.toString(usersListTmp.size()));
        usersList = usersListTmp;
        return UserList.get();
    }public static User getUserInfoByLogin(String login){
        for (User user : UserList.get()) {
            if(user.getName().equals(login)) {
                return user;
            }
        }
        return null;
    }
    private static ArrayList<User> usersList = new ArrayList<>();
}
