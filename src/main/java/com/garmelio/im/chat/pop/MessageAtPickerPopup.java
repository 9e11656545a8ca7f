/*
 * Lists the users who can be mentioned, one row each, inflated from item_admin into at_list,
 * showing the name, role text and avatar. Tapping a row passes that AtUser to the listener and
 * then closes the dialog. The rows are built once in the constructor.
 */
package com.garmelio.im.chat.pop;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garmelio.im.chat.R;

import java.util.List;

/** The users to mention; a tap tells the listener and closes. */
public class MessageAtPickerPopup extends Dialog {

    public interface OnAtUserSelectedListener {
        void onSelected(AtUser atUser);
    }

    /**
     * The popup reads the private fields directly, which works because AtUser is nested in it.
     */
    public static class AtUser {
        private final String userId;
        private final String avatar;
        private final String name;
        private final String roleName;
        private final String roleNameEn;

        public AtUser(String userId, String avatar, String name, String roleName, String roleNameEn, String headWearUrl) {
            this.userId = userId;
            this.avatar = avatar;
            this.name = name;
            this.roleName = roleName;
            this.roleNameEn = roleNameEn;
            }

        public String getUserId() { return userId; }

        public String getName() { return name; }
    }

    public MessageAtPickerPopup(Context context, List<AtUser> users, String keyword, OnAtUserSelectedListener listener) {
        super(context);
        setContentView(R.layout.pop_at_picker);
        LinearLayout list = findViewById(R.id.at_list);
        for (AtUser user : users) {
            // The row is inflated against the list with attachToRoot false, so it gets the list's
            // layout params and is added by the explicit addView below. Its end text shows
            // roleName, falling back to roleNameEn when roleName is null or empty.
            View row = LayoutInflater.from(context).inflate(R.layout.item_admin, list, false);
            ((TextView) row.findViewById(R.id.tv_name)).setText(user.name);
            ((TextView) row.findViewById(R.id.tv_end)).setText(TextUtils.isEmpty(user.roleName) ? user.roleNameEn : user.roleName);
            Glide.with(context).load(user.avatar).into((ImageView) row.findViewById(R.id.iv_avatar));
            // The listener receives the user before the dialog is dismissed.
            row.setOnClickListener(v -> {
                listener.onSelected(user);
                dismiss();
            });
            list.addView(row);
        }
    }
}
