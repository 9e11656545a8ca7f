/*
 * Binds one GroupMember per row, showing the nickname and the avatar loaded with Glide. Tapping
 * tv_end removes that member from the adapter's own data and animates the removal. Only after that
 * does it pass the member's user id to OnRemoveAdminListener, so the listener sees the list
 * already updated.
 */
package com.garmelio.im.chat.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garmelio.im.chat.R;
import com.garmelio.imsdk.netty.model.GroupMember;

/** The group's admins; remove takes the row off and tells the listener. */
public class AdminAdapter extends BaseQuickAdapter<GroupMember, BaseViewHolder> {

    public interface OnRemoveAdminListener {
        void onRemoveAdmin(String userId);
    }

    private final Context context;
    private final OnRemoveAdminListener listener;

    public AdminAdapter(Context context, int layoutResId, OnRemoveAdminListener listener) {
        super(layoutResId);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, GroupMember item) {
        holder.setText(R.id.tv_name, item.getNickName());
        ImageView avatar = holder.getView(R.id.iv_avatar);
        Glide.with(context).load(item.getAvatar()).into(avatar);
        holder.getView(R.id.tv_end).setOnClickListener(v -> {
            // The position is looked up at tap time rather than captured at bind, because earlier
            // removals shift later rows. GroupMember has no equals override, so the lookup matches
            // the same instance. A second tap on an already removed row finds -1 and does nothing,
            // which also keeps the listener from firing twice.
            int position = getData().indexOf(item);
            if (position >= 0) {
                getData().remove(position);
                notifyItemRemoved(position);
                listener.onRemoveAdmin(item.getUserId());
            }
        });
    }
}
