/*
 * Configures and shows a Dialog through a fluent builder. Each setter stores one option and
 * returns the builder. show() then applies the stored options to the dialog's window, displays it,
 * and returns it. asCustom must run before show, because show dereferences the stored dialog
 * without a null check. Window settings (background, dim, status bar, soft input, position) are
 * applied before Dialog.show, while the dark-theme text recoloring runs after it, so it reaches
 * the views that exist once the dialog is showing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/** Shows a popup Dialog with the given options. */
public final class Popups {
    /**
     * Holds popup options until show(). Touch-outside dismissal and dimming default to on, and the
     * other flags default to off.
     */
    public static final class Builder {
        private final Context context;
        /**
         * Stays null until asCustom supplies the dialog that show() configures.
         */
        private Dialog dialog;
        private boolean dismissOnTouchOutside = true;
        private boolean shadowBackground = true;
        private boolean darkTheme;
        private boolean lightStatusBar;
        private boolean autoOpenSoftInput;
        private View attachView;

        public Builder(Context context) { this.context = context; }

        public Builder dismissOnTouchOutside(boolean dismiss) {
            dismissOnTouchOutside = dismiss;
            return this;
        }

        public Builder shadowBackground(boolean shadow) {
            shadowBackground = shadow;
            return this;
        }

        public Builder darkTheme(boolean dark) {
            darkTheme = dark;
            return this;
        }

        public Builder lightStatusBar(boolean light) {
            lightStatusBar = light;
            return this;
        }

        public Builder setAutoOpenSoftInput(boolean open) {
            autoOpenSoftInput = open;
            return this;
        }

        /** Shows the popup just below view, across the screen. */
        public Builder attachTo(View view) {
            attachView = view;
            return this;
        }

        public Builder asCustom(Dialog popup) {
            dialog = popup;
            return this;
        }

        public Dialog show() {
            dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
            Window window = dialog.getWindow();
            // The background is a solid color: the dark literal when darkTheme is set, white
            // otherwise.
            window.setBackgroundDrawable(new ColorDrawable(darkTheme ? 0xFF2B2B2B : Color.WHITE));
            // A dim of 0.5 darkens the screen behind the popup, and 0 leaves it undimmed.
            window.setDimAmount(shadowBackground ? 0.5f : 0f);
            if (lightStatusBar) {
                // This sets the visibility flags to only the light-status-bar flag, replacing any
                // others on the decor view.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            // Without autoOpenSoftInput the keyboard is requested hidden rather than left in its
            // default state.
            window.setSoftInputMode(autoOpenSoftInput ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            if (attachView != null) {
                int[] location = new int[2];
                attachView.getLocationOnScreen(location);
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.TOP | Gravity.START;
                // Because gravity is TOP|START, y is an offset from the screen top. For example, a
                // view whose top is at 300 px and whose height is 48 px puts the popup at y 348,
                // just below it.
                params.y = location[1] + attachView.getHeight();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
            dialog.show();
            if (darkTheme) {
                // Recoloring runs after dialog.show() so it covers the views that exist once the
                // dialog is showing.
                lighten(window.getDecorView());
            }
            return dialog;
        }

        /** Light text on the dark background. */
        private static void lighten(View view) {
            // Subclasses of TextView, such as buttons and edit fields, also turn white. Group
            // children are walked depth-first.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.WHITE);
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    lighten(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
