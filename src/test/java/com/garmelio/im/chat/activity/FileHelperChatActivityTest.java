/*
 * Exercises FileHelperChatActivity, the file-helper chat. It checks which header and call widgets
 * are hidden, paging of 20 messages with pull to load more, opening at a given message, a hint
 * dialog shown once, clearing history through the settings result, contact detail with renaming,
 * deleting single and selected messages, and forwarding or merge-forwarding a selection. Messages
 * are seeded straight into ChatDataManager. Actions that reach the server are checked through the
 * fake server's recorded messages and deletions.
 */
package com.garmelio.im.chat.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;
import com.garmelio.im.chat.*;
import com.garmelio.imsdk.contact.db.*;
import com.garmelio.imsdk.contact.model.*;
import com.garmelio.imsdk.netty.model.*;
import java.util.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.*;
import unnamed.*;

/**
 * A tall screen lets every seeded row lay out, so row() can find it.
 */
@Config(qualifiers = "h2000dp")
public class FileHelperChatActivityTest extends ScreenTest {

    /**
     * Messages marked mine are sent by "me", and the others are sent by the chat id.
     */
    static void save(String chat, String fp, long time, boolean mine) {
        ChatDataManager.getInstance().saveMessage(new MsgBean(chat, fp, 0, fp, mine ? "me" : chat, mine, time));
    }

    private FileHelperChatActivity open(int count) {
        for (int i = 0; i < count; i++) {
            // Times of 1000+i make f0 the oldest message and f<count-1> the newest.
            save("fh", "f" + i, 1000 + i, true);
        }
        FileHelperChatActivity.start(host, "fh", "Helper", "");
        return launch(FileHelperChatActivity.class);
    }

    /**
     * A long press on row 0 and menu item 2 enter select mode. Clicking row 1 adds it, which in
     * fh7 selects f0 and f1.
     */
    private void select(FileHelperChatActivity a) {
        row(a, 0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        click(row(a, 1));
    }

    @Test
    public void fh1_showsTheChat() {
        FileHelperChatActivity a = open(3);
        assertEquals("Helper", textOf(a.titleView));
        for (View v : new View[]{a.headerLeftView, a.headerRightView, a.moreView, a.findViewById(R.id.chat_menu_transfer),
                a.mBinding.chatBottomBar.getVoiceCallMenuWidget(), a.mBinding.chatBottomBar.getVideoCallMenuWidget()}) {
            assertFalse(v.isShown());
        }
        assertEquals(3, a.messages.size());
        for (int i = 0; i < 30; i++) {
            save("fh2", "n" + i, 100 + i, true);
        }
        save("fh2", "old", 1, true);
        // "old" has the earliest time, 1, so it sits beyond the first page of 30 newer messages.
        // Opening at it must still load it as the first message and lay out its row.
        FileHelperChatActivity.startWithPosition(host, "fh2", "F", "", "old", 1);
        FileHelperChatActivity b = launch(FileHelperChatActivity.class);
        assertEquals("old", b.messages.get(0).getFp());
        assertNotNull(row(b, 0));
    }

    @Test
    public void fh2_pullLoadsEarlierPages() {
        FileHelperChatActivity a = open(25);
        // Of 25 saved messages, only the newest 20 load first. One pull adds the 5 older ones with
        // f0 first and clears hasMoreHistory. A second pull leaves the count at 25.
        assertEquals(20, a.messages.size());
        OnRefreshListener pull = ReflectionHelpers.getField(a.findViewById(R.id.chat_refresh), "mListener");
        pull.onRefresh();
        assertEquals("f0", a.messages.get(0).getFp());
        assertFalse(a.hasMoreHistory);
        pull.onRefresh();
        assertEquals(25, a.messages.size());
    }

    @Test
    public void fh3_hintShowsOnce() {
        // The flag is static, so it is reset in case another test left it set.
        AppFlags.hintShown = false;
        open(0);
        LiveBus.getInstance().with("showFileHelper").setValue(1);
        assertTrue(AppFlags.hintShown && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.reset();
        // After the reset, a second bus event must show no dialog, because the flag is already
        // set.
        LiveBus.getInstance().with("showFileHelper").setValue(2);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void fh4_clearedHistoryReloads() {
        FileHelperChatActivity a = open(2);
        click(a.titleView);
        Intent settings = startedForResult(a);
        SingleChatManageActivity m = Robolectric.buildActivity(SingleChatManageActivity.class, settings).setup().get();
        click(m.mBinding.tvClear);
        // Passing the settings screen's result back after Clear must empty the list.
        shadowOf(a).receiveResult(settings, shadowOf(m).getResultCode(), null);
        assertTrue(a.messages.isEmpty());
    }

    @Test
    public void fh5_contactDetail() {
        FileHelperChatActivity a = open(1);
        click(row(a, 0).findViewById(R.id.iv_avatar));
        Intent detail = startedForResult(a);
        assertEquals("com.garmelio.imsdk.contact.activity.ContactDetailActivity me",
                detail.getComponent().getClassName() + " " + detail.getStringExtra("userId"));
        click(row(a, 0).findViewById(R.id.tv_name));
        assertEquals("me", startedForResult(a).getStringExtra("userId"));
        // A detail result carrying nickOrRemark renames both the title and the row's name.
        shadowOf(a).receiveResult(detail, -1, new Intent().putExtra("nickOrRemark", "Mine"));
        assertEquals("Mine", textOf(a.titleView));
        assertEquals("Mine", textOf(row(a, 0).findViewById(R.id.tv_name)));
    }

    @Test
    public void fh6_deletesSelected() {
        FileHelperChatActivity a = open(4);
        // Passes 0 and 1 each delete row 0 through its menu, and pass 2 selects both remaining
        // rows and deletes them in bulk. left is 3, then 2, then 0.
        for (int i = 0; i < 3; i++) {
            if (i < 2) {
                row(a, 0).performLongClick();
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            } else {
                select(a);
                click(a.findViewById(R.id.chat_select_delete));
            }
            var confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            // The local checkbox is ticked only on the first pass. f0, deleted on that pass, is
            // the one missing from the server's deleted set.
            ReflectionHelpers.<CheckBox>getField(confirm, "local").setChecked(i == 0);
            click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
            int left = i < 2 ? 3 - i : 0;
            waitFor(() -> a.messages.size() == left);
        }
        assertFalse(a.isSelectMode);
        assertEquals(0, ChatDataManager.getInstance().countMessages("fh"));
        assertEquals(Set.of("f1", "f2", "f3"), server.deletedMessages);
    }

    @Test
    public void fh7_forwardsSelected() {
        ContactDaoManager.getInstance().save("me", GsonHelper.getGson().fromJson("{userId:bob}", ContactEntity.class));
        FileHelperChatActivity a = open(2);
        // A plain forward runs first, then a merge. Each pass selects f0 and f1 again, because
        // returning from the picker must leave select mode.
        for (boolean merge : new boolean[]{false, true}) {
            select(a);
            click(a.findViewById(merge ? R.id.chat_select_merge : R.id.chat_select_forward));
            Intent pick = startedForResult(a);
            // The expected string packs the action code, the selected fps, the merge flag and
            // isFileHelper into one comparison.
            assertEquals("275 [f0, f1] " + merge + " true", pick.getIntExtra("action", 0) + " " + pick.getStringArrayListExtra("msgFpList")
                    + " " + pick.getBooleanExtra("isMergeMsg", !merge) + " " + pick.getBooleanExtra("isFileHelper", false));
            ContactsSelectActivity c = Robolectric.buildActivity(ContactsSelectActivity.class, pick).setup().get();
            c.mBinding.contactList.performItemClick(null, 0, 0);
            shadowOf(a).receiveResult(pick, shadowOf(c).getResultCode(), new Intent());
            assertFalse(a.isSelectMode);
        }
        // Two plain forwards plus one merged message make three. Type 18 is the type merged() in
        // ForwardDetailActivityTest gives merged chats.
        waitFor(() -> server.messages.size() == 3);
        assertTrue(server.messages.stream().anyMatch(m -> m.getMessageType() == 18 && m.getChatId().equals("bob")));
    }
}
