/*
 * Drives the single chat screen under Robolectric against a contact "bob" that bob() seeds before
 * each test, checking title, avatar, friend state, the menu entries, results from child screens,
 * the apply dialog, the @ picker, transfers, quotes and withdrawals. bob() stores bob locally
 * under "me", gives him a server profile and saves two messages, and open() then starts the chat
 * and waits for the server avatar. The call and transfer recorders are shared lists that keep
 * growing across tests, so the tests check only the entries each one adds.
 */
package com.garmelio.im.chat.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;
import com.garmelio.im.chat.*;
import com.garmelio.imsdk.contact.db.*;
import com.garmelio.imsdk.contact.model.*;
import com.garmelio.imsdk.netty.model.*;
import com.google.gson.*;
import java.util.*;
import org.junit.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import unnamed.*;

@Config(qualifiers = "h2000dp")
public class SingleChatActivityTest extends ScreenTest {

    @Before
    public void bob() {
        // The local nickname "Bob" is what open() expects as the title, even though startChat
        // passes "B".
        ContactDaoManager.getInstance().save("me", GsonHelper.getGson().fromJson("{userId:bob,nickName:Bob}", ContactEntity.class));
        // canMsgTime 5 is later expected in AppSettings, and "b.png" is the avatar open() waits
        // for.
        server.users.put("bob", GsonHelper.getGson().fromJson("{avatar:'b.png',canMsgTime:5}", JsonObject.class));
        // sc5 shows that row 0 (m1) opens the detail of "me" and row 1 (b1) opens bob's.
        FileHelperChatActivityTest.save("bob", "m1", 10, true);
        FileHelperChatActivityTest.save("bob", "b1", 11, false);
    }

    private SingleChatActivity open() {
        SingleChatActivity.startChat(host, "bob", "B", "");
        SingleChatActivity a = launch(SingleChatActivity.class);
        assertEquals("Bob", textOf(a.titleView));
        // The avatar only comes from the server profile, so this wait also makes sure the detail
        // has loaded.
        waitFor(() -> "b.png".equals(a.chatAvatar));
        return a;
    }

    @Test
    public void sc1_contactThenServerDetail() {
        FriendStatusManager.getInstance().onFriendStatus(true, "bob", "");
        SingleChatActivity a = open();
        // The server's canMsgTime of 5 is expected to have been copied into AppSettings for bob.
        assertEquals(5, AppSettings.getInstance().getCanMsgTime("bob"));
        assertTrue(!a.friendDisabled && a.uploadFileView.isShown() && a.statusView.isShown());
        // Before the second launch, uploads are switched off in prefs and the server profile gets
        // status 1. That launch must then show friendDisabled and hide the upload entry.
        AppSettings.getInstance().prefs().edit().putString("uploadFileEnabled", "false").commit();
        server.users.get("bob").addProperty("status", 1);
        SingleChatActivity.startChatAtPosition(host, "bob", "B", "", "m1", 10);
        SingleChatActivity b = launch(SingleChatActivity.class);
        waitFor(() -> b.friendDisabled);
        assertFalse(b.uploadFileView.isShown());
    }

    @Test
    public void sc2_statusEventsOfThisChatWhileEnabled() {
        SingleChatActivity a = open();
        FriendStatusManager.getInstance().onFriendStatus(true, "bob", "");
        waitFor(() -> a.statusView.isShown());
        FriendStatusManager.getInstance().onFriendStatus(false, "carl", "");
        // With friendDisabled set, the offline event for bob below must leave statusView shown,
        // just as carl's event above did.
        a.friendDisabled = true;
        FriendStatusManager.getInstance().onFriendStatus(false, "bob", "");
        waitFor(() -> true);
        assertTrue(a.statusView.isShown());
    }

    @Test
    public void sc3_calls() {
        SingleChatActivity a = open();
        click(a.findViewById(R.id.chat_menu_voice_call));
        click(a.findViewById(R.id.chat_menu_video_call));
        List<List<Object>> calls = CallServiceProvider.getInstance().getCallService().calls;
        // Voice then video give (1, false, "bob", "0") and (1, true, "bob", "0"), read from the
        // tail of the shared list.
        assertEquals(List.of(List.of(1, false, "bob", "0"), List.of(1, true, "bob", "0")), calls.subList(calls.size() - 2, calls.size()));
    }

    @Test
    public void sc4_settingsOkReloads() {
        SingleChatActivity a = open();
        click(a.moreView);
        Intent settings = startedForResult(a);
        // Class name and flag are joined so that one assert checks both, for example
        // "...SingleChatManageActivityfalse".
        assertEquals(SingleChatManageActivity.class.getName() + false, settings.getComponent().getClassName() + settings.getBooleanExtra("disabled", true));
        ChatDataManager.getInstance().deleteChat("bob");
        // After the chat is deleted, RESULT_OK (-1) from settings must reload the screen to an
        // empty list.
        shadowOf(a).receiveResult(settings, -1, null);
        assertTrue(a.messages.isEmpty());
    }

    @Test
    public void sc5_contactDetailOfEachSide() {
        SingleChatActivity a = open();
        click(row(a, 0).findViewById(R.id.iv_avatar));
        Intent mine = startedForResult(a);
        click(row(a, 1).findViewById(R.id.iv_avatar));
        assertEquals("me bob", mine.getStringExtra("userId") + " " + startedForResult(a).getStringExtra("userId"));
        // A result for another user (carl) must leave the title alone. Only a result for bob
        // updates the title, the disabled flag and the avatar.
        shadowOf(a).receiveResult(mine, -1, new Intent().putExtra("userId", "carl").putExtra("nickOrRemark", "Carl"));
        assertEquals("Bob", textOf(a.titleView));
        shadowOf(a).receiveResult(mine, -1, new Intent().putExtra("userId", "bob")
                .putExtra("nickOrRemark", "Bobby").putExtra("avatar", "c.png").putExtra("isDisabled", true));
        assertEquals("Bobby", textOf(a.titleView));
        assertTrue(a.friendDisabled && "c.png".equals(a.chatAvatar));
    }

    @Test
    public void sc6_applyOnce() {
        SingleChatActivity a = open();
        for (int res : new int[]{R.string.contact_apply_sent, R.string.common_operate_fail}) {
            // The server's friend/apply answers with applications.add, so the second apply of
            // "me/bob" gets false and the screen is expected to toast common_operate_fail.
            click(row(a, 2));
            click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
            waitFor(() -> ShadowToast.showedCustomToast(app.getString(res), android.R.id.message));
        }
        assertTrue(server.applications.contains("me/bob"));
    }

    @Test
    public void sc7_atPicker() {
        EditText input = open().findViewById(R.id.chat_input);
        input.getText().append("hi ").append("@");
        ViewGroup list = ShadowDialog.getLatestDialog().findViewById(R.id.at_list);
        // The picker has two rows, and row 1 inserts "Bob " after the typed "@".
        assertEquals(2, list.getChildCount());
        click(list.getChildAt(1));
        assertEquals("hi @Bob ", input.getText().toString());
    }

    @Test
    public void sc8_transfer() {
        SingleChatActivity a = open();
        List<List<Object>> launches = TransferLauncher.getInstance().launches;
        int before = launches.size();
        click(a.findViewById(R.id.chat_menu_transfer));
        assertEquals(List.of("bob", "Bob", "b.png", false), launches.get(before));
        a.friendDisabled = true;
        // A disabled friend gets the member_user_disabled toast instead of a launch, so the size
        // stays at before + 1.
        click(a.findViewById(R.id.chat_menu_transfer));
        assertEquals(app.getString(R.string.member_user_disabled), toastText());
        assertEquals(before + 1, launches.size());
    }

    @Test
    public void sc9_quoteThenWithdraw() {
        SingleChatActivity a = open();
        // A received message with a quote becomes row 2, after m1 and b1, and its quote shows as
        // "fromName: content".
        ImManager.getInstance().onReceive(GsonHelper.getGson().fromJson("{chatId:bob,fp:q,sMsgId:s9,quote:{fromName:Bob,fromRealUid:bob,content:hey}}", MsgBean.class));
        TextView quote = row(a, 2).findViewById(R.id.tv_quote);
        assertEquals("Bob: hey", textOf(quote));
        click(quote);
        assertEquals("bob", startedForResult(a).getStringExtra("userId"));
        // messageType 9 with the same sMsgId s9 withdraws that message, which takes the list back
        // to two.
        ImManager.getInstance().onReceive(GsonHelper.getGson().fromJson("{chatId:bob,messageType:9,sMsgId:s9}", MsgBean.class));
        waitFor(() -> a.messages.size() == 2);
    }
}
