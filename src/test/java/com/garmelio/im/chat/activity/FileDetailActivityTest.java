/*
 * Drives FileDetailActivity end to end against the local server. It covers how a file is shown,
 * the storage check, download with pause and resume, persisted download state, several downloads
 * at once, decryption and opening through a FileProvider, and forwarding. open() can seed both a
 * served file and its saved message. tap() presses the one button whose label moves through
 * Download, Downloading, Continue and Open.
 */
package com.garmelio.im.chat.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import androidx.core.content.FileProvider;
import com.garmelio.im.chat.*;
import com.garmelio.imsdk.contact.db.*;
import com.garmelio.imsdk.contact.model.*;
import com.garmelio.imsdk.netty.model.*;
import java.io.File;
import java.util.*;
import org.junit.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.*;
import unnamed.*;

public class FileDetailActivityTest extends ScreenTest {
    FileDetailActivity open(String fp, byte[] b) {
        if (b != null) {
            // With bytes, the server serves them at files/<fp>, and a message in chat c1 points
            // there with the matching size. Null bytes open whatever is already saved, or nothing.
            server.files.put("files/" + fp, b);
            ChatDataManager.getInstance().saveMessage(GsonHelper.getGson().fromJson("{chatId:c1,fp:" + fp
                    + ",fileName:" + fp + ",filePath:'files/" + fp + "',fileSize:" + b.length + "}", MsgBean.class));
        }
        host.startActivity(new android.content.Intent(host, FileDetailActivity.class).putExtra("chatId", "c1").putExtra("msgFp", fp));
        return launch(FileDetailActivity.class);
    }

    FileDetailActivity tap(FileDetailActivity a) {
        click(a.mBinding.btDownload);
        return a;
    }

    void shows(FileDetailActivity a, String s) {
        // matches() needs the whole label to fit the pattern.
        waitFor(() -> textOf(a.mBinding.tvDownloadProgress).matches(s));
    }

    String stored(String fp) {
        return ChatDataManager.getInstance().findMessage("c1", fp).getLocalFilePath();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fd1_show() {
        // The 200-character name should show middle-ellipsized. 2048 bytes displays as "2.00KB".
        var a = open("r".repeat(200) + ".pdf", new byte[2048]);
        var b = a.mBinding;
        shows(a, "Download");
        assertTrue(textOf(b.tvFileName).matches("r+…r+\\.pdf"));
        assertEquals("Size: 2.00KBPDF", b.tvFileSize.getText() + "" + b.tvFileExtension.getText());
        assertEquals(R.drawable.ic_file_pdf, shadowOf(b.ivThumbFile.getBackground()).getCreatedFromResId());
        // An unknown fp finishes the screen with a toast, and a null fp also finishes it.
        assertTrue(open("no", null).isFinishing());
        assertEquals("Message not found", toastText());
        assertTrue(open(null, null).isFinishing());
    }

    @Test
    public void fd2_download() {
        // Chunk delay keeps the download running long enough for a second tap to pause it.
        server.fileChunkDelayMs = 200;
        var a = open("b", new byte[2 << 20]);
        // The tiny storage makes the 2 MiB file (2<<20 = 2,097,152 bytes) fail the space check.
        ShadowStatFs.registerStats(app.getFilesDir(), 1, 1, 1);
        tap(a);
        assertEquals("Not enough storage", toastText());
        space();
        // The first tap starts the download and the second pauses it. Reopening still shows
        // Continue, so the paused state persists. The third tap finishes the download.
        shows(tap(a), "Downloading [1-9].*");
        shows(tap(a), "Continue");
        shows(open("b", null), "Continue");
        shows(tap(a), "Open");
        // The saved path is files/download/<chatId>/<fp>_<fileName>, and here fp and name are both
        // "b".
        assertTrue(stored("b").endsWith("/files/download/c1/b_b"));
        new File(stored("b")).delete();
        // Once the saved file is gone, the label goes back to Download.
        shows(open("b", null), "Download");
        // Two 512 KiB files (2<<18) and a 9-byte file download at once, and each must reach Open.
        // Reopening q while it runs shows Downloading.
        var v = tap(open("v", new byte[2 << 18]));
        var w = tap(open("w", new byte[2 << 18]));
        var q = tap(open("q", new byte[9]));
        shows(open("q", null), "Downloading.*");
        for (var p : List.of(v, w, q)) {
            shows(p, "Open");
        }
    }

    @Test
    public void fd3_decrypt() {
        // "secret", encrypted with the default key
        var a = tap(open("s", Base64.getDecoder().decode("R01FTkMxMDEyMzQ1Njc4OWFiY2RlZir4ABcSLx31fYnUnp7rkxQ=")));
        // Waiting for length 6 means the stored file holds the decrypted bytes.
        waitFor(() -> stored("s") != null && new File(stored("s")).length() == 6);
        // forget an earlier test's files dir
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        var v = shadowOf(tap(a)).getNextStartedActivity();
        // The decrypted copy lives under plain/ and is exposed through a content URI.
        assertEquals("content://com.garmelio.im.chat.fileprovider/download/c1/plain/s_s", v.getDataString());
        assertEquals(1, v.getFlags() & 1); // read grant
        // With activity checking on, an Intent with no handler throws, which the screen turns into
        // a toast.
        shadowOf(app).checkActivities(true);
        tap(a);
        assertEquals("No app can open it", toastText());
    }

    @Test
    public void fd4_forward() {
        // One saved contact gives the picker exactly one row to click.
        ContactDaoManager.getInstance().save("me", GsonHelper.getGson().fromJson("{userId:u9}", ContactEntity.class));
        var a = open("f", new byte[10]);
        click(a.findViewById(R.id.header_right_icon_iv));
        // -3 is the neutral button of the header menu dialog.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(-3));
        waitFor(() -> true);
        var i = shadowOf(a).peekNextStartedActivity();
        assertEquals("c1ffalse", i.getStringExtra("chatId") + i.getStringExtra("msgFp") + i.getBooleanExtra("isGroupMsg", true));
        var p = launch(ContactsSelectActivity.class);
        p.mBinding.contactList.performItemClick(null, 0, 0);
        waitFor(() -> server.messages.size() == 1);
        var m = server.messages.get(0);
        // The forwarded file goes to u9, and the picker ends with result code -1 (RESULT_OK).
        assertEquals("u9f-1", m.getChatId() + m.getFileName() + shadowOf(p).getResultCode());
    }
}
