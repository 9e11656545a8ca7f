/*
 * Shows the messages inside a merged-forward message, loading them off the main thread through
 * ChatManager. It is started with a chat id, the outer message fp, a group flag and a nesting
 * depth in layers. A nested merged-forward message opens another instance with layers + 1 and the
 * inner message's fp. Clicks on list items are dispatched by message type to a link page, media
 * preview, voice playback, file detail or the nested view. Voice playback is paused when the page
 * is paused, and the player is torn down when the page is destroyed.
 */
package com.garmelio.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.garmelio.base.activity.BaseActivity;
import com.garmelio.base.audio.VoicePlayer;
import com.garmelio.base.view.custom.RecycleViewDivider;
import com.garmelio.base.view.web.ChatLinkActivity;
import com.garmelio.im.chat.R;
import com.garmelio.im.chat.adapter.ForwardDetailAdapter;
import com.garmelio.im.chat.databinding.ActivityForwardDetailBinding;
import com.garmelio.im.chat.viewholder.BaseMessageHolder;
import com.garmelio.imsdk.netty.model.MergeForwardMessage;
import com.garmelio.imsdk.netty.model.MsgBean;

import me.jessyan.autosize.utils.AutoSizeUtils;

import unnamed.ChatManager;
import unnamed.MediaPreviewer;
import unnamed.PreviewMedia;
import unnamed.ToastUtil;
import unnamed.VoicePlayListener;
import unnamed.VoiceSourceResolver;

/**
 * 多合一（合并转发）消息详情页面
 */
public class ForwardDetailActivity extends BaseActivity<ActivityForwardDetailBinding> {

    /**
     * 最大消息层数
     */
    public final int maxLayers = ChatManager.getInstance().getConfig().getMaxForwardLayers();

    /**
     * Nesting depth, 1 for a top-level message; compared with maxLayers to stop opening deeper
     * levels.
     */
    public int layers;
    public String chatId;
    public String msgFp; // 整个合并转发消息的 FP 值
    public String curMsgFp; // 当前消息的 FP 值（合并转发消息中的某条合并转发消息）
    public boolean isGroup;

    /**
     * Null until loading succeeds; the click handler and refreshMessageItem index into its message
     * list.
     */
    public MergeForwardMessage mergeMessage;

    public ForwardDetailAdapter adapter;

    /**
     * Top-level entry: depth 1 and no curMsgFp, so initView uses msgFp as the current message.
     */
    public static void startForward(Context c, String chatId, String msgFp, boolean isGroup) {
        startDetailActivity(c, chatId, msgFp, isGroup, 1);
    }

    public static void startDetailActivity(Context c, String chatId, String msgFp, boolean isGroup, int layers) {
        Intent intent = new Intent(c, ForwardDetailActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", msgFp);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("layers", layers);
        c.startActivity(intent);
    }

    /**
     * Keeps the outer msgFp and passes curFp to identify the inner merged message to load.
     */
    public static void startNestedForward(Context c, String chatId, String msgFp, String curFp, boolean isGroup, int layers) {
        Intent intent = new Intent(c, ForwardDetailActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", msgFp);
        intent.putExtra("curMsgFp", curFp);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("layers", layers);
        c.startActivity(intent);
    }

    /**
     * Sets the title's font size and typeface.
     */
    public final void applyTitleStyle() {
        if (mTvCenterTitle != null) {
            // 16dp is converted to pixels with AutoSize and applied in pixel units.
            mTvCenterTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.dp2px(getApplicationContext(), 16));
            mTvCenterTitle.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * 局部刷新消息
     *
     * @param msgBean 消息实体
     */
    public final void refreshMessageItem(MsgBean msgBean) {
        if (adapter != null && mergeMessage != null) {
            // Relies on adapter positions matching indexes in the message list handed to
            // setMessages.
            adapter.notifyItemChanged(mergeMessage.getMsgBeans().indexOf(msgBean));
        }
    }

    public final void openNestedForward(MsgBean msgBean) {
        // Each nested level opens a new page one layer deeper.
        startNestedForward(this, chatId, msgFp, msgBean.getFp(), isGroup, layers + 1);
    }

    /**
     * Clicks on type 3 messages do nothing.
     */
    public final void onUnsupportedMessageClick(MsgBean msgBean) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Voice playback is paused while the page is not in the foreground.
        if (VoicePlayer.getInstance().isPlaying()) {
            VoicePlayer.getInstance().pause();
        }
    }

    /**
     * 禁用 RecyclerView 的 ItemAnimator。
     */
    public final void disableItemAnimator() {
        if (mBinding.rv.getItemAnimator() == null) {
            return;
        }
        // Without an item animator, the frequent notifyItemChanged calls from voice progress
        // redraw without change animations.
        mBinding.rv.setItemAnimator(null);
    }

    @Override
    public void onEvent() {
        // Without an adapter there is nothing to attach the listener to.
        if (adapter == null) {
            return;
        }

        adapter.setOnMessageClickListener(new BaseMessageHolder.OnMessageClickListener() {
            @Override
            public void onMessageClick(int position, int msgType, int clickType, boolean selected, String content) {
                // The clicked position indexes the loaded message list directly.
                MsgBean msgBean = mergeMessage.getMsgBeans().get(position);
                if (msgBean == null) {
                    return;
                }

                // A nonzero clickType is a click inside the message; only link clicks are acted
                // on.
                if (clickType != 0) {
                    // 链接点击
                    if (clickType == BaseMessageHolder.CLICK_LINK) {
                        ChatLinkActivity.start(ActivityUtils.getTopActivity(), 1, content, msgBean.getFp());
                    }
                } else if (msgType == 1 || msgType == 2) {
                    if (msgBean.getFilePath() != null) {
                        // Types 1 and 2 open a preview only when the message has a file path.
                        openMediaPreview(msgBean);
                    }
                } else if (msgType == 3) {
                    onUnsupportedMessageClick(msgBean);
                } else if (msgType == 4) {
                    toggleVoicePlay(msgBean, true);
                } else if (msgType == 5) {
                    if (msgBean.getFilePath() != null) {
                        openFileDetail(msgBean);
                    }
                } else if (msgType == 18) {
                    // Example with maxLayers 3: the layer-3 page opens layer 4, where the adapter
                    // is built in its over-limit mode and nested clicks stop here.
                    if (layers > maxLayers) {
                        // 超出最大渲染层则不显示
                        return;
                    }

                    openNestedForward(msgBean);
                }
            }
        });
    }

    public final void toggleVoicePlay(MsgBean msgBean, boolean playNow) {
        // A playing message is stopped; otherwise its voice source is resolved and played, with
        // the listener mirroring progress and state into the message.
        if (msgBean.isPlay()) {
            VoicePlayer.getInstance().stop();
            msgBean.setPlay(false);
        } else {
            Pair<String, String> playUrl = VoiceSourceResolver.resolve(msgBean);
            msgBean.setPlay(true);
            VoicePlayer.getInstance().play(new VoicePlayListener() {
                @Override
                public void onProgress(String fp, int percent) {
                    msgBean.setProgress(percent);
                    refreshMessageItem(msgBean);
                }

                @Override
                public void onStart(String fp) {
                    msgBean.setProgress(0);
                    msgBean.setPlay(true);
                    refreshMessageItem(msgBean);
                }

                @Override
                public void onStop(String fp) {
                    msgBean.setPlay(false);
                    refreshMessageItem(msgBean);
                }
            }, msgBean.getFp(), playUrl.second, this, playNow);
        }

        // Refreshes at once so the play state shows before any player callback.
        refreshMessageItem(msgBean);
    }

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        msgFp = getIntent().getStringExtra("msgFp");
        curMsgFp = getIntent().getStringExtra("curMsgFp");
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        layers = getIntent().getIntExtra("layers", 1);
        // A top-level page treats the whole merged message as the current one.
        if (TextUtils.isEmpty(curMsgFp)) {
            curMsgFp = msgFp;
        }

        // Without a chat id or message fp nothing can be loaded, so the page closes before setting
        // up the list.
        if (TextUtils.isEmpty(chatId) ||
                TextUtils.isEmpty(msgFp)) {
            ToastUtil.showToast(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }

        disableItemAnimator();
        applyTitleStyle();
        initAdapter();

        loadMergeMessage();
    }

    @Override
    public void onDestroy() {
        // The adapter is null if initView returned early; any exception here is ignored so
        // super.onDestroy still runs.
        try {
            mBinding.rv.setAdapter(null);
            adapter.release();
        } catch (Exception e) {
            // ignored
        }

        super.onDestroy();
        // The shared voice player is torn down after the activity's own teardown.
        VoicePlayer.getInstance().onDestroy();
    }

    /**
     * Empty gives "", values starting with "http" (including https) are kept, and anything else
     * gets the file base URL prepended. Example: "a/b.jpg" becomes the base URL followed by
     * "a/b.jpg".
     */
    public final String resolveUrl(String v) {
        if (TextUtils.isEmpty(v)) {
            return "";
        } else if (!v.startsWith("http")) {
            return ChatManager.getInstance().getConfig().getFileBaseUrl() + v;
        } else {
            return v;
        }
    }

    public final void openMediaPreview(MsgBean msgBean) {
        // Type 2 messages are previewed as circular media.
        boolean isCircle = msgBean.getMessageType() == 2;
        MediaPreviewer.open(this, new PreviewMedia(
                        resolveUrl(msgBean.getThumbPath()),
                        resolveUrl(msgBean.getFilePath()),
                        isCircle
                )
        );
    }

    public final void openFileDetail(MsgBean msgBean) {
        // Opens the file page for the inner message's fp within the same chat.
        Intent intent = new Intent(this, FileDetailActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", msgBean.getFp());
        intent.putExtra("isGroup", isGroup);
        startActivity(intent);
    }

    /**
     * 加载合并转发消息。
     */
    public final void loadMergeMessage() {
        showLoadingDialog("");
        // Every outcome ends in showMessages; on failure or cancel mergeMessage stays null, so the
        // page closes with a toast.
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<MergeForwardMessage>() {
            @Override
            public MergeForwardMessage doInBackground() {
                return ChatManager.getInstance().loadMergeForwardMessage(chatId, msgFp, curMsgFp, layers);
            }

            @Override
            public void onSuccess(MergeForwardMessage mergeForwardMessage) {
                mergeMessage = mergeForwardMessage;
                showMessages();
            }

            @Override
            public void onFail(Throwable t) {
                showMessages();
            }

            @Override
            public void onCancel() {
                showMessages();
            }
        });
    }

    public final void showMessages() {
        hideDialog();

        // A missing message or message list closes the page.
        if (mergeMessage == null || mergeMessage.getMsgBeans() == null) {
            ToastUtil.showToast(R.string.chat_file_detail_error_no_such_msg);
            finish();
        } else {
            setTitle(mergeMessage.getTitle());
            adapter.setMessages(mergeMessage.getMsgBeans());
        }
    }

    public final void initAdapter() {
        // The second argument is true once this page is deeper than maxLayers.
        adapter = new ForwardDetailAdapter(isGroup, layers > maxLayers);

        mBinding.rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mBinding.rv.setAdapter(adapter);
        mBinding.rv.addItemDecoration(new RecycleViewDivider(getApplicationContext(), LinearLayoutManager.VERTICAL, R.drawable.divider_chat, true));
        mBinding.rv.setHasFixedSize(true);
    }
}
