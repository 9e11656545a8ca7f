package com.garmelio.im.chat.pop;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.garmelio.im.chat.R;

/** Asks before messages are deleted; with the local option, whether to delete them here only. */
public class MessageDeleteConfirmPopup extends Dialog {

    public interface OnConfirmClickListener {
        void onConfirm(boolean local);
    }

    private OnConfirmClickListener listener;

    public MessageDeleteConfirmPopup(Context context, boolean showLocalOption) {
        super(context);
        setContentView(R.layout.pop_message_delete);
        CheckBox local = findViewById(R.id.cb_local);
        local.setVisibility(showLocalOption ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dismiss();
            listener.onConfirm(local.isChecked());
        });
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.listener = listener;
    }
}
