package com.garmelio.im.chat.pop;

import android.content.Context;

import com.garmelio.base.view.custom.CustomPopup;
import com.garmelio.im.chat.R;

/** Asks whether to send a friend application; confirm tells the listener. */
public class FriendApplyConfirmPopup extends CustomPopup {
    public FriendApplyConfirmPopup(Context context) {
        super(context, null, context.getString(R.string.contact_apply_confirm));
    }

    public FriendApplyConfirmPopup setOnConfirmListener(Runnable listener) {
        setOnConfirmClickListener(listener);
        return this;
    }
}
