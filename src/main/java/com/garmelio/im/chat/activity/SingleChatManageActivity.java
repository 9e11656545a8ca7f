/*
 * Shows a one-to-one chat's name and avatar, both read from the launching Intent's extras. Its
 * clear button deletes the chat named by the chatId extra through ChatDataManager, sets RESULT_OK
 * and closes. Callers build the Intent with createIntent or newIntent, and the extra keys written
 * there must match the keys read back in initView and onEvent.
 */
package com.garmelio.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.bumptech.glide.Glide;
import com.garmelio.base.activity.BaseActivity;
import com.garmelio.im.chat.databinding.ActivitySingleChatManageBinding;

import unnamed.ChatDataManager;

/** A one-to-one chat's settings: name, avatar, clear history. */
public class SingleChatManageActivity extends BaseActivity<ActivitySingleChatManageBinding> {

    /**
     * Builds on createIntent, so every extra it sets is also present, and adds the isFileHelper
     * flag under its own key.
     */
    public static Intent newIntent(Context context, String chatId, String name, String avatar, boolean disabled, boolean isFileHelper) {
        return createIntent(context, chatId, name, avatar, disabled).putExtra("isFileHelper", isFileHelper);
    }

    public static Intent createIntent(Context context, String chatId, String name, String avatar, boolean disabled) {
        return new Intent(context, SingleChatManageActivity.class).putExtra("chatId", chatId).putExtra("name", name)
                .putExtra("avatar", avatar).putExtra("disabled", disabled);
    }

    @Override
    public void initView() {
        mBinding.tvName.setText(getIntent().getStringExtra("name"));
        Glide.with(this).load(getIntent().getStringExtra("avatar")).into(mBinding.ivAvatar);
    }

    @Override
    public void onEvent() {
        // Setting RESULT_OK before finish lets a caller that started this screen for a result
        // learn that the chat's history was cleared.
        click(mBinding.tvClear, v -> {
            ChatDataManager.getInstance().deleteChat(getIntent().getStringExtra("chatId"));
            setResult(RESULT_OK);
            finish();
        });
    }
}
