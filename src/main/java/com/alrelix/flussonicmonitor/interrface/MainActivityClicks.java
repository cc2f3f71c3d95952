/*
 * Bundles the callback contracts for the main screen: three button-click handlers, closing a
 * user's session from the list, and showing data or a message.
 */
package com.alrelix.flussonicmonitor.interrface;

import com.alrelix.flussonicmonitor.objects.User;

public interface MainActivityClicks {

    interface onClick{

        void usersButtonClick();
        void onlineButtonClick();
        void offlineButtonClick();
    }

    interface usersList{

        void sessionCloseClicked(User user);
    }

    interface View {
        void showData();
        void show(String message);
    }
}
