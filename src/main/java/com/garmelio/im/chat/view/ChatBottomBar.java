/*
 * A vertical LinearLayout that inflates the chat bottom-bar layout into itself and gives access to
 * its voice- and video-call menu entries.
 */
package com.garmelio.im.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garmelio.im.chat.R;

/** The chat's input, send and menu entries. */
public class ChatBottomBar extends LinearLayout {
    public ChatBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Passing this as the root attaches the inflated views as children of this bar.
        inflate(context, R.layout.layout_chat_bottom_bar, this);
    }

    /**
     * Both getters look the view up by id on each call, and findViewById returns null if the
     * layout lacks that id.
     */
    public View getVoiceCallMenuWidget() { return findViewById(R.id.chat_menu_voice_call); }
    public View getVideoCallMenuWidget() { return findViewById(R.id.chat_menu_video_call); }
}
