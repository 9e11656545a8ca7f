/*
 * Tests ForwardDetailActivity, which opens a merged-forward message and lists the messages inside
 * it. merged() stores the inner messages as JSON content of a type-18 message, and start() saves
 * that message and launches the screen from host. The tests cover the title and row count, exits
 * for a null chat or a message that is not merged, and each row kind: a link, an image, a nested
 * merge capped by maxForwardLayers, and a file that opens FileDetailActivity. They also cover
 * playing, stopping and pausing a voice row.
 */
package com.garmelio.im.chat.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.text.*;
import android.text.style.*;
import android.view.*;
import android.widget.*;
import com.garmelio.base.audio.*;
import com.garmelio.im.chat.*;
import com.garmelio.imsdk.netty.model.*;
import java.util.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.*;
import unnamed.*;

@Config(qualifiers = "h2000dp")
public class ForwardDetailActivityTest extends ScreenTest {
    ForwardDetailActivity a;

    MsgBean msg(String fp, int t, String text) {
        var m = new MsgBean("c", fp, t, text, "u", false, 1);
        // Each message's file is served at files/<fp>, and its sender name is its fp.
        m.setFilePath("files/" + fp);
        m.setFromName(fp);
        return m;
    }

    MsgBean merged(String fp, String t, MsgBean... in) {
        return msg(fp, 18, GsonHelper.getGson().toJson(new MergeForwardMessage(t, List.of(in))));
    }

    void start(MsgBean m) {
        ChatDataManager.getInstance().saveMessage(m);
        ForwardDetailActivity.startForward(host, "c", m.getFp(), false);
    }

    void open(MsgBean m) {
        start(m);
        shown(launch(ForwardDetailActivity.class));
    }

    void shown(ForwardDetailActivity f) {
        a = f;
        // The screen either finishes or lays out at least one row, so the wait accepts either.
        waitFor(() -> f.isFinishing() || f.mBinding.rv.getChildCount() > 0);
    }

    View row(int i) {
        return a.mBinding.rv.getChildAt(i);
    }

    Intent next() {
        return shadowOf(host).getNextStartedActivity();
    }

    String content(View v) {
        return textOf(v.findViewById(R.id.tv_content));
    }

    @Test
    public void fw1() {
        open(merged("m", "Chat", msg("a", 0, "hi"), msg("b", 0, "yo"), msg("c", 0, "ok")));
        assertEquals("Chat 3", a.mTvCenterTitle.getText() + " " + a.mBinding.rv.getChildCount());
        ForwardDetailActivity.startForward(host, null, "m", false);
        assertTrue(launch(ForwardDetailActivity.class).isFinishing());
        // A saved message that is not merged still finishes with "Message not found".
        open(msg("x", 0, ""));
        assertTrue(a.isFinishing());
        assertEquals("Message not found", toastText());
    }

    @Test
    public void fw2() {
        // maxForwardLayers is 1, so the doubly nested "Deep" merge shows as a row but does not
        // open further.
        AppSettings.getInstance().prefs().edit().putInt("maxForwardLayers", 1).commit();
        server.files.put("files/f", new byte[2048]);
        var f = msg("f", 5, null);
        f.setFileName("t.pdf");
        f.setFileSize(2048);
        open(merged("m", "T", msg("t", 0, "see https://x.org/a now"), new MsgBean("c", "b", 2, null, "u", false, 1),
                merged("n", "Inner", msg("d", 0, "d"), merged("n2", "Deep", msg("e", 0, "e")), f), msg("i", 1, null)));
        click(row(3));
        var i = next();
        assertEquals(server.url() + "/files/i image/*", i.getDataString() + " " + i.getType());
        click(row(1));
        assertNull(next());
        var link = (Spanned) row(0).<TextView>findViewById(R.id.tv_content).getText();
        // Spans in the first 9 characters include the link that starts at index 4. Its click opens
        // a page with the URL as an extra.
        link.getSpans(0, 9, ClickableSpan.class)[0].onClick(null);
        assertEquals("https://x.org/a", next().getStringExtra("url"));
        // The nested merge row previews the inner senders with summaries, showing [Chat history]
        // for n2 and [File] for f.
        assertEquals("Inner\nd: d\nn2: [Chat history]\nf: [File]", content(row(2)));
        click(row(2));
        shown(launch(ForwardDetailActivity.class));
        assertEquals("Deep", content(row(1)));
        click(row(1));
        assertNull(next());
        click(row(2));
        var d = launch(FileDetailActivity.class);
        assertEquals("t.pdf Size: 2.00KB", textOf(d.mBinding.tvFileName) + " " + textOf(d.mBinding.tvFileSize));
        click(d.mBinding.btDownload);
        waitFor(() -> textOf(d.mBinding.tvDownloadProgress).equals("Open"));
        // Downloading the forwarded file adds no message to chat c beyond the saved merge.
        assertEquals(1, ChatDataManager.getInstance().countMessages("c"));
    }

    @Test
    public void fw3() {
        // The voice URL is registered with a 5000 ms duration, so the shadow player can prepare
        // and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/files/v"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        start(merged("m", "T", msg("v", 4, null)));
        // The controller is kept so the test can pause the activity later.
        var c = Robolectric.buildActivity(ForwardDetailActivity.class, next()).setup();
        shown(c.get());
        var r = row(0);
        click(r);
        // The first click plays and shows a percent, the second stops, and the third plays again.
        // Pausing the activity then stops the player.
        waitFor(() -> content(r).matches("0\" [1-9]\\d*%"));
        click(r);
        waitFor(() -> content(r).equals("0\""));
        click(r);
        var p = VoicePlayer.getInstance();
        waitFor(p::isPlaying);
        c.pause();
        assertFalse(p.isPlaying());
    }
}
