/*
 * RecyclerView adapter over a MsgBean list in which every row is a BaseMessageHolder. Each row is
 * bound with the overMax flag as titleOnly and with the one shared click listener.
 * ChatMessageAdapter builds on it and reaches its messages and listener fields directly.
 */
package com.garmelio.im.chat.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.base.audio.VoicePlayer;
import com.garmelio.im.chat.viewholder.BaseMessageHolder;
import com.garmelio.imsdk.netty.model.MsgBean;

import java.util.List;

/** A merged forward's messages; overMax: nested merged ones show their title only. */
public class ForwardDetailAdapter extends RecyclerView.Adapter<BaseMessageHolder> {
    /**
     * Passed to each bind as titleOnly, so merged messages inside this list show only their title
     * and no preview lines.
     */
    private final boolean overMax;
    protected List<MsgBean> messages = List.of();
    protected BaseMessageHolder.OnMessageClickListener listener;

    public ForwardDetailAdapter(boolean isGroup, boolean overMax) { this.overMax = overMax; }

    /** list is kept as given. */
    public void setMessages(List<MsgBean> list) {
        // Redraws every row, because the whole list is replaced.
        messages = list;
        notifyDataSetChanged();
    }

    public void setOnMessageClickListener(BaseMessageHolder.OnMessageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stops the VoicePlayer singleton, which halts playback started from any screen, not only from
     * this list.
     */
    public void release() { VoicePlayer.getInstance().stop(); }

    @Override
    public BaseMessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so all rows use the same holder and layout.
        return new BaseMessageHolder(parent);
    }

    @Override
    public void onBindViewHolder(BaseMessageHolder holder, int position) {
        holder.bind(messages.get(position), overMax, listener);
    }

    @Override
    public int getItemCount() { return messages.size(); }
}
