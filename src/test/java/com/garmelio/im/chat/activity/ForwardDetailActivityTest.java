package com.garmelio.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.garmelio.base.audio.VoicePlayer;
import com.garmelio.im.chat.R;
import com.garmelio.im.chat.ScreenTest;
import com.garmelio.imsdk.netty.model.MergeForwardMessage;
import com.garmelio.imsdk.netty.model.MsgBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import unnamed.AppSettings;
import unnamed.ChatDataManager;
import unnamed.GsonHelper;

@Config(qualifiers = "h2000dp")
public class ForwardDetailActivityTest extends ScreenTest {

    private static MsgBean msg(String fp, int type, String content) {
        MsgBean m = new MsgBean("c", fp, type, content, "u", false, 1);
        m.setFilePath("files/" + fp);
        m.setFromName(fp);
        return m;
    }

    private static MsgBean merged(String fp, String title, MsgBean... inner) {
        return msg(fp, 18, GsonHelper.getGson().toJson(new MergeForwardMessage(title, List.of(inner))));
    }

    private ForwardDetailActivity open(MsgBean root) {
        ChatDataManager.getInstance().saveMessage(root);
        ForwardDetailActivity.startForward(host, "c", root.getFp(), false);
        return shown(launch(ForwardDetailActivity.class));
    }

    private ForwardDetailActivity shown(ForwardDetailActivity a) {
        waitFor(() -> a.isFinishing() || a.mBinding.rv.getChildCount() > 0);
        return a;
    }

    private static View row(ForwardDetailActivity a, int i) {
        return a.mBinding.rv.getChildAt(i);
    }

    private Intent next() {
        return shadowOf(host).getNextStartedActivity();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void fw1() {
        var a = open(merged("m", "Chat", msg("a", 0, "hi"), msg("b", 0, "yo"), msg("c", 0, "ok")));
        assertEquals("Chat", a.mTvCenterTitle.getText());
        assertEquals(3, a.mBinding.rv.getChildCount());

        ForwardDetailActivity.startForward(host, null, "m", false);
        assertTrue(launch(ForwardDetailActivity.class).isFinishing());
        assertTrue(open(msg("x", 0, "")).isFinishing());
        assertEquals(app.getString(R.string.chat_file_detail_error_no_such_msg), text(ShadowToast.getLatestToast().getView(), android.R.id.message));
    }

    @Test
    public void fw2() {
        AppSettings.getInstance().prefs().edit().putInt("maxForwardLayers", 1).commit();
        var a = open(merged("m", "T", msg("t", 0, "see https://x.org/a now"), msg("f", 5, null),
                merged("n", "Inner", msg("d", 0, "d"), merged("n2", "Deep", msg("e", 0, "e"))), msg("i", 1, null)));
        row(a, 3).performClick();
        var view = next();
        assertEquals(server.url() + "/files/i", view.getDataString());
        assertEquals("image/*", view.getType());
        row(a, 1).performClick();
        var file = next();
        assertEquals(FileDetailActivity.class.getName(), file.getComponent().getClassName());
        assertEquals("f", file.getStringExtra("msgFp"));
        Spanned link = (Spanned) ((TextView) row(a, 0).findViewById(R.id.tv_content)).getText();
        link.getSpans(0, 9, ClickableSpan.class)[0].onClick(null);
        assertEquals("https://x.org/a", next().getStringExtra("url"));

        assertEquals("Inner\nd: d\nn2: [Chat history]", text(row(a, 2), R.id.tv_content));
        row(a, 2).performClick();
        var inner = shown(launch(ForwardDetailActivity.class));
        assertEquals("n", inner.curMsgFp);
        assertEquals("Deep", text(row(inner, 1), R.id.tv_content));
        row(inner, 1).performClick();
        assertEquals(null, next());
    }

    @Test
    public void fw3() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/files/v"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ChatDataManager.getInstance().saveMessage(merged("m", "T", msg("v", 4, null)));
        ForwardDetailActivity.startForward(host, "c", "m", false);
        var c = Robolectric.buildActivity(ForwardDetailActivity.class, next()).setup();
        View row = row(shown(c.get()), 0);
        row.performClick();
        waitFor(() -> text(row, R.id.tv_content).matches("0\" [1-9]\\d*%"));
        row.performClick();
        waitFor(() -> text(row, R.id.tv_content).equals("0\""));
        row.performClick();
        waitFor(VoicePlayer.getInstance()::isPlaying);
        c.pause();
        assertTrue(!VoicePlayer.getInstance().isPlaying());
    }
}
