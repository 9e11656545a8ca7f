/*
 * Shows the system notices of one conversation in a RecyclerView and lets the user select and
 * delete them. The notices come from ImManager as history pages and live messages. initView
 * registers a history listener and a message listener under the target id, asks for the first page
 * and opens the conversation; onDestroy removes the listeners for that id again. A live message of
 * type 9 removes the notice with the same server message id, and any other message is appended at
 * the end. The right title text either enters select mode or asks to delete the selection. A
 * successful delete removes each returned fp from the list and then leaves select mode.
 */
package com.garmelio.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.garmelio.base.activity.BaseActivity;
import com.garmelio.base.view.custom.CustomPopup;
import com.garmelio.base.view.custom.RecycleViewDivider;
import com.garmelio.im.chat.R;
import com.garmelio.im.chat.adapter.SystemNoticeAdapter;
import com.garmelio.im.chat.databinding.ActivityGroupSendListBinding;
import com.garmelio.imsdk.netty.model.MsgBean;
import com.garmelio.imsdk.netty.model.SystemNoticeMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.GsonHelper;
import unnamed.ImManager;
import unnamed.OnHistoryListener;
import unnamed.OnMessageListener;
import unnamed.ToastUtil;
import unnamed.Popups;

/**
 * 系统通知列表
 */
public class SystemNoticeListActivity extends BaseActivity<ActivityGroupSendListBinding> {

    /**
     * The target id travels under the "id" extra, which initView reads back into targetId.
     */
    public static void start(Context context, String targetId) {
        Intent intent = new Intent(context, SystemNoticeListActivity.class);
        intent.putExtra("id", targetId);
        context.startActivity(intent);
    }

    /**
     * Backing list shared with the adapter: history results replace its contents, live notices go
     * at the end, and index 0 is the anchor for pulling older history.
     */
    public final List<MsgBean> notices = new CopyOnWriteArrayList<>();
    public SystemNoticeAdapter adapter;
    public String targetId;
    /**
     * Holds the last positive total reported by onHistoryLoaded and is passed back with every
     * loadHistory call.
     */
    public int serverTotal = 0;

    public OnMessageListener messageListener = new OnMessageListener() {
        @Override
        public void onMessage(MsgBean messageBean, String fp) {
            // 类型 9：移除已有的通知
            if (messageBean.getMessageType() == 9) {
                removeByMsgId(messageBean.getsMsgId());
            } else {
                notices.add(messageBean);
                mBinding.rv.invalidateItemDecorations();
                // The appended item sits at size - 1, so that is the position reported as
                // inserted.
                adapter.notifyItemInserted(notices.size() - 1);
                // The list auto-scrolls only outside select mode, so a selection in progress is
                // not scrolled away.
                if (!adapter.isSelectMode()) {
                    mBinding.rv.smoothScrollToPosition(notices.size() - 1);
                }
            }
        }
    };
    public OnHistoryListener historyListener = new OnHistoryListener() {
        @Override
        public void onLoadStart() {

        }

        @Override
        public void onLoadFinished(List<MsgBean> list, boolean hasMore) {
            // The pull-to-refresh spinner stops here whether or not more pages remain.
            mBinding.refreshLayout.setRefreshing(false);
        }

        @Override
        public void onHistoryLoaded(List<MsgBean> list, int total) {
            // A total of zero or less keeps the earlier value; for example, a page reporting 0
            // leaves a stored 25 untouched.
            if (total > 0) {
                serverTotal = total;
            }
            // This is captured before the clear, so it is true only when nothing was shown yet,
            // and only that first load jumps to the bottom.
            boolean isFirst = notices.isEmpty();
            notices.clear();
            adapter.notifyDataSetChanged();
            // The loaded page replaces the whole list rather than being merged with it.
            notices.addAll(0, list);
            adapter.notifyDataSetChanged();
            mBinding.refreshLayout.setRefreshing(false);
            // 列表为空时不再处理
            if (notices.isEmpty()) {
                return;
            }
            if (isFirst) {
                mBinding.rv.scrollToPosition(notices.size() - 1);
            }
            // 标记最后一条消息已读
            final MsgBean msgBean = adapter.getItem(notices.size() - 1);
            ImManager.getInstance().markMessageRead(msgBean, msgBean.getFromRealUid(), targetId, false, (s, success) -> {
            });

        }
    };

    @Override
    public void initView() {
        setTitle(getString(R.string.chat_system_notice_title));
        showRightTv(true);
        setRightTvText(getString(R.string.chat_message_menu_delete));
        setRightTvTextSize(14);

        // The adapter is built and attached before the listeners are registered, because both
        // callbacks touch the adapter.
        this.targetId = getIntent().getStringExtra("id");
        adapter = new SystemNoticeAdapter(R.layout.item_system_notice, notices);
        // 添加分隔线
        mBinding.rv.addItemDecoration(new RecycleViewDivider(getApplicationContext(), LinearLayoutManager.VERTICAL, R.drawable.divider_chat, true));
        mBinding.rv.setAdapter(adapter);

        // The history listener is registered before the load so that the response to this first
        // request reaches onHistoryLoaded; at this point size and serverTotal are both 0.
        ImManager.getInstance().addHistoryListener(targetId, historyListener);
        ImManager.getInstance().loadHistory(targetId, true, false, null, notices.size(), serverTotal);
        ImManager.getInstance().addMessageListener(targetId, messageListener);

        ImManager.getInstance().openConversation(targetId);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are removed by target id, which drops both listeners added in initView.
        ImManager.getInstance().removeListeners(targetId);
    }

    @Override
    public boolean onHandleOnBackPressed() {
        // While in select mode, Back only leaves select mode and reports the press as handled.
        if (adapter.isSelectMode()) {
            exitSelectMode();
            return true;
        } else {
            super.onBackPressed();
            return false;
        }
    }

    @Override
    public void onEvent() {
        click(mTvRightSubTitle, this::onRightTvClick);
        mBinding.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An empty list has no anchor, so null is passed; otherwise the item at index 0 is
                // the anchor, together with the current size and serverTotal.
                if (notices.isEmpty()) {
                    ImManager.getInstance().loadHistory(targetId, false, false, null, notices.size(), serverTotal);
                } else {
                    ImManager.getInstance().loadHistory(targetId, false, false, notices.get(0), notices.size(), serverTotal);
                }
            }
        });

        adapter.setOnSelectChangeListener(new SystemNoticeAdapter.OnSelectChangeListener() {
            @Override
            public void onSelectChange(int count) {
                // Once anything is selected the right text reads as "done", and tapping it then
                // leads to the delete confirmation; with nothing selected it goes back to
                // "delete".
                if (count > 0) {
                    showSelectDoneText(SystemNoticeListActivity.this, getString(R.string.chat_contacts_select_done));
                } else {
                    showDeleteText(SystemNoticeListActivity.this, getString(R.string.chat_message_menu_delete));
                }
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The same row tap toggles selection in select mode and opens the detail screen
                // otherwise.
                if (SystemNoticeListActivity.this.adapter.isSelectMode()) {
                    MsgBean noticeMsg = notices.get(position);
                    if (noticeMsg == null) {
                        return;
                    }
                    SystemNoticeListActivity.this.adapter.toggleSelect(noticeMsg);
                } else {
                    MsgBean noticeMsg = notices.get(position);
                    if (noticeMsg == null) {
                        return;
                    }
                    // The notice body is JSON parsed into a SystemNoticeMessage, whose title, text
                    // and images are handed to the detail screen.
                    SystemNoticeMessage systemNoticeMessage = GsonHelper.getGson().fromJson(noticeMsg.getContent(), SystemNoticeMessage.class);
                    SystemNoticeDetailActivity.start(
                            SystemNoticeListActivity.this,
                            systemNoticeMessage.getTitle(),
                            systemNoticeMessage.getNotice(),
                            systemNoticeMessage.getImages()
                    );
                }
            }
        });

    }

    private void onRightTvClick(View view) {
        // An empty list has nothing to select, so the tap does nothing.
        if (notices.isEmpty()) {
            return;
        }
        List<MsgBean> list = adapter.getSelectedList();
        // 没有选中的直接都开启选择状态
        if (list == null || list.isEmpty()) {
            adapter.enterSelectMode();
        } else { // 否则显示删除确认框
            showDeleteConfirm(list);
        }

    }

    public final void showDeleteConfirm(List<MsgBean> list) {
        CustomPopup customPopup = new CustomPopup(
                this,
                getResources().getString(R.string.system_notice_delete),
                getResources().getString(R.string.system_notice_delete_tip)
        );
        // Touching outside does not dismiss the popup.
        new Popups.Builder(this)
                .dismissOnTouchOutside(false)
                .asCustom(customPopup)
                .show();

        // The delete runs only on confirm, using the list captured when the right text was tapped.
        customPopup.setOnConfirmClickListener(() -> confirmDelete(list));
    }

    private void confirmDelete(List<MsgBean> list) {
        deleteMessages(list);
    }

    /**
     * This helper and showSelectDoneText do the same thing; they differ only in which label the
     * caller passes.
     */
    public static void showDeleteText(SystemNoticeListActivity activity, String text) {
        activity.setRightTvText(text);
    }

    public static void showSelectDoneText(SystemNoticeListActivity activity, String text) {
        activity.setRightTvText(text);
    }

    /**
     * 退出选择模式
     */
    public final void exitSelectMode() {
        if (adapter.isSelectMode()) {
            adapter.exitSelectMode();
        }

    }

    /**
     * The list is scanned from the end and only the first match found is removed; an empty id or
     * an empty list does nothing, and any removal refreshes the whole adapter.
     */
    public final void removeByMsgId(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        if (notices.isEmpty()) {
            return;
        }
        for (int i = notices.size() - 1; i >= 0; i--) {
            if (notices.get(i).getsMsgId().equals(msgId)) {
                notices.remove(i);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * This is the same removal keyed on fp, which is what the delete callback reports.
     */
    public final void removeByFp(String fp) {
        if (TextUtils.isEmpty(fp)) {
            return;
        }
        if (notices.isEmpty()) {
            return;
        }
        for (int i = notices.size() - 1; i >= 0; i--) {
            if (notices.get(i).getFp().equals(fp)) {
                notices.remove(i);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    public final void deleteMessages(List<MsgBean> list) {
        // The result of the delete arrives in onDeleteResult.
        ImManager.getInstance().deleteMessages(list, true, this::onDeleteResult);
    }

    private void onDeleteResult(List<String> fps, boolean success) {
        // Each fp is removed separately, so three fps mean up to three removals and three full
        // refreshes before select mode ends. On failure a toast is shown and the selection stays;
        // the dialog is hidden in both cases.
        if (success) {
            for (String fp : fps) {
                removeByFp(fp);
            }
            exitSelectMode(); // 退出选择模式
        } else {
            ToastUtil.showToast(R.string.chat_message_toast_delete_fail);
        }
        hideDialog();

    }
}
