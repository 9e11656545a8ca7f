package com.garmelio.im.chat;

import android.app.Application;

import com.arialyy.aria.core.Aria;
import com.blankj.utilcode.util.Utils;

import unnamed.ChatDataManager;
import unnamed.FriendStatusManager;
import unnamed.ImManager;

/** The start of the module: sets up the libraries and the SDK's singletons. */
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
