/*
 * Runs once per process, before any screen. It initialises Utils and Aria with the application,
 * then ChatDataManager, then ImManager and FriendStatusManager, in that order.
 */
package com.garmelio.im.chat;

import android.app.Application;

import com.arialyy.aria.core.Aria;
import com.blankj.utilcode.util.Utils;

import unnamed.ChatDataManager;
import unnamed.FriendStatusManager;
import unnamed.ImManager;

/** The start: the libraries and the SDK. */
public class ChatApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        Aria.init(this);
        ChatDataManager.init(this);
        ImManager.init();
        FriendStatusManager.init();
    }
}
