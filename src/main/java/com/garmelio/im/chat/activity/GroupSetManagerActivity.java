/*
 * Shows and edits the administrator list of one group chat, using the chatId and groupRole extras
 * that startGroupSetManager puts on the launch intent. initView reads those extras and builds the
 * list adapter, and onEvent wires the clicks and starts the first load. loadAdminList fetches
 * admins from ImManager into adminList, which refreshAdminList pushes into the adapter.
 * updateAdminVisibility works the list's visibility and the header row's background out from the
 * adapter's data, so it runs after each change to that data. New admins are chosen in a contact
 * picker under request code 104, and a confirmed result starts a fresh load.
 */
package com.garmelio.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.garmelio.base.activity.BaseActivity;
import com.garmelio.im.chat.R;
import com.garmelio.im.chat.adapter.AdminAdapter;
import com.garmelio.im.chat.databinding.ActivityGroupSetManagerBinding;
import com.garmelio.imsdk.netty.model.GroupMember;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImManager;
import unnamed.GroupMemberListCallback;
import unnamed.IntentRouter;
import unnamed.OperateCallback;
import unnamed.ToastUtil;

public class GroupSetManagerActivity extends BaseActivity<ActivityGroupSetManagerBinding> {

    /**
     * Read from the "groupRole" extra and set to 0 when the extra is absent; it is only compared
     * against 2.
     */
    public int groupRole;

    public String chatId;

    public AdminAdapter adminAdapter;

    /**
     * Each successful server load replaces the whole list instead of merging into it.
     */
    public List<GroupMember> adminList = new ArrayList<>();

    public static void startGroupSetManager(Context context, String chatId, int groupRole) {
        Intent intent = new Intent(context, GroupSetManagerActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupRole", groupRole);
        context.startActivity(intent);
    }


    @Override
    public void initView() {
        setTitle(getString(R.string.group_manager_set_manager));
        chatId = getIntent().getStringExtra("chatId");
        groupRole = getIntent().getIntExtra("groupRole", 0);
        // the change-master entry is shown only for role 2
        if (groupRole == 2) {
            mBinding.groupChangeMasterLayout.setVisibility(View.VISIBLE);
        }else {
            mBinding.groupChangeMasterLayout.setVisibility(View.GONE);
        }
        mBinding.adminRv.setLayoutManager(new LinearLayoutManager(this));
        // The remove callback first recomputes visibility from the adapter's current data, then
        // sends the removal request; a failed request reloads the list.
        adminAdapter = new AdminAdapter(this, R.layout
                .item_admin, new AdminAdapter.OnRemoveAdminListener() {
            @Override
            public void onRemoveAdmin(String userId) {
                updateAdminVisibility();
                removeAdmin(userId);
            }
        });
        mBinding.adminRv.setAdapter(adminAdapter);
    }

    /**
     * Wraps the single id in a list, since setGroupAdmin takes a list, and passes false as its
     * flag.
     */
    public final void removeAdmin(String userId) {
        ArrayList<String> userIds = new ArrayList<>();
        userIds.add(userId);
        ImManager.getInstance().setGroupAdmin(chatId, userIds, false, new OperateCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(int errCode, String msg) {
                loadAdminList();
            }
        });
    }

    /**
     * Runs asynchronously; on success the callback replaces adminList and refreshes the UI, and a
     * failure shows the error and leaves the current rows as they are.
     */
    public final void loadAdminList() {
        ImManager.getInstance().getGroupAdmins(chatId, new GroupMemberListCallback() {
            @Override
            public void onSuccess(List<GroupMember> groupMembers) {
                adminList = groupMembers;
                refreshAdminList();
            }

            @Override
            public void onFail(int errCode, String msg) {
                ToastUtil.showToast(msg);
            }
        });
    }

    public final void refreshAdminList() {
        adminAdapter.setList(adminList);
        updateAdminVisibility();
    }

    /**
     * With at least one admin, the header row gets a background rounded only at the top so it
     * joins the list shown below it; with none, the list is hidden and the row gets a fully
     * rounded background.
     */
    public final void updateAdminVisibility() {
        if (adminAdapter.getData().size() > 0) {
            mBinding.groupAdminList.setVisibility(View.VISIBLE);
            mBinding.groupChangeAdminLayout.setBackgroundResource(R.drawable.selector_top_round_corner_12_white);
        }else {
            mBinding.groupAdminList.setVisibility(View.GONE);
            mBinding.groupChangeAdminLayout.setBackgroundResource(R.drawable.selector_round_corner_12_white);
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Opens the contact picker for this chat with operateType 2; request code 104 must match the
     * check in onActivityResult or the list will not reload after a choice.
     */
    private void openChooseAdmin(View view) {
        Intent intent = IntentRouter.create("com.garmelio.imsdk.contact.activity.GroupContactActivity");
        intent.putExtra("mChatId", chatId);
        intent.putExtra("operateType", 2);
        startActivityForResult(intent,104);
    }
    /**
     * Opens the same picker with operateType 1 but without asking for a result, so nothing on this
     * screen reloads when it returns.
     */
    private void openChangeMaster(View view) {
        Intent intent = IntentRouter.create("com.garmelio.imsdk.contact.activity.GroupContactActivity");
        intent.putExtra("mChatId", chatId);
        intent.putExtra("operateType", 1);
        startActivity(intent);
    }

    @Override
    public void onEvent() {
        click(mIvLeftBack, this::onBackClicked);
        click(mBinding.groupChangeMasterLayout, this::openChangeMaster);
        click(mBinding.groupChangeAdminLayout, this::openChooseAdmin);
        // The first load starts here and needs the adminAdapter made in initView, because
        // refreshAdminList uses it.
        loadAdminList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the 104 request reloads; cancelled or unrelated results are
        // ignored.
        if (resultCode == RESULT_OK && requestCode == 104) {
            loadAdminList();
        }
    }
}
