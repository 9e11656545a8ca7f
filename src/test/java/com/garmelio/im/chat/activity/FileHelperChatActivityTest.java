package com.garmelio.im.chat.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmelio.im.chat.R;
import com.garmelio.im.chat.ScreenTest;
import com.garmelio.imsdk.contact.db.ContactDaoManager;
import com.garmelio.imsdk.contact.model.ContactEntity;
import com.garmelio.imsdk.netty.model.MsgBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import unnamed.AppFlags;
import unnamed.ChatDataManager;
import unnamed.GsonHelper;
import unnamed.LiveBus;

@Config(qualifiers = "h2000dp")
public class FileHelperChatActivityTest extends ScreenTest {

    static void save(String chat, String fp, long time) {
        ChatDataManager.getInstance().saveMessage(new MsgBean(chat, fp, 0, fp, "me", true, time));
    }

    private FileHelperChatActivity open(int count) {
        for (int i = 0; i < count; i++) {
            save("fh", "f" + i, 1000 + i);
        }
        FileHelperChatActivity.start(host, "fh", "File helper", "");
        return launch(FileHelperChatActivity.class);
    }

    static View row(ChatActivity<?> a, int i) {
        RecyclerView rv = a.findViewById(R.id.chat_rv);
        ScreenTest.idleUntil(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private void select(FileHelperChatActivity a) {
        row(a, 0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        row(a, 1).performClick();
    }

    @Test
    public void fh1_showsTheChatWithoutHeaderButtonsOrCalls() {
        FileHelperChatActivity a = open(3);
        assertEquals("File helper", a.titleView.getText().toString());
        for (View v : new View[]{a.headerLeftView, a.headerRightView, a.moreView,
                a.mBinding.chatBottomBar.getVoiceCallMenuWidget(), a.mBinding.chatBottomBar.getVideoCallMenuWidget()}) {
            assertEquals(View.GONE, v.getVisibility());
        }
        assertEquals(3, a.messages.size());
        for (int i = 0; i < 30; i++) {
            save("fh2", "n" + i, 100 + i);
        }
        save("fh2", "old", 1);
        FileHelperChatActivity.startWithPosition(host, "fh2", "F", "", "old", 1);
        FileHelperChatActivity b = launch(FileHelperChatActivity.class);
        assertEquals("old", b.messages.get(0).getFp());
        assertNotNull(row(b, 0));
    }

    @Test
    public void fh2_pullLoadsTheEarlierPageWhileThereIsMore() throws Exception {
        FileHelperChatActivity a = open(25);
        assertEquals(20, a.messages.size());
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.chat_refresh));
        pull.onRefresh();
        assertEquals("f0", a.messages.get(0).getFp());
        assertFalse(a.hasMoreHistory);
        pull.onRefresh();
        assertEquals(25, a.messages.size());
    }

    @Test
    public void fh3_hintShowsOnce() {
        AppFlags.hintShown = false;
        open(0);
        LiveBus.getInstance().with("showFileHelper").setValue(1);
        assertTrue(AppFlags.hintShown && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.reset();
        LiveBus.getInstance().with("showFileHelper").setValue(2);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void fh4_clearingHistoryInSettingsReloadsAnEmptyList() {
        FileHelperChatActivity a = open(2);
        a.onManageClick();
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        SingleChatManageActivity m = Robolectric.buildActivity(SingleChatManageActivity.class, settings).setup().get();
        m.mBinding.tvClear.performClick();
        shadowOf(a).receiveResult(settings, shadowOf(m).getResultCode(), null);
        assertEquals(0, a.messages.size());
    }

    @Test
    public void fh5_avatarAndNameOpenTheContactAndItsResultIsShown() {
        FileHelperChatActivity a = open(1);
        row(a, 0).findViewById(R.id.iv_avatar).performClick();
        Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.garmelio.imsdk.contact.activity.ContactDetailActivity", detail.getComponent().getClassName());
        assertEquals("me", detail.getStringExtra("userId"));
        row(a, 0).findViewById(R.id.tv_name).performClick();
        assertEquals("me", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("userId"));
        shadowOf(a).receiveResult(detail, -1, new Intent().putExtra("nickOrRemark", "Mine"));
        assertEquals("Mine", a.titleView.getText().toString());
        assertEquals("Mine", ((TextView) row(a, 0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void fh6_deletesSelectedMessagesEverywhere() {
        FileHelperChatActivity a = open(3);
        select(a);
        a.findViewById(R.id.chat_select_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> a.messages.size() == 1);
        assertFalse(a.isSelectMode);
        assertNull(ChatDataManager.getInstance().findMessage("fh", "f0"));
        assertTrue(server.deletedMessages.containsAll(List.of("f0", "f1")));
    }

    @Test
    public void fh7_forwardsSelectedMessagesToAContact() {
        ContactDaoManager.getInstance().save("me", GsonHelper.getGson().fromJson("{userId:bob}", ContactEntity.class));
        FileHelperChatActivity a = open(2);
        for (boolean merge : new boolean[]{false, true}) {
            select(a);
            a.findViewById(merge ? R.id.chat_select_merge : R.id.chat_select_forward).performClick();
            Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(275, pick.getIntExtra("action", 0));
            assertEquals(List.of("f0", "f1"), pick.getStringArrayListExtra("msgFpList"));
            assertEquals(merge, pick.getBooleanExtra("isMergeMsg", !merge));
            assertTrue(pick.getBooleanExtra("isFileHelper", false));
            ContactsSelectActivity c = Robolectric.buildActivity(ContactsSelectActivity.class, pick).setup().get();
            c.mBinding.contactList.performItemClick(null, 0, 0);
            shadowOf(a).receiveResult(pick, shadowOf(c).getResultCode(), new Intent());
            assertFalse(a.isSelectMode);
        }
        waitFor(() -> server.messages.size() == 3);
        assertTrue(server.messages.stream().anyMatch(m -> m.getMessageType() == 18 && m.getChatId().equals("bob")));
    }
}
