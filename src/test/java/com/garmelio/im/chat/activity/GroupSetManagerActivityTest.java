/*
 * Tests GroupSetManagerActivity for group g1 against the fake server's member and admin tables.
 * setUp seeds three members with u1 and u2 as admins, and opens the screen with value 2, which
 * shows the owner-transfer row. The tests check that removing admins updates the list at once and
 * the server later, and how the layout background changes once no admins remain. They also check
 * the extras for the contact picker and that the list reloads after the OK result.
 */
package com.garmelio.im.chat.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import com.garmelio.im.chat.*;
import com.garmelio.imsdk.netty.model.*;
import java.util.*;
import org.junit.*;

public class GroupSetManagerActivityTest extends ScreenTest {
    GroupSetManagerActivity a;
    /**
     * The server holds this same set, so the test sees server-side removals and can add u3 as if
     * the picker had done it.
     */
    Set<String> admins = new LinkedHashSet<>(List.of("u1", "u2"));

    @Before
    public void group() {
        server.groups.put("g1", new ArrayList<>(List.of(new GroupMember("u1", "Ann", ""),
                new GroupMember("u2", "Bob", ""), new GroupMember("u3", "Cid", ""))));
        server.admins.put("g1", admins);
        a = open(2);
    }

    GroupSetManagerActivity open(int r) {
        GroupSetManagerActivity.startGroupSetManager(host, "g1", r);
        var g = launch(GroupSetManagerActivity.class);
        // The screen is usable once both seeded admins are in the adapter.
        waitFor(() -> g.adminAdapter.getData().size() == 2);
        return g;
    }

    View row(int i, int id) {
        return a.mBinding.adminRv.getChildAt(i).findViewById(id);
    }

    int background() {
        return shadowOf(a.mBinding.groupChangeAdminLayout.getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsAdmins() {
        assertEquals("AnnBob", textOf(row(0, R.id.tv_name)) + textOf(row(1, R.id.tv_name)));
        assertTrue(a.mBinding.groupChangeMasterLayout.isShown() && a.mBinding.groupAdminList.isShown());
        assertEquals(R.drawable.selector_top_round_corner_12_white, background());
        // Opening with 1 instead of 2 hides the transfer row.
        assertEquals(View.GONE, open(1).mBinding.groupChangeMasterLayout.getVisibility());
    }

    @Test
    public void removes() {
        click(row(0, R.id.tv_end));
        // The row leaves the adapter at once, while the server removal is awaited separately.
        assertEquals(1, a.adminAdapter.getData().size());
        waitFor(() -> !admins.contains("u1"));
        click(row(0, R.id.tv_end));
        waitFor(() -> admins.isEmpty());
        assertEquals(View.GONE, a.mBinding.groupAdminList.getVisibility());
        // With no admins left, the list hides and the add row switches from a top-rounded to a
        // fully rounded background.
        assertEquals(R.drawable.selector_round_corner_12_white, background());
    }

    @Test
    public void pickerReloads() {
        click(a.mBinding.groupChangeAdminLayout);
        var s = shadowOf(a);
        var c = s.getNextStartedActivityForResult();
        var i = c.intent;
        assertEquals("com.garmelio.imsdk.contact.activity.GroupContactActivity", i.getComponent().getClassName());
        assertEquals("g1 2 104", i.getStringExtra("mChatId") + " " + i.getIntExtra("operateType", 0) + " " + c.requestCode);
        // the picker made Cid an admin
        admins.add("u3");
        // A canceled result arrives before the OK result, and the wait then expects the list to
        // include Cid.
        s.receiveResult(i, Activity.RESULT_CANCELED, null);
        s.receiveResult(i, Activity.RESULT_OK, new Intent());
        waitFor(() -> a.adminAdapter.getData().size() == 3);
        assertEquals("Cid", textOf(row(2, R.id.tv_name)));
        click(a.mBinding.groupChangeMasterLayout);
        var m = s.getNextStartedActivity();
        assertEquals(i.getComponent(), m.getComponent());
        // The transfer row opens the same picker activity with operateType 1.
        assertEquals(1, m.getIntExtra("operateType", 0));
    }
}
