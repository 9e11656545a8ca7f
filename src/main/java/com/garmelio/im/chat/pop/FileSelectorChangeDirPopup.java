/*
 * A dialog built from a layout with two options, file manager and cancel. Each option first
 * dismisses the dialog and then calls its OnOptionClickListener method, so the listener must be
 * set before a tap.
 */
package com.garmelio.im.chat.pop;

import android.app.Dialog;
import android.content.Context;

import com.garmelio.im.chat.R;

public class FileSelectorChangeDirPopup extends Dialog {

    public interface OnOptionClickListener {
        void onFileManagerClick();

        void onCancelClick();
    }

    private OnOptionClickListener listener;

    public FileSelectorChangeDirPopup(Context context) {
        super(context);
        setContentView(R.layout.pop_file_selector_change_dir);
        findViewById(R.id.tv_file_manager).setOnClickListener(v -> { dismiss(); listener.onFileManagerClick(); });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> { dismiss(); listener.onCancelClick(); });
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) { this.listener = listener; }
}
