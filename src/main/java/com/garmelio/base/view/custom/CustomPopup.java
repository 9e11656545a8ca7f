/*
 * Builds a platform alert dialog with the given title and text and two buttons labelled with the
 * system cancel and OK strings. Cancel only dismisses, while OK runs the Runnable given to
 * setOnConfirmClickListener.
 */
package com.garmelio.base.view.custom;

import android.app.AlertDialog;
import android.content.Context;

/** A confirm popup: title, text, cancel and confirm. */
public class CustomPopup extends AlertDialog {
    private Runnable onConfirm;

    public CustomPopup(Context context, String title, String text) {
        super(context);
        setTitle(title);
        setMessage(text);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (d, w) -> { });
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (d, w) -> onConfirm.run());
    }

    public void setOnConfirmClickListener(Runnable listener) { onConfirm = listener; }
}
