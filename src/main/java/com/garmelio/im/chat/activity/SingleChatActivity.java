/*
 * Runs a one-to-one chat screen on top of the shared ChatActivity base and adds what only a direct
 * conversation needs. On start it fills the title, name and disabled state from the local contact
 * store. A FriendDetailApi request then refines the avatar, the disabled flag and the
 * message-allowed time. friendDisabled is shared state: the local lookup, the network reply and
 * the contact-detail result set it, and the status listener, the settings launch and the transfer
 * action read it. A FriendStatusListener added in onEvent and removed in onDestroy updates the
 * status view, and two result launchers handle what the settings and contact-detail screens
 * return.
 */
package com.garmelio.im.chat.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.garmelio.base.http.HttpData;
import com.garmelio.base.http.HttpExceptionHandler;
import com.garmelio.base.http.api.SendApplyApi;
import com.garmelio.im.chat.R;
import com.garmelio.im.chat.databinding.ActivityChatBinding;
import com.garmelio.im.chat.pop.FriendApplyConfirmPopup;
import com.garmelio.im.chat.pop.MessageAtPickerPopup;
import com.garmelio.im.chat.viewholder.BaseMessageHolder;
import com.garmelio.imsdk.contact.api.FriendDetailApi;
import com.garmelio.imsdk.contact.db.ContactDaoManager;
import com.garmelio.imsdk.contact.model.ContactEntity;
import com.garmelio.imsdk.netty.model.MsgBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

import unnamed.TransferLauncher;
import unnamed.HttpRequests;
import unnamed.FriendStatusListener;
import unnamed.CallServiceProvider;
import unnamed.FriendStatusManager;
import unnamed.DefaultHttpListener;
import unnamed.MessageHelper;
import unnamed.IntentRouter;
import unnamed.AppSettings;
import unnamed.Popups;
import unnamed.HttpResultCallback;
import unnamed.LiveBus;
import unnamed.ToastUtil;
import unnamed.LoginUser;

/**
 * desc   : 单聊
 */
public class SingleChatActivity extends ChatActivity<ActivityChatBinding> {

    /**
     * False until a lookup or result says otherwise; while true, status events are ignored and
     * transfers are refused.
     */
    public boolean friendDisabled;

    /**
     * Events can carry any user id, so only those for chatId count, and none are applied while the
     * friend is disabled. The friend is read again from the local store under userUid before the
     * UI update.
     */
    public final FriendStatusListener friendStatusListener = new FriendStatusListener() {
        @Override
        public void onFriendStatusChanged(boolean inContact, String userId, String reason) {
            if (chatId.equals(userId) && !friendDisabled) {
                statusView.setVisibility(inContact ? View.VISIBLE : View.GONE);
                ContactEntity friend = ContactDaoManager.getInstance().getFriend(userUid, chatId);
                updateFriendOnUi(friend);
            }
        }
    };

    /**
     * Both launchers are registered as field initializers, so they exist before the activity
     * starts, which the Activity Result API requires.
     */
    public ActivityResultLauncher<Intent> manageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::onManageResult);

    public ActivityResultLauncher<Intent> contactDetailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Applies the returned profile only when its userId is this chat's user.
                    // Opening your own profile from onAvatarClick returns the current user's id,
                    // so that result is dropped. The name, avatar and disabled flag are copied to
                    // the fields, the adapter and the title, then the whole list is redrawn so
                    // every bubble picks them up.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            String userId = data.getStringExtra("userId");
                            if (!TextUtils.isEmpty(userId) && chatId.equals(userId)) {
                                String avatar = data.getStringExtra("avatar");
                                chatAvatar = avatar;
                                messageAdapter.setAvatar(avatar);
                                String nickOrRemark = data.getStringExtra("nickOrRemark");
                                chatName = nickOrRemark;
                                messageAdapter.setChatName(nickOrRemark);
                                titleView.setText(nickOrRemark);
                                boolean isDisabled = data.getBooleanExtra("isDisabled", false);
                                friendDisabled = isDisabled;
                                messageAdapter.setDisabled(isDisabled);
                                messageAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addListener call in onEvent, so the listener does not stay registered
        // after the screen is gone.
        FriendStatusManager.getInstance().removeListener(friendStatusListener);
    }

    private void onManageResult(ActivityResult result) {
        // A RESULT_OK from the settings screen reloads messages with true and null; any other
        // result leaves them as they are.
        if (result.getResultCode() == RESULT_OK) {
            reloadMessages(true, null);
        }
    }

    @Override
    public int getChatType() {
        return 0;
    }

    @Override
    public boolean isSingleChat() {
        return true;
    }

    @Override
    public void onAvatarLongClick(MsgBean msgBean) {
    }


    @Override
    public boolean onReplyMessage(MsgBean msgBean, String replyFromId) {
        return false;
    }

    @Override
    public void initView() {
        // Set before super.initView, so the shared setup already sees this as a non-group chat.
        isGroup = false;
        super.initView();
        titleView.setText(chatName);
        // Only the exact string "false" hides the upload entry; null or any other value shows it.
        // The same check runs again each time the "updateChatUpFile" channel fires.
        if ("false".equals(AppSettings.getInstance().getUploadFileEnabled())) {
            uploadFileView.setVisibility(View.GONE);
        } else {
            uploadFileView.setVisibility(View.VISIBLE);
        }
        statusView.setVisibility(FriendStatusManager.getInstance().isInContact(chatId) ? View.VISIBLE : View.GONE);
        LiveBus.getInstance().with("updateChatUpFile").observe(this, this::updateUploadVisibility);
    }

    @Override
    public void startCall(boolean isVideoCall) {
        // Only the video flag and the partner's id vary; the other two arguments are always 1 and
        // "0".
        CallServiceProvider.getInstance().getCallService().startCall(1, isVideoCall, chatId, "0");
    }

    @Override
    public void openChatSettings() {
        // Passes the current disabled state to the settings screen; its result comes back through
        // onManageResult.
        manageLauncher.launch(SingleChatManageActivity.createIntent(this, chatId, chatName, chatAvatar, friendDisabled));
    }

    @Override
    public void onAvatarClick(MsgBean msgBean) {
        // Your own messages open your profile and other messages open the real sender's; either
        // way the result returns through contactDetailLauncher.
        String userId = (msgBean.isMeSend() ? LoginUser.getUid() : msgBean.getFromRealUid());
        Intent intent = IntentRouter.create("com.garmelio.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId",userId);
        contactDetailLauncher.launch(intent);
    }

    @Override
    public void onInitFinished(boolean isFinish) {
        // A wallet check held back until now runs only when init reports finished, using the
        // stored target and amount.
        if (pendingWalletCheck && isFinish) {
            checkWallet(pendingWalletTarget, pendingWalletAmount, 3);
        }
    }

    @Override
    public void onEvent() {
        // Friend data loads before the status listener is added, so the first UI update comes from
        // the local store and the network reply.
        super.onEvent();
        messageAdapter.setOnApplyClickListener(new BaseMessageHolder.OnApplyClickListener() {
            @Override
            public void onApplyClick() {
                showApplyPopup();
            }
        });
        loadFriendInfo();
        FriendStatusManager.getInstance().addListener(friendStatusListener);
    }

    @Override
    public void onQuoteSenderClick(MsgBean msgBean) {
        // Only the second element of the sender pair is used, as the user id for the profile
        // screen.
        Pair<String, String> senderInfo = MessageHelper.getSenderInfo(msgBean, true);
        Intent intent = IntentRouter.create("com.garmelio.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId",senderInfo.second);
        contactDetailLauncher.launch(intent);
    }

    public final void showApplyPopup() {
        // Touching outside does not dismiss the confirmation, so the apply request is sent only
        // from the popup's confirm listener.
        new Popups.Builder(this)
                .dismissOnTouchOutside(false)
                .asCustom(new FriendApplyConfirmPopup(this).setOnConfirmListener(this::sendFriendApply))
                .show();
    }

    public final void sendFriendApply() {
        HttpRequests.request(this, new SendApplyApi()
                        .setUserUid(LoginUser.getUid())
                        .setFriendUserUid(chatId),
                new HttpResultCallback<HttpData<Boolean>>(new DefaultHttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<Boolean> result) {
                        // Success shows only when the data is a Boolean true; a null or false
                        // payload gets the generic failure text.
                        if (result.getData() != null && result.getData()) {
                            ToastUtil.showToast(R.string.contact_apply_sent);
                        } else {
                            ToastUtil.showToast(SingleChatActivity.this.getString(R.string.common_operate_fail));
                        }
                    }
                });
    }

    public final void loadFriendInfo() {
        // The local lookup runs first, so the title appears without waiting for the network; when
        // userInfo is null an empty owner id is passed. A missing friend keeps the name from the
        // intent and counts as not disabled.
        ContactEntity friend = ContactDaoManager.getInstance().getFriend(userInfo == null ? "" : userInfo.getUserUid(), chatId);
        if (friend != null) {
            chatName = friend.getNickNameOrUserName();
            messageAdapter.setChatName(chatName);
            titleView.setText(chatName);
        }
        friendDisabled = friend != null && friend.isStatusDisabled();
        messageAdapter.setDisabled(friendDisabled);
        updateFriendOnUi(friend);

        // This request uses userUid as the owner, while the local lookup reads it from userInfo.
        // Its reply overrides the avatar and disabled flag set above.
        HttpRequests.request(this, new FriendDetailApi()
                        .setFriendUserUid(chatId)
                        .setUserUid(userUid),
                new HttpResultCallback<HttpData<ContactEntity>>(new DefaultHttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<ContactEntity> result) {
                        if (result.getData() != null) {
                            chatAvatar = result.getData().getAvatar();
                            friendDisabled = result.getData().isStatusDisabled();
                            messageAdapter.setDisabled(friendDisabled);

                            long canMsgTime = result.getData().getCanMsgTime();
                            // A canMsgTime of 0 is ignored, and so is a value equal to the stored
                            // one. Example: stored 100, server 200 calls updateCanMsgTime(200, 0)
                            // and stores 200; a later load that returns 200 does nothing.
                            if (canMsgTime != 0 && AppSettings.getInstance().getCanMsgTime(chatId) != canMsgTime) {
                                updateCanMsgTime(canMsgTime, 0L);
                                AppSettings.getInstance().setCanMsgTime(chatId, canMsgTime);
                            }

                            updateFriendOnUi(result.getData());
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // Failures go to HttpExceptionHandler with false, and the values from the
                        // local lookup stay.
                        HttpExceptionHandler.resolveException(e, false);
                    }
                });
    }

    @SuppressLint("SetTextI18n")
    public final synchronized void updateFriendOnUi(ContactEntity friend) {
        runOnUiThread(this::hideFooterView);
    }

    @Override
    public void onMessageMenuClick(View view, MsgBean msgBean) {
    }

    @Override
    public void onStart(Call call) {

    }

    @Override
    public void onAtTriggered() {
        showAtPicker();
    }

    @Override
    public void onTransferClick(boolean isAfrica) {
        // Refused with a toast while the partner is disabled, before TransferLauncher is reached.
        if (friendDisabled) {
            ToastUtil.showToast(StringUtils.getString(R.string.member_user_disabled));
            return;
        }
        TransferLauncher.getInstance().launch(chatId, chatName, chatAvatar, isAfrica);
    }

    public final void showAtPicker() {
        // The picker always lists exactly two users, the current user first and then the partner.
        // The partner's role and head-wear fields come from the local contact store and fall back
        // to empty strings when no entry exists; the partner's name and avatar come from this
        // screen's fields.
        List<MessageAtPickerPopup.AtUser> list = new CopyOnWriteArrayList<>();
        list.add(new MessageAtPickerPopup.AtUser(LoginUser.getCurrent().getUserUid(), LoginUser.getCurrent().getAvatar(), LoginUser.getCurrent().getNickName(),
                LoginUser.getCurrent().getRoleName(), LoginUser.getCurrent().getRoleNameEn(),
                LoginUser.getCurrent().getHeadWearUrl()));
        ContactEntity friendInfo = ContactDaoManager.getInstance().getFriend(LoginUser.getCurrent().getUserUid(), chatId);
        String roleName = friendInfo == null ? "" : friendInfo.getRoleName();
        String roleNameEn = friendInfo == null ? "" : friendInfo.getRoleNameEn();
        String headWearUrl = friendInfo == null ? "" : friendInfo.getHeadWearUrl();
        list.add(new MessageAtPickerPopup.AtUser(chatId, chatAvatar, chatName, roleName, roleNameEn, headWearUrl));
        // The keyboard is hidden and the popup is told not to open it again; a chosen user is
        // passed to insertAtUser.
        KeyboardUtils.hideSoftInput(getWindow());
        new Popups.Builder(this)
                .setAutoOpenSoftInput(false)
                .asCustom(new MessageAtPickerPopup(this, list, "",
                        new MessageAtPickerPopup.OnAtUserSelectedListener() {
                            @Override
                            public void onSelected(MessageAtPickerPopup.AtUser atUser) {
                                insertAtUser(atUser);
                            }
                        }))
                .show();
    }

    private void hideFooterView() {
        footerView.setVisibility(View.GONE);
    }

    /**
     * The event payload is ignored; the setting is read again each time.
     */
    private void updateUploadVisibility(Object obj) {
        if ("false".equals(AppSettings.getInstance().getUploadFileEnabled())) {
            uploadFileView.setVisibility(View.GONE);
        } else {
            uploadFileView.setVisibility(View.VISIBLE);
        }
    }

    public static void startChat(Context context, String chatId, String chatName, String urlAvatar) {
        // An empty or null chatId returns without opening anything.
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        Intent intent = new Intent(context, SingleChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", urlAvatar);
        context.startActivity(intent);
    }

    public static void startChatAtPosition(Context context, String chatId, String chatName, String urlAvatar,
                                           String positionMsgFp, long positionMsgTime) {
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        Intent intent = new Intent(context, SingleChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", urlAvatar);
        // Besides the usual extras, it marks the launch as positioned and passes the target
        // message's fp and time.
        intent.putExtra("isComeInWithPosition",true);
        intent.putExtra("positionMsgFp", positionMsgFp);
        intent.putExtra("positionMsgTime", positionMsgTime);
        context.startActivity(intent);
    }
}
