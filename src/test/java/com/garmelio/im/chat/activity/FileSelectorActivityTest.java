package com.garmelio.im.chat.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.*;
import android.widget.TextView;

import com.blankj.utilcode.util.FileIOUtils;
import com.garmelio.im.chat.*;
import com.garmelio.imsdk.netty.model.MsgBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.util.List;

import unnamed.*;

public class FileSelectorActivityTest extends ScreenTest {
    /** The media store (only queried). */
    public static class Media extends SearchRecentSuggestionsProvider {
        static String video;
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data", "_display_name", "_size", "title"});
            c.addRow(new Object[]{video, "v", 9, "v"});
            return c;
        }
    }

    private FileSelectorActivity a;
    private Intent request;

    private String write(String name, int size) {
        var path = app.getFilesDir() + "/" + name;
        FileIOUtils.writeFileFromBytesByStream(path, new byte[size]);
        return path;
    }

    private void open() {
        Media.video = write("v.mp4", 9);
        Robolectric.setupContentProvider(Media.class, "media");
        ShadowMediaMetadataRetriever.addFrame(Media.video, 10000000L, Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8));
        host.startActivity(new Intent(host, FileSelectorActivity.class).putExtra("chatId", "c1"));
        a = launch(FileSelectorActivity.class);
        waitFor(() -> a.adapter.getData().size() == 2 && a.adapter.getData().get(0).getChildNode().size() == 1);
    }

    private String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void fs1() {
        var got = write("fp1_a.pdf", 3);
        var msg = new MsgBean("c1", "fp1", 5, "", "u1", false, 1);
        msg.setLocalFilePath(got);
        ChatDataManager.getInstance().saveMessage(msg);
        open();
        var videos = (ViewGroup) a.mBinding.rv.getChildAt(0);
        var inbox = (ViewGroup) a.mBinding.rv.getChildAt(1);
        assertEquals("Videos (1)", text(videos.getChildAt(0)));
        assertTrue(text(inbox.getChildAt(1)).startsWith("a.pdf\n"));
        a.sendButton.performClick();
        assertFalse(a.isFinishing());
        videos.getChildAt(1).performClick();
        inbox.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, a.sendButton.getVisibility());
        assertEquals("Send (2)", a.sendButton.getText().toString());
        a.sendButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(List.of(Media.video, got), shadowOf(a).getResultIntent().getStringArrayListExtra("pathList"));
    }

    private String pick(String uri) {
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
        return text(ShadowToast.getLatestToast().getView().findViewById(android.R.id.message));
    }

    @Test
    public void fs2() {
        AppSettings.getInstance().prefs().edit().putString("maxFileSizeMb", "1").commit();
        open();
        a.findViewById(R.id.bt_selector).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_file_manager).performClick();
        request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("File too large", pick("file://" + write("big", 1100000)));
        assertEquals("Not a file", pick("content://none/1"));
        pick("content://media/v/1");
        assertEquals(List.of(Media.video), shadowOf(a).getResultIntent().getStringArrayListExtra("pathList"));
    }
}
