/*
 * Drives the system notice list of chat "sys" through paging, the read mark sent to the server,
 * live receiving and withdrawal, the detail screen, and delete mode when the server succeeds and
 * when it fails. notice(i, t, s) builds a message with fp "f"+i, type t, title Ti, notice Ni, one
 * image and sMsgId "s"+s, and open(n) saves n of them before launching. Type 9 carrying an
 * existing sMsgId acts as a withdrawal of that notice.
 */
package com.garmelio.im.chat.activity;

import static org.junit.Assert.*;

import android.view.*;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;
import com.garmelio.im.chat.*;
import com.garmelio.imsdk.netty.model.*;
import org.junit.*;
import org.robolectric.shadows.*;
import org.robolectric.util.*;
import unnamed.*;

public class SystemNoticeListActivityTest extends ScreenTest {
    SystemNoticeListActivity a;

    MsgBean notice(int i, int t, int s) {
        var m = new MsgBean("sys", "f" + i, t, "{title:T" + i + ",notice:N" + i + ",images:[u]}", "x", false, i);
        m.setsMsgId("s" + s);
        return m;
    }

    void open(int n) {
        for (int i = 0; i < n; i++) {
            ChatDataManager.getInstance().saveMessage(notice(i, 1, i));
        }
        SystemNoticeListActivity.start(host, "sys");
        a = launch(SystemNoticeListActivity.class);
        // The first load holds at most 20, so open(25) waits for 20 and open(3) waits for 3.
        waitFor(() -> a.notices.size() == Math.min(n, 20));
    }

    View row(int i) {
        waitFor(() -> true);
        return a.mBinding.rv.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void sn1Paging() {
        open(25);
        // With f0..f24 saved, the first page is the newest 20 in ascending order: index 0 is f5,
        // and row 19 is T24.
        assertEquals("f5", a.notices.get(0).getFp());
        assertFalse(a.mBinding.rv.canScrollVertically(1));
        assertEquals("T24", textOf(row(19).findViewById(R.id.tv_title)));
        // The read mark for "me/sys" is the last fp shown, f24.
        waitFor(() -> "f24".equals(server.readMarks.get("me/sys")));
        // a pull ends in an undrawn animation here
        ReflectionHelpers.<OnRefreshListener>getField(a.mBinding.refreshLayout, "mListener").onRefresh();
        // The refresh loads the five older notices, f0..f4, which gives 25.
        waitFor(() -> a.notices.size() == 25);
    }

    @Test
    public void sn2Receive() {
        open(3);
        ImManager.getInstance().onReceive(notice(7, 1, 7));
        waitFor(() -> a.notices.size() == 4);
        assertEquals("T7", textOf(row(3).findViewById(R.id.tv_title)));
        // Type 9 with sMsgId s1 removes f1, the notice saved with s1, from the list and the local
        // store, taking 4 down to 3.
        ImManager.getInstance().onReceive(notice(8, 9, 1));
        waitFor(() -> a.notices.size() == 3);
        assertNull(ChatDataManager.getInstance().findMessage("sys", "f1"));
        // After onDestroy, received notices no longer reach the list.
        a.onDestroy();
        ImManager.getInstance().onReceive(notice(9, 1, 9));
        assertEquals(3, a.notices.size());
    }

    @Test
    public void sn3Detail() {
        open(2);
        click(row(1));
        var d = launch(SystemNoticeDetailActivity.class);
        assertEquals("T1 N1 3", d.mTvCenterTitle.getText() + " " + d.mBinding.tvNotice.getText()
                + " " + d.mBinding.llImages.getChildCount());
    }

    void delete() {
        // The first tap enters select mode and the second, now labelled "Done", opens the confirm
        // dialog.
        click(a.mTvRightSubTitle);
        click(row(0));
        assertEquals("Done", textOf(a.mTvRightSubTitle));
        click(a.mTvRightSubTitle);
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
    }

    @Test
    public void sn4Delete() {
        open(3);
        delete();
        waitFor(() -> a.notices.size() == 2);
        // The server records the deleted fp, the local copy is gone and the label returns to
        // "Delete".
        assertTrue(server.deletedMessages.contains("f0"));
        assertNull(ChatDataManager.getInstance().findMessage("sys", "f0"));
        assertEquals("Delete", textOf(a.mTvRightSubTitle));
        // Port 1 on loopback refuses the connection, so the second delete fails and shows the
        // "Delete failed" toast.
        AppSettings.getInstance().setBaseUrl("http://127.0.0.1:1");
        delete();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Delete failed", toastText());
        // The first back only leaves select mode, and the second finishes the screen.
        click(a.mIvLeftBack);
        assertFalse(a.adapter.isSelectMode() || a.isFinishing());
        click(a.mIvLeftBack);
        assertTrue(a.isFinishing());
    }
}
