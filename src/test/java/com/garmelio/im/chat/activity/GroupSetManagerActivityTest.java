package com.garmelio.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garmelio.im.chat.R;
import com.garmelio.im.chat.ScreenTest;
import com.garmelio.imsdk.netty.model.GroupMember;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class GroupSetManagerActivityTest extends ScreenTest {

    @Before
    public void group() {
        server.groups.put("g1", new ArrayList<>(List.of(new GroupMember("u1", "Ann", ""),
                new GroupMember("u2", "Bob", ""), new GroupMember("u3", "Cid", ""))));
        server.admins.put("g1", new LinkedHashSet<>(List.of("u1", "u2")));
    }

    private GroupSetManagerActivity open(int role) {
        GroupSetManagerActivity.startGroupSetManager(host, "g1", role);
        GroupSetManagerActivity activity = launch(GroupSetManagerActivity.class);
        waitFor(() -> activity.adminAdapter.getData().size() == 2);
        return activity;
    }

    private String rowName(GroupSetManagerActivity activity, int row) {
        return ((TextView) activity.mBinding.adminRv.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
    }

    private int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsTheServersAdmins() {
        GroupSetManagerActivity activity = open(2);
        assertEquals("Ann", rowName(activity, 0));
        assertEquals("Bob", rowName(activity, 1));
        assertEquals(View.VISIBLE, activity.mBinding.groupChangeMasterLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.mBinding.groupAdminList.getVisibility());
        assertEquals(R.drawable.selector_top_round_corner_12_white, background(activity.mBinding.groupChangeAdminLayout));

        assertEquals(View.GONE, open(1).mBinding.groupChangeMasterLayout.getVisibility());
    }

    @Test
    public void removeTakesTheAdminOffHereAndOnTheServer() {
        GroupSetManagerActivity activity = open(2);
        activity.mBinding.adminRv.getChildAt(0).findViewById(R.id.tv_remove).performClick();
        assertEquals(1, activity.adminAdapter.getData().size());
        waitFor(() -> !server.admins.get("g1").contains("u1"));

        activity.mBinding.adminRv.getChildAt(0).findViewById(R.id.tv_remove).performClick();
        waitFor(() -> server.admins.get("g1").isEmpty());
        assertEquals(View.GONE, activity.mBinding.groupAdminList.getVisibility());
        assertEquals(R.drawable.selector_round_corner_12_white, background(activity.mBinding.groupChangeAdminLayout));
    }

    @Test
    public void headerRowsOpenTheContactPickerAndAChoiceReloads() {
        GroupSetManagerActivity activity = open(2);
        activity.mBinding.groupChangeAdminLayout.performClick();
        ShadowActivity.IntentForResult choose = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.garmelio.imsdk.contact.activity.GroupContactActivity", choose.intent.getComponent().getClassName());
        assertEquals("g1", choose.intent.getStringExtra("mChatId"));
        assertEquals(2, choose.intent.getIntExtra("operateType", 0));
        assertEquals(104, choose.requestCode);

        // the picker made Cid an admin on the server
        server.admins.get("g1").add("u3");
        shadowOf(activity).receiveResult(choose.intent, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(choose.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> activity.adminAdapter.getData().size() == 3);
        assertEquals("Cid", rowName(activity, 2));

        activity.mBinding.groupChangeMasterLayout.performClick();
        Intent master = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garmelio.imsdk.contact.activity.GroupContactActivity", master.getComponent().getClassName());
        assertEquals(1, master.getIntExtra("operateType", 0));
    }
}
