/*
 * Lists the current user's friends from ContactDaoManager. On a tap, it loads the chosen messages
 * from the source chat named by the chatId extra, rewrites them for the tapped friend and sends
 * them, then returns RESULT_OK with no data. isMergeMsg folds all of them into one message first.
 */
package com.garmelio.im.chat.activity;

import android.widget.ArrayAdapter;

import com.garmelio.base.activity.BaseActivity;
import com.garmelio.im.chat.R;
import com.garmelio.im.chat.databinding.ActivityContactsSelectBinding;
import com.garmelio.imsdk.contact.db.ContactDaoManager;
import com.garmelio.imsdk.contact.model.ContactEntity;
import com.garmelio.imsdk.netty.model.*;

import java.util.*;

import unnamed.*;

/** Forward picker: the tapped contact gets the msgFp or msgFpList messages. */
public class ContactsSelectActivity extends BaseActivity<ActivityContactsSelectBinding> {
    private List<ContactEntity> contacts;

    @Override
    public void initView() {
        setTitle(getString(R.string.contacts_select_title));
        contacts = ContactDaoManager.getInstance().getFriends(LoginUser.getUid());
        // ArrayAdapter shows each contact's toString(), and list positions match the contacts list
        // used in onEvent.
        mBinding.contactList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, contacts));
    }

    @Override
    public void onEvent() {
        mBinding.contactList.setOnItemClickListener((parent, view, position, id) -> forwardTo(contacts.get(position).userId));
    }

    private void forwardTo(String userId) {
        List<String> fps = getIntent().getStringArrayListExtra("msgFpList");
        List<MsgBean> msgs = new ArrayList<>();
        // msgFpList takes precedence; without it, the single msgFp forms a one-item list.
        for (String fp : fps != null ? fps : List.of(getIntent().getStringExtra("msgFp"))) {
            msgs.add(ChatDataManager.getInstance().findMessage(getIntent().getStringExtra("chatId"), fp));
        }
        if (getIntent().getBooleanExtra("isMergeMsg", false)) {
            MsgBean merged = new MsgBean();
            merged.setMessageType(18);
            // A merge becomes a single new type 18 message whose content is the JSON of the title
            // and the source messages; ChatActivity opens this type with ForwardDetailActivity.
            merged.setContent(GsonHelper.getGson().toJson(new MergeForwardMessage(getString(R.string.chat_merge_forward_title), msgs)));
            msgs = List.of(merged);
        }
        for (MsgBean msg : msgs) {
            // Each message gets the friend's id as chatId, a new random fp, a null server id and
            // the current time before ImManager sends it.
            msg.setChatId(userId);
            msg.setFp(UUID.randomUUID().toString());
            msg.setsMsgId(null);
            msg.setTime(System.currentTimeMillis());
            ImManager.getInstance().sendMessage(msg);
        }
        // With no pathList in the result, the caller's onPickerResult leaves select mode.
        setResult(RESULT_OK);
        finish();
    }
}
