/*
 * Runs the file-helper conversation as a one-to-one chat screen built on ChatActivity. initView
 * fixes the group and select-mode flags before the shared setup, hides the header actions and the
 * voice/video call menu entries, and puts the message adapter in file-helper mode. Several
 * ChatActivity hooks are left empty or return fixed values. The constructor registers two result
 * launchers: a chat-management result reloads messages, and a contact-detail result refreshes the
 * chat name and avatar. Static start methods build the launch intent.
 */
package com.garmelio.im.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.garmelio.im.chat.databinding.ActivityChatBinding;
import com.garmelio.im.chat.pop.MessageDeleteConfirmPopup;
import com.garmelio.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppFlags;
import unnamed.IntentRouter;
import unnamed.LiveBus;
import unnamed.LoginUser;
import unnamed.MessageHelper;
import unnamed.Popups;

/**
 * 文件助手
 */
public class FileHelperChatActivity extends ChatActivity<ActivityChatBinding> {

    public ActivityResultLauncher<Intent> chatManageLauncher;
    public ActivityResultLauncher<Intent> contactDetailLauncher;

    @Override
    public void initView() {
        // These are assigned before super.initView, so the shared setup already sees them when it
        // runs.
        isGroup = false;
        isSelectMode = false;
        super.initView();
        titleView.setText(chatName);

        headerRightView.setVisibility(View.GONE);
        headerLeftView.setVisibility(View.GONE);
        moreView.setVisibility(View.GONE);

        // The adapter is switched to file-helper mode after super.initView, so messageAdapter
        // exists by this point.
        messageAdapter.setFileHelperMode(true);

        //屏蔽文件助手语音电话按钮
        mBinding.chatBottomBar.getVideoCallMenuWidget().setVisibility(View.GONE);
        mBinding.chatBottomBar.getVoiceCallMenuWidget().setVisibility(View.GONE);

        // The observer is bound to this activity's lifecycle. The hint dialog opens only while
        // AppFlags.hintShown is false.
        LiveBus.getInstance().with("showFileHelper").observe(this,this::showFileHelperHint);
    }

    private void showFileHelperHint(Object o) {
        if(!AppFlags.hintShown){
            showHintDialog();
        }
    }

    @Override
    public boolean isSearchEnabled() {
        return true;
    }

    @Override
    public void onBottomMenuRefresh() {

    }

    @Override
    public boolean interceptMsgClick(MsgBean msg, String tag) {
        return false;
    }

    @Override
    public void onMsgLongClick(View view, MsgBean data) {

    }

    @Override
    public void onMsgSelected(MsgBean data) {

    }

    @Override
    public void onScrollStateChange(boolean toBottom) {

    }

    @Override
    public void onLoadMore(boolean refresh) {
        // Only refresh requests load messages, and only while more history remains. Other
        // load-more calls do nothing.
        if (hasMoreHistory) {
            if (refresh) {
                loadMessages(queryStartTime, queryEndTime, 3);
            }
        }
    }

    @Override
    public void onManageClick() {
        // The result comes back through chatManageLauncher to onManageResult.
        chatManageLauncher.launch(SingleChatManageActivity.newIntent(this,chatId,chatName, chatAvatar, false, true));
    }

    @Override
    public void onAvatarClick(MsgBean msg) {
        // Only your own messages open a contact detail page, and that page is for the logged-in
        // user's uid. Other avatars do nothing.
        if(msg.isMeSend()){
            String me = LoginUser.getUid();
            Intent intent = IntentRouter.create("com.garmelio.imsdk.contact.activity.ContactDetailActivity");
            intent.putExtra("userId",me);
            contactDetailLauncher.launch(intent);
        }
    }

    @Override
    public void onNameClick(MsgBean msg) {
        Pair<String, String> peerInfo = MessageHelper.getSenderInfo(msg, true);
        Intent contactIntent = IntentRouter.create("com.garmelio.imsdk.contact.activity.ContactDetailActivity");
        // The second value of the sender pair is passed as the user id.
        contactIntent.putExtra("userId",peerInfo.second);
        contactDetailLauncher.launch(contactIntent);
    }

    @Override
    public int getChatMode() {
        return 0;
    }

    private void deleteMessages(boolean isBatch, List<MsgBean> list, MsgBean msg, boolean local) {
        if (isBatch) {
            // The popup's local choice is passed negated, so local=true calls the delete helper
            // with false.
            deleteMessagesBatch(list, !local);
        } else {
            deleteSingleMessage(msg, !local);
        }
    }

    private void onManageResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // Messages are reloaded only when the management screen returns RESULT_OK.
            reloadMessages(true,null);
        }
    }

    @Override
    public boolean canDeleteMsg(MsgBean msg, boolean isGroup) {
        //消息只能自己发出的，主动删除。
        return isGroup && msg.isMeSend();
    }

    @Override
    public void showDeleteDialog(boolean uploadDel,MsgBean msg, List<MsgBean> list) {
        MessageDeleteConfirmPopup popup = new MessageDeleteConfirmPopup(this,true);
        new Popups.Builder(this)
                .dismissOnTouchOutside(false)
                .asCustom(popup)
                .show();
        // The confirm listener is set after show(). The popup's choice and the batch flag decide
        // which delete path runs.
        popup.setOnConfirmClickListener(local -> deleteMessages(uploadDel, list, msg, local));
    }

    @Override
    public void forwardMessages(ArrayList<String> msgFps, boolean isMergeMsg) {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        intent.putExtra("action", 275);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFpList", msgFps);
        intent.putExtra("isGroupMsg", isGroup);
        intent.putExtra("isMergeMsg", isMergeMsg);
        intent.putExtra("isFileHelper",true);
        // The selection screen is launched through fileSelectLauncher, so its result returns
        // there. The extras mark the forward as coming from the file helper.
        fileSelectLauncher.launch(intent);
    }

    /**
     * 定义了启动默认聊天页面的方法
     */
    public static void start(Context context, String chatId, String chatName, String chatAvatar) {
        // An empty chatId starts nothing.
        if (TextUtils.isEmpty(chatId)) return;
        Intent intent = new Intent(context, FileHelperChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        context.startActivity(intent);
    }

    /**
     * This matches start, plus the isComeInWithPosition, positionMsgFp and positionMsgTime extras.
     */
    public static void startWithPosition(Context context, String chatId, String chatName, String chatAvatar, String msgFp, long msgTime) {
        if (TextUtils.isEmpty(chatId)) return;
        Intent intent = new Intent(context, FileHelperChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        intent.putExtra("isComeInWithPosition", true);
        intent.putExtra("positionMsgFp", msgFp);
        intent.putExtra("positionMsgTime", msgTime);
        context.startActivity(intent);
    }

    public FileHelperChatActivity() {
        // Both launchers are registered in the constructor, which is before the activity is
        // started, as registerForActivityResult requires.
        chatManageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onManageResult);
        contactDetailLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if(result.getResultCode() == Activity.RESULT_OK){
                            Intent data = result.getData();
                            // With RESULT_OK and data, the avatar and nickOrRemark extras replace
                            // the name and avatar in the fields, the adapter and the title. A
                            // missing extra gives null. The whole list is then redrawn.
                            if(data != null){
                                String newChatAvatar = data.getStringExtra("avatar");
                                chatAvatar = newChatAvatar;
                                messageAdapter.setAvatar(newChatAvatar);
                                String newChatName = data.getStringExtra("nickOrRemark");
                                chatName = newChatName;
                                messageAdapter.setChatName(newChatName);
                                titleView.setText(newChatName);
                                messageAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }
}
