package com.garmelio.im.chat.pop;

import android.app.Dialog;
import android.content.Context;

import com.garmelio.im.chat.R;

/** Asks whether to send a friend application: cancel, or confirm, which tells the listener. */
public class FriendApplyConfirmPopup extends Dialog {
    private Runnable onConfirm;

    public FriendApplyConfirmPopup(Context context) {
        super(context);
        setContentView(R.layout.pop_friend_apply);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dismiss();
            onConfirm.run();
        });
    }

    public FriendApplyConfirmPopup setOnConfirmListener(Runnable listener) {
        onConfirm = listener;
        return this;
    }
}
