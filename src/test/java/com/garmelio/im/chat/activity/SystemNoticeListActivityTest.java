package com.garmelio.im.chat.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmelio.im.chat.R;
import com.garmelio.im.chat.ScreenTest;
import com.garmelio.imsdk.netty.model.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;

import unnamed.*;

public class SystemNoticeListActivityTest extends ScreenTest {
    SystemNoticeListActivity a;

    static MsgBean notice(int i, int type, int s) {
        MsgBean m = new MsgBean("sys", "f" + i, type, "{title:T" + i + ",notice:N" + i + ",images:[u]}", "x", false, i);
        m.setsMsgId("s" + s);
        return m;
    }

    void open(int count) {
        for (int i = 0; i < count; i++) {
            ChatDataManager.getInstance().saveMessage(notice(i, 1, i));
        }
        SystemNoticeListActivity.start(host, "sys");
        a = launch(SystemNoticeListActivity.class);
        waitFor(() -> a.notices.size() == Math.min(count, 20));
    }

    View row(int pos) {
        waitFor(() -> true);
        return a.mBinding.rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void sn1PageAtBottomPullLoadsOlder() throws Exception {
        open(25);
        assertEquals("f5", a.notices.get(0).getFp());
        assertFalse(a.mBinding.rv.canScrollVertically(1));
        assertEquals("T24", text(row(19).findViewById(R.id.tv_title)));
        waitFor(() -> "f24".equals(server.readMarks.get("me/sys")));
        // a pull ends in an undrawn animation here
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.mBinding.refreshLayout)).onRefresh();
        waitFor(() -> a.notices.size() == 25);
    }

    @Test
    public void sn2ReceiveAndRemove() {
        open(3);
        ImManager.getInstance().onReceive(notice(7, 1, 7));
        waitFor(() -> a.notices.size() == 4);
        assertEquals("T7", text(row(3).findViewById(R.id.tv_title)));
        ImManager.getInstance().onReceive(notice(8, 9, 1));
        waitFor(() -> a.notices.size() == 3);
        assertNull(ChatDataManager.getInstance().findMessage("sys", "f1"));
    }

    @Test
    public void sn3Detail() {
        open(2);
        row(1).performClick();
        SystemNoticeDetailActivity d = Robolectric.buildActivity(SystemNoticeDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("T1", text(d.mTvCenterTitle));
        assertEquals("N1", text(d.mBinding.tvNotice));
        assertEquals(3, d.mBinding.llImages.getChildCount());
    }

    void delete() {
        a.mTvRightSubTitle.performClick();
        row(0).performClick();
        assertEquals("Done", text(a.mTvRightSubTitle));
        a.mTvRightSubTitle.performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    @Test
    public void sn4SelectDeleteBack() {
        open(3);
        delete();
        waitFor(() -> a.notices.size() == 2);
        assertTrue(server.deletedMessages.contains("f0"));
        assertNull(ChatDataManager.getInstance().findMessage("sys", "f0"));
        assertEquals("Delete", text(a.mTvRightSubTitle));

        AppSettings.getInstance().setBaseUrl("http://127.0.0.1:1");
        delete();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Delete failed", text(ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)));
        a.mIvLeftBack.performClick();
        assertFalse(a.adapter.isSelectMode() || a.isFinishing());
        a.mIvLeftBack.performClick();
        assertTrue(a.isFinishing());
    }
}
