/*
 * Base class for Robolectric screen tests. Before each test it grants permissions, starts a local
 * ImServer, signs in as "me", builds a plain host Activity and registers ample storage, and after
 * each test it stops the server. Subclasses fire an Intent from host and then call launch(), which
 * turns the next started Intent into a set-up activity. waitFor polls while idling the main
 * looper, so asynchronous work can finish before assertions run.
 */
package com.garmelio.im.chat;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.view.*;
import android.widget.*;
import com.garmelio.stub.*;
import java.util.concurrent.*;
import java.util.concurrent.locks.*;
import java.util.function.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    protected Application app;
    protected ImServer server;
    protected Activity host;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(INTERNET, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        server = ImServer.start();
        SignInStub.signIn("me", "Me", "");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        space();
    }

    /** Room for downloads. */
    protected void space() {
        // Stats are registered for the files dir, the path SpaceUtil measures. Tests that need a
        // full disk register smaller stats and call this again to restore room.
        ShadowStatFs.registerStats(app.getFilesDir(), 9999, 9999, 9999);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected <A extends Activity> A launch(Class<A> cls) {
        // This consumes host's next queued started Intent, so a startActivity from host must come
        // first.
        return Robolectric.buildActivity(cls, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    protected void waitFor(BooleanSupplier done) {
        // The loop polls every 5 ms and idles the main looper for 20 ms each round. It fails with
        // "timed out" after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); LockSupport.parkNanos(5000000)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // The final idle also runs callbacks posted by the step that made done true. waitFor(() ->
        // true) therefore just idles once.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    protected static android.content.Intent startedForResult(Activity a) {
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    protected static void click(View v) {
        v.performClick();
    }

    protected static String textOf(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The chat screen's row i, once laid out. */
    protected View row(Activity a, int i) {
        androidx.recyclerview.widget.RecyclerView rv = a.findViewById(R.id.chat_rv);
        // View holders exist only after layout, so this waits instead of reading the holder at
        // once.
        waitFor(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Idles, then reads the latest toast (a ToastUtils custom view). */
    protected String toastText() {
        waitFor(() -> true);
        // The text is read from the toast's android.R.id.message child, because the shown toast
        // uses a custom view.
        return textOf(ShadowToast.getLatestToast().getView().findViewById(android.R.id.message));
    }
}
