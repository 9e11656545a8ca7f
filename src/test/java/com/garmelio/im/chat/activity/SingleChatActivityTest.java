package com.garmelio.im.chat.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.im.chat.R;
import com.garmelio.im.chat.ScreenTest;
import com.garmelio.imsdk.contact.db.ContactDaoManager;
import com.garmelio.imsdk.contact.model.ContactEntity;
import com.garmelio.imsdk.netty.model.MsgBean;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import unnamed.AppSettings;
import unnamed.CallServiceProvider;
import unnamed.ChatDataManager;
import unnamed.FriendStatusManager;
import unnamed.GsonHelper;
import unnamed.TransferLauncher;

@Config(qualifiers = "h2000dp")
public class SingleChatActivityTest extends ScreenTest {

    @Before
    public void bob() {
        ContactDaoManager.getInstance().save("me", GsonHelper.getGson().fromJson("{userId:bob,nickName:Bob}", ContactEntity.class));
        server.users.put("bob", GsonHelper.getGson().fromJson("{avatar:'b.png',status:0,canMsgTime:5}", JsonObject.class));
        ChatDataManager.getInstance().saveMessage(new MsgBean("bob", "m1", 0, "hi", "me", true, 10));
        ChatDataManager.getInstance().saveMessage(new MsgBean("bob", "b1", 0, "yo", "bob", false, 11));
    }

    private SingleChatActivity open() {
        SingleChatActivity.startChat(host, "bob", "B", "");
        SingleChatActivity a = launch(SingleChatActivity.class);
        assertEquals("Bob", a.titleView.getText().toString());
        waitFor(() -> "b.png".equals(a.chatAvatar));
        return a;
    }

    private View row(SingleChatActivity a, int i) {
        RecyclerView rv = a.findViewById(R.id.chat_rv);
        waitFor(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private boolean toast(int res) {
        return ShadowToast.showedCustomToast(app.getString(res), android.R.id.message);
    }

    @Test
    public void sc1_showsTheContactThenTheServersDetail() {
        FriendStatusManager.getInstance().onFriendStatus(true, "bob", "");
        SingleChatActivity a = open();
        assertFalse(a.friendDisabled);
        assertEquals(5, AppSettings.getInstance().getCanMsgTime("bob"));
        assertEquals(View.VISIBLE, a.uploadFileView.getVisibility());
        assertEquals(View.VISIBLE, a.statusView.getVisibility());

        AppSettings.getInstance().prefs().edit().putString("uploadFileEnabled", "false").commit();
        server.users.get("bob").addProperty("status", 1);
        for (int i = 0; i < 30; i++) {
            ChatDataManager.getInstance().saveMessage(new MsgBean("bob", "n" + i, 0, "n", "bob", false, 100 + i));
        }
        SingleChatActivity.startChatAtPosition(host, "bob", "B", "", "m1", 10);
        SingleChatActivity b = launch(SingleChatActivity.class);
        waitFor(() -> b.friendDisabled);
        assertEquals(View.GONE, b.uploadFileView.getVisibility());
        assertEquals("m1", b.messages.get(0).getFp());
        assertNotNull(row(b, 0));
    }

    @Test
    public void sc2_statusEventsOfThisChatOnlyWhileEnabled() {
        SingleChatActivity a = open();
        FriendStatusManager.getInstance().onFriendStatus(true, "bob", "");
        waitFor(() -> a.statusView.getVisibility() == View.VISIBLE);
        FriendStatusManager.getInstance().onFriendStatus(false, "carl", "");
        a.friendDisabled = true;
        FriendStatusManager.getInstance().onFriendStatus(false, "bob", "");
        waitFor(() -> true);
        assertEquals(View.VISIBLE, a.statusView.getVisibility());
    }

    @Test
    public void sc3_callEntriesCallTheCallService() {
        SingleChatActivity a = open();
        a.findViewById(R.id.chat_menu_voice_call).performClick();
        a.findViewById(R.id.chat_menu_video_call).performClick();
        List<List<Object>> calls = CallServiceProvider.getInstance().getCallService().calls;
        assertEquals(List.of(1, false, "bob", "0"), calls.get(calls.size() - 2));
        assertEquals(List.of(1, true, "bob", "0"), calls.get(calls.size() - 1));
    }

    @Test
    public void sc4_moreOpensTheSettingsAndOkReloads() {
        SingleChatActivity a = open();
        a.moreView.performClick();
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SingleChatManageActivity.class.getName(), settings.getComponent().getClassName());
        assertFalse(settings.getBooleanExtra("disabled", true));
        ChatDataManager.getInstance().deleteChat("bob");
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(a.messages.isEmpty());
    }

    @Test
    public void sc5_avatarsOpenTheirContactAndOnlyThisUsersResultApplies() {
        SingleChatActivity a = open();
        row(a, 0).findViewById(R.id.iv_avatar).performClick();
        Intent mine = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("me", mine.getStringExtra("userId"));
        row(a, 1).findViewById(R.id.iv_avatar).performClick();
        assertEquals("bob", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("userId"));
        shadowOf(a).receiveResult(mine, Activity.RESULT_OK, new Intent().putExtra("userId", "carl").putExtra("nickOrRemark", "Carl"));
        assertEquals("Bob", a.titleView.getText().toString());
        shadowOf(a).receiveResult(mine, Activity.RESULT_OK, new Intent().putExtra("userId", "bob")
                .putExtra("nickOrRemark", "Bobby").putExtra("avatar", "c.png").putExtra("isDisabled", true));
        assertEquals("Bobby", a.titleView.getText().toString());
        assertTrue(a.friendDisabled && "c.png".equals(a.chatAvatar));
    }

    @Test
    public void sc6_applySendsTheApplicationOnce() {
        SingleChatActivity a = open();
        for (int res : new int[]{R.string.contact_apply_sent, R.string.common_operate_fail}) {
            row(a, 2).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> toast(res));
        }
        assertTrue(server.applications.contains("me/bob"));
    }

    @Test
    public void sc7_atOpensThePickerAndInsertsTheChoice() {
        SingleChatActivity a = open();
        EditText input = a.findViewById(R.id.chat_input);
        input.getText().append("hi ").append("@");
        ViewGroup list = ShadowDialog.getLatestDialog().findViewById(R.id.at_list);
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        assertEquals("hi @Bob ", input.getText().toString());
    }

    @Test
    public void sc8_transferReachesTheWalletUnlessDisabled() {
        SingleChatActivity a = open();
        List<List<Object>> launches = TransferLauncher.getInstance().launches;
        int before = launches.size();
        a.findViewById(R.id.chat_menu_transfer).performClick();
        assertEquals(List.of("bob", "Bob", "b.png", false), launches.get(before));
        a.friendDisabled = true;
        a.findViewById(R.id.chat_menu_transfer).performClick();
        assertTrue(toast(R.string.member_user_disabled));
        assertEquals(before + 1, launches.size());
    }
}
