/*
 * Holds one message row inflated from item_message. bind fills it from a MsgBean: the content text
 * is chosen by message type, URLs in it become clickable, and the sender's name and avatar, an
 * optional quote and, for types 1 and 2, a thumbnail are shown. The constructor sets the row and
 * quote click handlers once; they read the msg and listener fields that bind refreshes, so bind
 * must run before any tap. Every click passes through click, which reports the binding position,
 * the message type, the click type, the row's selected state and the content.
 */
package com.garmelio.im.chat.viewholder;

import android.content.Context;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garmelio.im.chat.R;
import com.garmelio.im.chat.databinding.ItemMessageBinding;
import com.garmelio.imsdk.netty.model.MergeForwardMessage;
import com.garmelio.imsdk.netty.model.MsgBean;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.GsonHelper;
import unnamed.MessageHelper;
import unnamed.MsgFileUtils;

/**
 * A message row: sender, then by type a thumbnail (1, 2), voice (4: duration, progress while playing),
 * file (5), merged (18: title, first lines) or text with links; a quote below.
 */
public class BaseMessageHolder extends RecyclerView.ViewHolder {
    public static final int CLICK_AVATAR = 1;
    public static final int CLICK_NAME = 2;
    public static final int CLICK_QUOTE = 3;
    public static final int CLICK_LINK = 6;
    private static final Pattern URL = Pattern.compile("https?://\\S+");

    /** clickType 0: row tap (content: the message's), 3: the quote, 6: link (content: its url). */
    public interface OnMessageClickListener {
        void onMessageClick(int position, int msgType, int clickType, boolean selected, String content);
    }

    public interface OnApplyClickListener {
        void onApplyClick();
    }

    public final ItemMessageBinding b;
    private MsgBean msg;
    private OnMessageClickListener listener;

    public BaseMessageHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false));
        b = ItemMessageBinding.bind(itemView);
        // A row tap passes the message's raw content, whatever its type.
        itemView.setOnClickListener(v -> click(0, msg.getContent()));
        b.tvQuote.setOnClickListener(v -> click(CLICK_QUOTE, null));
    }

    private void click(int clickType, String content) {
        // With no listener, taps are ignored.
        if (listener != null) {
            listener.onMessageClick(getBindingAdapterPosition(), msg.getMessageType(), clickType, itemView.isSelected(), content);
        }
    }

    /** titleOnly: a merged message shows its title only. */
    public void bind(MsgBean msg, boolean titleOnly, OnMessageClickListener listener) {
        this.msg = msg;
        this.listener = listener;
        Context c = itemView.getContext();
        int type = msg.getMessageType();
        String text = msg.getContent();
        // For a voice message: the duration, a double-quote mark, and while playing a space and
        // the progress. Example: duration 12 at 40 gives 12" 40%.
        if (type == 4) {
            text = msg.getDuration() + "\"" + (msg.isPlay() ? " " + msg.getProgress() + "%" : "");
        } else if (type == 5) {
            // For a file: its name, then on a new line its size in short form from
            // Formatter.formatShortFileSize.
            text = msg.getFileName() + "\n" + Formatter.formatShortFileSize(c, msg.getFileSize());
        } else if (type == 18) {
            // For a merged message the content is JSON of a MergeForwardMessage. The text starts
            // with its title.
            MergeForwardMessage merged = GsonHelper.getGson().fromJson(text, MergeForwardMessage.class);
            List<MsgBean> list = merged.getMsgBeans();
            text = merged.getTitle();
            // Adds at most three preview lines, and none when titleOnly is set. Example: 5 inner
            // messages give 3 lines, and 2 give 2.
            for (int i = 0; !titleOnly && i < Math.min(3, list.size()); i++) {
                MsgBean m = list.get(i);
                // kind is the type's index in [1, 2, 4, 5, 18], and for those types the string at
                // that index in chat_msg_kinds replaces the content. Example: a voice message
                // (type 4) gets entry 2. Any other type shows its content, and the array needs at
                // least five entries.
                int kind = List.of(1, 2, 4, 5, 18).indexOf(m.getMessageType());
                text += "\n" + m.getFromName() + ": "
                        + (kind < 0 ? m.getContent() : c.getResources().getStringArray(R.array.chat_msg_kinds)[kind]);
            }
        }
        // A null text becomes empty, so the matcher always has a string.
        SpannableString s = new SpannableString(text == null ? "" : text);
        Matcher m = URL.matcher(s);
        while (m.find()) {
            String url = m.group();
            s.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    click(CLICK_LINK, url);
                }
            }, m.start(), m.end(), 0);
        }
        b.tvContent.setText(s);
        // The matcher is reset to test whether any URL matched. The movement method is set only in
        // that case and cleared otherwise, since a recycled holder may still carry one from a
        // previous message.
        b.tvContent.setMovementMethod(m.reset().find() ? LinkMovementMethod.getInstance() : null);
        b.tvName.setText(msg.getFromName());
        // The quote is hidden when absent, and its text is set to null so a recycled row keeps no
        // old quote. Its label is the sender from MessageHelper.getSenderInfo(...).first, followed
        // by the quoted content.
        MsgBean quote = msg.getQuote();
        b.tvQuote.setVisibility(quote == null ? View.GONE : View.VISIBLE);
        b.tvQuote.setText(quote == null ? null : MessageHelper.getSenderInfo(quote, true).first + ": " + quote.getContent());
        Glide.with(c).load(msg.getFromAvatar()).into(b.ivAvatar);
        // For types 1 and 2 the thumbnail replaces the text view.
        boolean media = type == 1 || type == 2;
        b.tvContent.setVisibility(media ? View.GONE : View.VISIBLE);
        b.ivThumb.setVisibility(media ? View.VISIBLE : View.GONE);
        if (media) {
            String thumb = msg.getThumbPath();
            // Prefers thumbPath and falls back to filePath when it is null, converting the path
            // with MsgFileUtils.toFileUrl before loading.
            Glide.with(c).load(MsgFileUtils.toFileUrl(thumb != null ? thumb : msg.getFilePath())).into(b.ivThumb);
        }
    }
}
