/*
 * Holds the open conversation's messages in one list that the adapter shows: new messages are
 * appended at the end and older pages are inserted at the front. initView reads the chat from the
 * intent and builds the views and the adapter. onEvent then wires input, menus and scrolling,
 * subscribes to this chat's incoming messages and loads the newest page. History is paged
 * backwards through loadMessages, which keeps queryStartTime at the oldest loaded time. Subclasses
 * change behaviour by overriding the no-op hooks at the end. One launcher serves both the file
 * picker and the forward picker.
 */
package com.garmelio.im.chat.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmelio.base.activity.BaseActivity;
import com.garmelio.base.audio.VoicePlayer;
import com.garmelio.base.view.web.ChatLinkActivity;
import com.garmelio.im.chat.R;
import com.garmelio.im.chat.adapter.ChatMessageAdapter;
import com.garmelio.im.chat.pop.MessageAtPickerPopup;
import com.garmelio.im.chat.pop.MessageDeleteConfirmPopup;
import com.garmelio.im.chat.viewholder.BaseMessageHolder;
import com.garmelio.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import unnamed.AppFlags;
import unnamed.AppSettings;
import unnamed.ChatDataManager;
import unnamed.ImManager;
import unnamed.LoginUser;
import unnamed.MediaPreviewer;
import unnamed.MsgFileUtils;
import unnamed.Popups;
import unnamed.PreviewMedia;
import unnamed.ToastUtil;
import unnamed.TransferLauncher;
import unnamed.VoicePlayListener;
import unnamed.VoiceSourceResolver;

/** Base of the chat screens: the conversation, sending, receiving, hooks. */
public abstract class ChatActivity<VB> extends BaseActivity<VB> {
    public String chatId;
    public String chatName;
    public String chatAvatar;
    public boolean isGroup;
    public boolean isSelectMode;
    public String userUid;
    public LoginUser userInfo;
    public TextView titleView;
    public View headerLeftView;
    public View headerRightView;
    public View moreView;
    public View statusView;
    public View uploadFileView;
    public View footerView;
    public ChatMessageAdapter messageAdapter;
    /**
     * Every change to this list below is followed by a notify call on messageAdapter.
     */
    public final List<MsgBean> messages = new ArrayList<>();
    public boolean hasMoreHistory;
    /**
     * Time of the oldest loaded message, or Long.MAX_VALUE when none are loaded; onLoadMore passes
     * it as the start of the next older page.
     */
    public long queryStartTime;
    public long queryEndTime;
    /**
     * This is registered as a field initializer, before the activity is created, as the activity
     * result API requires. Forwarding uses it too, so onPickerResult receives both kinds of
     * result.
     */
    public ActivityResultLauncher<Intent> fileSelectLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onPickerResult);
    public boolean pendingWalletCheck;
    public String pendingWalletTarget;
    public String pendingWalletAmount;
    /**
     * Sending text is refused until the current time reaches this value, in milliseconds. It is
     * read per chat from AppSettings and replaced by updateCanMsgTime.
     */
    private long canMsgTime;
    private RecyclerView recyclerView;
    private EditText inputView;

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        chatName = getIntent().getStringExtra("chatName");
        chatAvatar = getIntent().getStringExtra("chatAvatar");
        userInfo = LoginUser.getCurrent();
        userUid = LoginUser.getUid();
        canMsgTime = AppSettings.getInstance().getCanMsgTime(chatId);
        titleView = mTvCenterTitle;
        headerLeftView = findViewById(R.id.chat_header_left);
        headerRightView = findViewById(R.id.chat_header_right);
        moreView = findViewById(R.id.header_right_icon_iv);
        // click also makes the header's more icon visible.
        click(moreView, v -> openChatSettings());
        click(titleView, v -> openChatSettings());
        statusView = findViewById(R.id.chat_status);
        uploadFileView = findViewById(R.id.chat_menu_upload);
        footerView = findViewById(R.id.chat_footer);
        inputView = findViewById(R.id.chat_input);
        recyclerView = findViewById(R.id.chat_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // isGroup is read at this point, so a subclass must set it before this method runs.
        messageAdapter = new ChatMessageAdapter(chatId, isGroup, messages);
        messageAdapter.setAvatar(chatAvatar);
        messageAdapter.setChatName(chatName);
        recyclerView.setAdapter(messageAdapter);
    }

    @Override
    public void onEvent() {
        SwipeRefreshLayout refreshLayout = findViewById(R.id.chat_refresh);
        refreshLayout.setOnRefreshListener(() -> {
            // loadMessages queries synchronously, so the spinner can be turned off right after it.
            onLoadMore(true);
            refreshLayout.setRefreshing(false);
        });
        click(findViewById(R.id.chat_send), v -> sendText());
        click(findViewById(R.id.chat_menu_voice_call), v -> startCall(false));
        click(findViewById(R.id.chat_menu_video_call), v -> startCall(true));
        click(findViewById(R.id.chat_menu_transfer), v -> onTransferClick(false));
        // The transfer entry shows only when isSingleChat returns true; the default returns false,
        // so it stays hidden unless a subclass overrides it.
        findViewById(R.id.chat_menu_transfer).setVisibility(isSingleChat() ? View.VISIBLE : View.GONE);
        click(uploadFileView, v -> fileSelectLauncher.launch(new Intent(this, FileSelectorActivity.class).putExtra("chatId", chatId)));
        click(findViewById(R.id.chat_select_forward), v -> forwardMessages(selectedFps(), false));
        click(findViewById(R.id.chat_select_merge), v -> forwardMessages(selectedFps(), true));
        click(findViewById(R.id.chat_select_delete), v -> showDeleteDialog(true, null, messageAdapter.getSelected()));
        // The filter only watches input and returns null to keep the edit unchanged. Typing or
        // pasting exactly "@" as one edit calls onAtTriggered; pasting text with "@" among other
        // characters does not.
        inputView.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            if ("@".contentEquals(source.subSequence(start, end))) {
                onAtTriggered();
            }
            return null;
        }});
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                // canScrollVertically(1) is false once the list cannot move further down, so the
                // hook gets true at the bottom. It fires on every scroll state change.
                onScrollStateChange(!rv.canScrollVertically(1));
            }
        });
        messageAdapter.setOnMessageClickListener(this::onMessageClick);
        messageAdapter.setOnMessageLongClickListener(this::onMessageLongClick);
        ImManager.getInstance().addMessageListener(chatId, (msg, fp) -> {
            // A message of type 9 is not shown. Instead it removes each loaded message with the
            // same getsMsgId value, and the list is refreshed only if something was removed. Any
            // other type is appended.
            if (msg.getMessageType() != 9) {
                appendMessage(msg);
            } else if (messages.removeIf(m -> msg.getsMsgId().equals(m.getsMsgId()))) {
                messageAdapter.notifyDataSetChanged();
            }
        });
        // The chat opens on the newest page. When isComeInWithPosition is set, it pages back until
        // positionMsgFp is loaded and then scrolls to it.
        reloadMessages(true, getIntent().getBooleanExtra("isComeInWithPosition", false)
                ? getIntent().getStringExtra("positionMsgFp") : null);
        onInitFinished(true);
    }

    /** Prepends the page of messages older than start. */
    public void loadMessages(long start, long end, int mode) {
        List<MsgBean> page = ChatDataManager.getInstance().queryMessages(chatId, start, ImManager.PAGE_SIZE);
        // The page goes in at index 0 and only that range is notified, so rows already loaded
        // simply shift down.
        messages.addAll(0, page);
        messageAdapter.notifyItemRangeInserted(0, page.size());
        // Both bounds are recomputed from the whole list, not just the page: with times 100 to 500
        // loaded, start is 100 and end is 500. An empty list gives MAX_VALUE and 0.
        queryStartTime = messages.isEmpty() ? Long.MAX_VALUE : messages.get(0).getTime();
        queryEndTime = messages.isEmpty() ? 0 : messages.get(messages.size() - 1).getTime();
        // More history exists while the chat's stored count exceeds the loaded count; for example,
        // 45 stored and 40 loaded gives true.
        hasMoreHistory = ChatDataManager.getInstance().countMessages(chatId) > messages.size();
    }

    /** The newest page again, back to the anchor if given. */
    public void reloadMessages(boolean scrollToBottom, String anchorFp) {
        // Clearing and notifying before loading means the adapter never pairs old rows with new
        // positions.
        messages.clear();
        messageAdapter.notifyDataSetChanged();
        // Long.MAX_VALUE as the start asks for the newest page.
        loadMessages(Long.MAX_VALUE, 0, 1);
        // Each pass loads one more older page. It stops when the anchor appears or the history
        // runs out, so an anchor that is never found ends with all history loaded.
        while (anchorFp != null && hasMoreHistory && indexOf(anchorFp) < 0) {
            loadMessages(queryStartTime, queryEndTime, 3);
        }
        int anchor = anchorFp == null ? -1 : indexOf(anchorFp);
        if (anchor >= 0) {
            recyclerView.scrollToPosition(anchor);
        } else if (scrollToBottom && !messages.isEmpty()) {
            recyclerView.scrollToPosition(messages.size() - 1);
        }
    }

    /**
     * Linear search from index 0; returns -1 when no loaded message has this fp.
     */
    public int indexOf(String fp) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getFp().equals(fp)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Used alike for local sends, picked files and incoming messages; each is shown at the bottom
     * and scrolled into view.
     */
    public void appendMessage(MsgBean msg) {
        messages.add(msg);
        messageAdapter.notifyItemInserted(messages.size() - 1);
        recyclerView.scrollToPosition(messages.size() - 1);
    }

    public void sendText() {
        String text = inputView.getText().toString().trim();
        // Input that is empty or only whitespace sends nothing and leaves the field as typed.
        if (text.isEmpty()) {
            return;
        }
        // Before canMsgTime the send is refused with a toast, and the text stays in the field.
        if (System.currentTimeMillis() < canMsgTime) {
            ToastUtil.showToast(R.string.chat_can_msg_time_tip);
            return;
        }
        // A random UUID becomes the fp. The message is shown as soon as ImManager is given it,
        // without waiting for a reply.
        MsgBean msg = new MsgBean(chatId, UUID.randomUUID().toString(), 0, text, userUid, true, System.currentTimeMillis());
        ImManager.getInstance().sendMessage(msg);
        appendMessage(msg);
        inputView.setText("");
    }

    private void onPickerResult(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK) {
            return;
        }
        // A result without a pathList, such as the forward picker's RESULT_OK with no data, leaves
        // select mode. Otherwise each path is sent as a file and appended.
        ArrayList<String> paths = result.getData() == null ? null : result.getData().getStringArrayListExtra("pathList");
        if (paths == null) {
            exitSelectMode();
            return;
        }
        for (String path : paths) {
            appendMessage(ImManager.getInstance().sendFile(chatId, path));
        }
    }

    private void onMessageClick(int position, int msgType, int clickType, boolean selected, String content) {
        MsgBean msg = messages.get(position);
        // In select mode every tap toggles selection. Otherwise avatar, name and quote taps go to
        // their hooks, and any other tap opens the message unless interceptMsgClick returns true
        // for the click type given as text.
        if (isSelectMode) {
            messageAdapter.toggleSelect(msg);
            onMsgSelected(msg);
        } else if (clickType == BaseMessageHolder.CLICK_AVATAR) {
            onAvatarClick(msg);
        } else if (clickType == BaseMessageHolder.CLICK_NAME) {
            onNameClick(msg);
        } else if (clickType == BaseMessageHolder.CLICK_QUOTE) {
            onQuoteSenderClick(msg.getQuote());
        } else if (!interceptMsgClick(msg, String.valueOf(clickType))) {
            openMessage(msg, clickType, content);
        }
    }

    /** Opens the message as the merged-forward screen does. */
    public void openMessage(MsgBean msg, int clickType, String content) {
        int type = msg.getMessageType();
        // A link tap takes priority over the message type and opens the tapped content in
        // ChatLinkActivity.
        if (clickType == BaseMessageHolder.CLICK_LINK) {
            ChatLinkActivity.start(this, 1, content, msg.getFp());
        } else if (type == 1 || type == 2) {
            // Types 1 and 2 preview the thumbnail, or the file when there is none, together with
            // the full file; type 2 sets the third PreviewMedia argument.
            MediaPreviewer.open(this, new PreviewMedia(MsgFileUtils.toFileUrl(msg.getThumbPath() != null ? msg.getThumbPath() : msg.getFilePath()),
                    MsgFileUtils.toFileUrl(msg.getFilePath()), type == 2));
        } else if (type == 4) {
            // Type 4 toggles: a playing message stops, otherwise it plays. Because play stops any
            // earlier clip first, the earlier message gets onStop and loses its playing state. The
            // callbacks update the captured message and refresh its row by fp.
            if (msg.isPlay()) {
                VoicePlayer.getInstance().stop();
            } else {
                VoicePlayer.getInstance().play(new VoicePlayListener() {
                    @Override
                    public void onStart(String fp) {
                        msg.setPlay(true);
                        messageAdapter.notifyItemChanged(indexOf(fp));
                    }

                    @Override
                    public void onProgress(String fp, int progress) {
                        msg.setProgress(progress);
                        messageAdapter.notifyItemChanged(indexOf(fp));
                    }

                    @Override
                    public void onStop(String fp) {
                        msg.setPlay(false);
                        messageAdapter.notifyItemChanged(indexOf(fp));
                    }
                }, msg.getFp(), VoiceSourceResolver.resolve(msg).second, this, true);
            }
        } else if (type == 5) {
            // Type 5 opens FileDetailActivity and type 18 opens ForwardDetailActivity, each with
            // the chat and the message fp; other types do nothing.
            startActivity(new Intent(this, FileDetailActivity.class).putExtra("chatId", chatId)
                    .putExtra("msgFp", msg.getFp()).putExtra("isGroup", isGroup));
        } else if (type == 18) {
            ForwardDetailActivity.startForward(this, chatId, msg.getFp(), isGroup);
        }
    }

    private void onMessageLongClick(View view, int position, int clickType) {
        MsgBean msg = messages.get(position);
        // In select mode long presses do nothing, and avatar long presses go to their hook without
        // the menu.
        if (isSelectMode) {
            return;
        }
        if (clickType == BaseMessageHolder.CLICK_AVATAR) {
            onAvatarLongClick(msg);
            return;
        }
        onMsgLongClick(view, msg);
        // The menu items act by index. 0 forwards this message alone; 1 asks to delete it, with
        // canDeleteMsg deciding whether the delete is uploaded. Any other index enters select mode
        // with this message already selected.
        new AlertDialog.Builder(this).setItems(R.array.chat_message_menu, (dialog, which) -> {
            if (which == 0) {
                forwardMessages(new ArrayList<>(List.of(msg.getFp())), false);
            } else if (which == 1) {
                showDeleteDialog(canDeleteMsg(msg, isGroup), msg, null);
            } else {
                isSelectMode = true;
                messageAdapter.setSelectMode(true);
                messageAdapter.toggleSelect(msg);
                findViewById(R.id.chat_select_bar).setVisibility(View.VISIBLE);
            }
        }).show();
    }

    public ArrayList<String> selectedFps() {
        ArrayList<String> fps = new ArrayList<>();
        for (MsgBean msg : messageAdapter.getSelected()) {
            fps.add(msg.getFp());
        }
        return fps;
    }

    /**
     * This runs after every successful delete and after picker results without paths, whether or
     * not select mode was on. It only resets the flag, the adapter mode and the bar.
     */
    public void exitSelectMode() {
        isSelectMode = false;
        messageAdapter.setSelectMode(false);
        findViewById(R.id.chat_select_bar).setVisibility(View.GONE);
    }

    @Override
    public boolean onHandleOnBackPressed() {
        if (isSelectMode) {
            exitSelectMode();
            return true;
        }
        return false;
    }

    public void deleteSingleMessage(MsgBean msg, boolean upload) { deleteMessagesBatch(List.of(msg), upload); }

    public void deleteMessagesBatch(List<MsgBean> list, boolean upload) {
        // ImManager gets a mutable copy, even when deleteSingleMessage passes a List.of. On
        // success, each loaded message whose fp is reported is removed, the list refreshed and
        // select mode left. On failure only a toast appears and the list is unchanged.
        ImManager.getInstance().deleteMessages(new ArrayList<>(list), upload, (fps, ok) -> {
            if (ok) {
                messages.removeIf(m -> fps.contains(m.getFp()));
                messageAdapter.notifyDataSetChanged();
                exitSelectMode();
            } else {
                ToastUtil.showToast(R.string.chat_message_toast_delete_fail);
            }
        });
    }

    public void showHintDialog() {
        AppFlags.hintShown = true;
        new AlertDialog.Builder(this).setMessage(R.string.chat_file_helper_hint).setPositiveButton(android.R.string.ok, null).show();
    }

    public void checkWallet(String target, String amount, int type) {
        pendingWalletCheck = false;
        // The pending flag is cleared before TransferLauncher runs the check.
        TransferLauncher.getInstance().checkWallet(target, amount, type);
    }

    /**
     * Replaces the limit that sendText compares with the device clock.
     */
    public void updateCanMsgTime(long time, long serverTime) { canMsgTime = time; }

    /** "@name " at the cursor, replacing a typed "@". */
    public void insertAtUser(MessageAtPickerPopup.AtUser atUser) {
        // For "hi @" with the cursor at 4, the "@" at index 3 is replaced, giving "hi @Ann ".
        // Without a typed "@", the text is inserted at the cursor. Only the selection start is
        // used, so a selected range is kept.
        int at = inputView.getSelectionStart();
        boolean typed = at > 0 && inputView.getText().charAt(at - 1) == '@';
        inputView.getText().replace(typed ? at - 1 : at, at, "@" + atUser.getName() + " ");
    }

    public void openChatSettings() { onManageClick(); }

    public void showDeleteDialog(boolean uploadDel, MsgBean msg, List<MsgBean> list) {
        MessageDeleteConfirmPopup popup = new MessageDeleteConfirmPopup(this, false);
        new Popups.Builder(this).asCustom(popup).show();
        // The listener is set after show, and only confirm deletes. A non-null list deletes the
        // batch; otherwise msg is deleted alone.
        popup.setOnConfirmClickListener(local -> {
            if (list != null) {
                deleteMessagesBatch(list, uploadDel);
            } else {
                deleteSingleMessage(msg, uploadDel);
            }
        });
    }

    /**
     * Opens ContactsSelectActivity with action 275 through the shared launcher. That screen
     * returns RESULT_OK without data, so onPickerResult then leaves select mode.
     */
    public void forwardMessages(ArrayList<String> msgFps, boolean isMergeMsg) {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        intent.putExtra("action", 275);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFpList", msgFps);
        intent.putExtra("isGroupMsg", isGroup);
        intent.putExtra("isMergeMsg", isMergeMsg);
        fileSelectLauncher.launch(intent);
    }

    /** A pull: the earlier page, if any. */
    public void onLoadMore(boolean refresh) {
        if (hasMoreHistory) {
            // queryStartTime holds the oldest loaded time, so each call goes one page further
            // back.
            loadMessages(queryStartTime, queryEndTime, 3);
        }
    }

    // The screens' hooks, with plain defaults.

    public boolean isSearchEnabled() { return false; }
    public void onBottomMenuRefresh() { }
    /**
     * Returning true stops openMessage for that click.
     */
    public boolean interceptMsgClick(MsgBean msg, String tag) { return false; }
    public void onMsgLongClick(View view, MsgBean data) { }
    public void onMsgSelected(MsgBean data) { }
    public void onScrollStateChange(boolean toBottom) { }
    public void onManageClick() { }
    public void onAvatarClick(MsgBean msg) { }
    public void onAvatarLongClick(MsgBean msg) { }
    public void onNameClick(MsgBean msg) { }
    public void onQuoteSenderClick(MsgBean msg) { }
    public boolean onReplyMessage(MsgBean msg, String replyFromId) { return false; }
    public void onMessageMenuClick(View view, MsgBean msg) { }
    public int getChatMode() { return 0; }
    public int getChatType() { return 0; }
    /**
     * The default false hides the transfer menu in onEvent.
     */
    public boolean isSingleChat() { return false; }
    /**
     * The result becomes uploadDel for a delete started from the long-press menu.
     */
    public boolean canDeleteMsg(MsgBean msg, boolean isGroup) { return true; }
    public void startCall(boolean isVideoCall) { }
    public void onTransferClick(boolean isAfrica) { }
    public void onAtTriggered() { }
    /**
     * Called once from onEvent, after the first load.
     */
    public void onInitFinished(boolean isFinish) { }

    public void onStart(Call call) { }
}
