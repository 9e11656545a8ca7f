/*
 * Extends ForwardDetailAdapter to show a conversation's messages with extra per-chat features: a
 * sender override, dimming while disabled, multi-select, and an optional trailing row offering a
 * friend application. The trailing row exists only while an apply listener is set and
 * FriendStatusManager reports chatId as not a contact. getItemCount, getItemViewType and
 * onBindViewHolder all treat position messages.size() as that row. Avatar and name taps go to the
 * inherited OnMessageClickListener, and long presses go to longClickListener. Both are called
 * without a check, so they are to be set before rows are tapped.
 */
package com.garmelio.im.chat.adapter;

import android.view.View;

import com.bumptech.glide.Glide;
import com.garmelio.im.chat.R;
import com.garmelio.im.chat.viewholder.BaseMessageHolder;
import com.garmelio.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.FriendStatusManager;

/** The chat's rows; an apply row while the partner is no contact. */
public class ChatMessageAdapter extends ForwardDetailAdapter {

    public interface OnMessageLongClickListener {
        void onMessageLongClick(View view, int position, int clickType);
    }

    private final String chatId;
    private final boolean isGroup;
    private final List<MsgBean> selected = new ArrayList<>();
    private boolean selectMode;
    private boolean fileHelperMode;
    private boolean disabled;
    private String avatar;
    private String chatName;
    private OnMessageLongClickListener longClickListener;
    private BaseMessageHolder.OnApplyClickListener applyListener;

    public ChatMessageAdapter(String chatId, boolean isGroup, List<MsgBean> messages) {
        super(isGroup, false);
        this.chatId = chatId;
        this.isGroup = isGroup;
        setMessages(messages);
    }

    @Override
    public int getItemCount() {
        // Example: with 10 messages, an apply listener set and the partner not in contacts, there
        // are 11 rows, and index 10 is the apply row. The contact status is read on every call.
        return messages.size() + (applyListener != null && !FriendStatusManager.getInstance().isInContact(chatId) ? 1 : 0);
    }

    /**
     * View type 1 marks the apply row, but the inherited onCreateViewHolder builds the same holder
     * for both types.
     */
    @Override
    public int getItemViewType(int position) { return position < messages.size() ? 0 : 1; }

    @Override
    public void onBindViewHolder(BaseMessageHolder holder, int position) {
        // The apply row reuses the message layout: it sets the apply text, hides the thumbnail and
        // sends a row tap to applyListener. It returns before the message binding runs.
        if (position == messages.size()) {
            holder.b.tvContent.setText(R.string.chat_apply_friend);
            holder.b.ivThumb.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> applyListener.onApplyClick());
            return;
        }
        super.onBindViewHolder(holder, position);
        MsgBean msg = messages.get(position);
        // By operator precedence this reads fileHelperMode || (!isGroup && !isMeSend). So in
        // file-helper mode every row shows the chat's name and avatar, and in a one-to-one chat
        // only the partner's rows do.
        if (fileHelperMode || !isGroup && !msg.isMeSend()) {
            holder.b.tvName.setText(chatName);
            Glide.with(holder.itemView).load(avatar).into(holder.b.ivAvatar);
        }
        // While disabled, the partner's avatar is dimmed to 40% and the user's own avatar stays at
        // full opacity. The value is set on every bind because holders are recycled.
        holder.b.ivAvatar.setAlpha(disabled && !msg.isMeSend() ? 0.4f : 1f);
        // The item's selected state comes from the selected list. BaseMessageHolder reads it back
        // from itemView.isSelected() when it reports a row tap.
        holder.itemView.setSelected(selected.contains(msg));
        holder.b.cbSelect.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.b.cbSelect.setChecked(selected.contains(msg));
        // The avatar and name taps are handled here instead of by the holder, so the listener
        // receives the sender's uid as its content argument.
        holder.b.ivAvatar.setOnClickListener(v -> click(holder, msg, BaseMessageHolder.CLICK_AVATAR));
        holder.b.tvName.setOnClickListener(v -> click(holder, msg, BaseMessageHolder.CLICK_NAME));
        holder.b.ivAvatar.setOnLongClickListener(v -> longClick(v, holder, BaseMessageHolder.CLICK_AVATAR));
        holder.itemView.setOnLongClickListener(v -> longClick(v, holder, 0));
    }

    private void click(BaseMessageHolder holder, MsgBean msg, int clickType) {
        // The binding position is read at tap time, so it stays correct after inserts or removals
        // above this row.
        listener.onMessageClick(holder.getBindingAdapterPosition(), msg.getMessageType(), clickType, selected.contains(msg), msg.getFromRealUid());
    }

    private boolean longClick(View view, BaseMessageHolder holder, int clickType) {
        longClickListener.onMessageLongClick(view, holder.getBindingAdapterPosition(), clickType);
        // Returning true consumes the long press.
        return true;
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener listener) { longClickListener = listener; }

    /**
     * notifyDataSetChanged is needed because setting or clearing the listener can add or remove
     * the trailing apply row.
     */
    public void setOnApplyClickListener(BaseMessageHolder.OnApplyClickListener listener) {
        applyListener = listener;
        notifyDataSetChanged();
    }

    /**
     * Like the next two setters, this does not notify the adapter, so the new value shows only on
     * rows bound afterwards.
     */
    public void setFileHelperMode(boolean fileHelperMode) { this.fileHelperMode = fileHelperMode; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public void setChatName(String chatName) { this.chatName = chatName; }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        notifyDataSetChanged();
    }

    /**
     * Both entering and leaving select mode empty the selection.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        selected.clear();
        notifyDataSetChanged();
    }

    /**
     * remove returns false when the message was not selected, and only then is it added, so
     * repeated toggles alternate the state.
     */
    public void toggleSelect(MsgBean msg) {
        if (!selected.remove(msg)) {
            selected.add(msg);
        }
        notifyItemChanged(messages.indexOf(msg));
    }

    /**
     * Returns a copy, so callers cannot change the adapter's selection through it.
     */
    public List<MsgBean> getSelected() { return new ArrayList<>(selected); }
}
