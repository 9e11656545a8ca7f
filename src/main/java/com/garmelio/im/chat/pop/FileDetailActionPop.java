/*
 * An AlertDialog with three buttons. Open and forward each call their ActionListener method, and
 * cancel does nothing besides closing the dialog, as an AlertDialog does after any button click.
 */
package com.garmelio.im.chat.pop;

import android.app.AlertDialog;
import android.content.Context;

import com.garmelio.im.chat.R;

public class FileDetailActionPop extends AlertDialog {
    private ActionListener listener;

    public FileDetailActionPop(Context context) {
        super(context);
        setButton(BUTTON_POSITIVE, context.getString(R.string.chat_file_detail_bt_open), (d, w) -> listener.onOpen());
        setButton(BUTTON_NEUTRAL, context.getString(R.string.chat_file_detail_forward), (d, w) -> listener.onForward());
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (d, w) -> { });
    }

    /**
     * The buttons call the listener directly, so it must be set before the dialog is shown. It
     * returns this to allow chaining.
     */
    public FileDetailActionPop setActionListener(ActionListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ActionListener {
        void onOpen();

        void onForward();
    }
}
