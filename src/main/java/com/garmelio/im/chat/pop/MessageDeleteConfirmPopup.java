/*
 * A confirmation popup for deleting messages. It can show a check box for "this device only", and
 * on confirm it passes that box's state to OnConfirmClickListener.
 */
package com.garmelio.im.chat.pop;

import android.content.Context;
import android.widget.CheckBox;

import com.garmelio.base.view.custom.CustomPopup;
import com.garmelio.im.chat.R;

/** Asks before deleting; the local option: here only. */
public class MessageDeleteConfirmPopup extends CustomPopup {

    public interface OnConfirmClickListener {
        void onConfirm(boolean local);
    }

    private final CheckBox local;

    public MessageDeleteConfirmPopup(Context context, boolean showLocalOption) {
        super(context, null, context.getString(R.string.chat_delete_confirm));
        local = new CheckBox(context);
        local.setText(R.string.chat_delete_local_only);
        // When the option is not shown, the box is never attached and stays unchecked, so confirm
        // always reports false.
        if (showLocalOption) {
            setView(local);
        }
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        // This adapts to CustomPopup's Runnable-based setter. The box is read at confirm time, not
        // when the listener is set.
        setOnConfirmClickListener(() -> listener.onConfirm(local.isChecked()));
    }
}
