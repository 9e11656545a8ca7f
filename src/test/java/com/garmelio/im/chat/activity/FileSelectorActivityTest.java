/*
 * Tests FileSelectorActivity, which collects files to send and returns their paths. A stub content
 * provider supplies one video, and a saved message with a local file supplies one received file.
 * fs1 checks the grouped list, the count on the send button, and that the result holds the paths
 * in click order. fs2 picks through the system file chooser and covers the size limit, a URI with
 * no provider, and a provider row whose _data path is returned.
 */
package com.garmelio.im.chat.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.net.Uri;
import android.view.*;
import com.blankj.utilcode.util.*;
import com.garmelio.im.chat.*;
import com.garmelio.imsdk.netty.model.*;
import java.util.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import unnamed.*;

public class FileSelectorActivityTest extends ScreenTest {
    /**
     * The field is static so the provider instance Robolectric creates can read the path open()
     * writes.
     */
    static String video;

    /**
     * This acts as a plain ContentProvider. Every query, whatever the URI, returns one row whose
     * _data is the video file.
     */
    static class Media extends SearchRecentSuggestionsProvider {
        public boolean onCreate() { return true; }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            var c = new MatrixCursor(new String[]{"_data", "_display_name", "_size", "title"});
            c.addRow(new Object[]{video, "v", 9, "v"});
            return c;
        }
    }

    FileSelectorActivity a;
    Intent r;

    String write(String s, int n) {
        var f = app.getFilesDir() + "/" + s;
        FileIOUtils.writeFileFromBytesByStream(f, new byte[n]);
        return f;
    }

    void open() {
        video = write("v.mp4", 9);
        Robolectric.setupContentProvider(Media.class, "media");
        // This supplies a bitmap at 10,000,000 µs, the frame VideoThumbnails reads for second 10.
        ShadowMediaMetadataRetriever.addFrame(video, 10000000L, Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8));
        host.startActivity(new Intent(host, FileSelectorActivity.class).putExtra("chatId", "c1"));
        a = launch(FileSelectorActivity.class);
        // The list is ready when it has two groups and the first holds one child.
        waitFor(() -> a.adapter.getData().size() == 2 && a.adapter.getData().get(0).getChildNode().size() == 1);
    }

    @Test
    public void fs1() {
        // The fp1_ prefix matches the message fp, and the row shows the name as "a.pdf".
        var f = write("fp1_a.pdf", 3);
        var m = new MsgBean("c1", "fp1", 5, "", "u1", false, 1);
        m.setLocalFilePath(f);
        ChatDataManager.getInstance().saveMessage(m);
        open();
        var v = (ViewGroup) a.mBinding.rv.getChildAt(0);
        var in = (ViewGroup) a.mBinding.rv.getChildAt(1);
        assertEquals("Videos (1)", textOf(v.getChildAt(0)));
        assertTrue(textOf(in.getChildAt(1)).startsWith("a.pdf\n"));
        click(a.sendButton);
        // Send does nothing while no file is selected.
        assertFalse(a.isFinishing());
        click(v.getChildAt(1));
        click(in.getChildAt(1));
        assertTrue(a.sendButton.isShown());
        assertEquals("Send (2)", textOf(a.sendButton));
        click(a.sendButton);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(List.of(video, f), shadowOf(a).getResultIntent().getStringArrayListExtra("pathList"));
    }

    String pick(String uri) {
        shadowOf(a).receiveResult(r, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
        return toastText();
    }

    @Test
    public void fs2() {
        AppSettings.getInstance().prefs().edit().putString("maxFileSizeMb", "1").commit();
        open();
        click(a.findViewById(R.id.bt_selector));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_file_manager));
        r = startedForResult(a);
        assertEquals(Intent.ACTION_GET_CONTENT, r.getAction());
        // 1,100,000 bytes exceeds the 1 MB limit set above, whether it is counted as 1,000,000 or
        // 1,048,576.
        assertEquals("File too large", pick("file://" + write("big", 1100000)));
        assertEquals("Not a file", pick("content://none/1"));
        // The provider's _data path is returned as the single picked path.
        pick("content://media/v/1");
        assertEquals(List.of(video), shadowOf(a).getResultIntent().getStringArrayListExtra("pathList"));
    }
}
