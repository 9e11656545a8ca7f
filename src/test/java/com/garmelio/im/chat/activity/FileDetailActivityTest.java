package com.garmelio.im.chat.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import androidx.core.content.FileProvider;

import com.garmelio.im.chat.R;
import com.garmelio.im.chat.ScreenTest;
import com.garmelio.imsdk.contact.db.ContactDaoManager;
import com.garmelio.imsdk.contact.model.ContactEntity;
import com.garmelio.imsdk.netty.model.MsgBean;

import org.junit.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.*;

import unnamed.*;

public class FileDetailActivityTest extends ScreenTest {

    @Before
    public void space() {
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        ShadowStatFs.registerStats(app.getFilesDir(), 9999, 9999, 9999);
    }

    private FileDetailActivity open(String fp, byte[] file) {
        if (file != null) {
            server.files.put("files/" + fp, file);
            ChatDataManager.getInstance().saveMessage(GsonHelper.getGson().fromJson("{chatId:c1,fp:" + fp
                    + ",fileName:" + fp + ",filePath:'files/" + fp + "',fileSize:" + file.length + "}", MsgBean.class));
        }
        host.startActivity(new android.content.Intent(host, FileDetailActivity.class).putExtra("chatId", "c1").putExtra("msgFp", fp));
        return launch(FileDetailActivity.class);
    }

    private FileDetailActivity tap(FileDetailActivity a) {
        a.mBinding.btDownload.performClick();
        return a;
    }

    private boolean toast(String text) {
        waitFor(() -> true);
        return ShadowToast.showedCustomToast(text, android.R.id.message);
    }

    private String text(FileDetailActivity a) {
        return a.mBinding.tvDownloadProgress.getText().toString();
    }

    private String stored(String fp) {
        return ChatDataManager.getInstance().findMessage("c1", fp).getLocalFilePath();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fd1_show() {
        var a = open("r".repeat(200) + ".pdf", new byte[2048]);
        waitFor(() -> text(a).equals("Download"));
        assertTrue(a.mBinding.tvFileName.getText().toString().matches("r+…r+\\.pdf"));
        assertEquals("Size: 2.00KBPDF", a.mBinding.tvFileSize.getText() + "" + a.mBinding.tvFileExtension.getText());
        assertEquals(R.drawable.ic_file_pdf, shadowOf(a.mBinding.ivThumbFile.getBackground()).getCreatedFromResId());
        assertTrue(open("no", null).isFinishing() && toast("Message not found"));
    }

    @Test
    public void fd2_download() {
        server.fileChunkDelayMs = 200;
        var a = open("b", new byte[2 << 20]);
        ShadowStatFs.registerStats(app.getFilesDir(), 1, 1, 1);
        assertTrue(tap(a) != null && toast("Not enough storage"));
        space();
        tap(a);
        waitFor(() -> text(a).matches("Downloading [1-9].*"));
        tap(a);
        waitFor(() -> text(a).equals("Continue"));
        waitFor(() -> text(open("b", null)).equals("Continue"));
        tap(a);
        waitFor(() -> text(a).equals("Open"));
        assertTrue(stored("b").endsWith("/files/download/c1/b_b"));
        new File(stored("b")).delete();
        waitFor(() -> text(open("b", null)).equals("Download"));
    }

    @Test
    public void fd3_decryptAndOpen() {
        // "secret", encrypted with the default key
        var a = tap(open("s", Base64.getDecoder().decode("R01FTkMxMDEyMzQ1Njc4OWFiY2RlZir4ABcSLx31fYnUnp7rkxQ=")));
        waitFor(() -> stored("s") != null && new File(stored("s")).length() == 6);
        // forget an earlier test's files dir
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        var v = shadowOf(tap(a)).getNextStartedActivity();
        assertEquals("content://com.garmelio.im.chat.fileprovider/download/c1/plain/s_s", v.getDataString());
        assertEquals(1, v.getFlags() & 1); // read grant
        shadowOf(app).checkActivities(true);
        assertTrue(tap(a) != null && toast("No app can open it"));
    }

    @Test
    public void fd4_forward() {
        ContactDaoManager.getInstance().save("me", GsonHelper.getGson().fromJson("{userId:u9}", ContactEntity.class));
        var a = open("f", new byte[10]);
        a.findViewById(R.id.header_right_icon_iv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(-3).performClick();
        waitFor(() -> true);
        var i = shadowOf(a).getNextStartedActivity();
        assertEquals("c1ffalse", i.getStringExtra("chatId") + i.getStringExtra("msgFp") + i.getBooleanExtra("isGroupMsg", true));
        host.startActivity(i);
        var p = launch(ContactsSelectActivity.class);
        p.mBinding.contactList.performItemClick(null, 0, 0);
        waitFor(() -> server.messages.size() == 1);
        var m = server.messages.get(0);
        assertEquals("u9f-1", m.getChatId() + m.getFileName() + shadowOf(p).getResultCode());
    }
}
