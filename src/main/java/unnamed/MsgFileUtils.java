/*
 * Helps show file messages: their name and size, a full URL for a server path, and a name cut in
 * the middle to fit a text view.
 */
package unnamed;

import android.text.StaticLayout;
import android.util.Pair;
import android.widget.TextView;

import com.garmelio.imsdk.netty.model.MsgBean;

public final class MsgFileUtils {
    public static Pair<String, Long> getFileInfo(MsgBean msg) {
        return new Pair<>(msg.getFileName(), msg.getFileSize());
    }

    public static String toFileUrl(String path) {
        return path == null || path.startsWith("http") ? path : ChatManager.getInstance().getConfig().getFileBaseUrl() + path;
    }

    /** name + ext in maxLines of the laid-out view, the name's middle cut to "…". */
    public static void setSplitText(TextView view, String name, String ext, int maxLines) {
        int width = view.getWidth() - view.getTotalPaddingLeft() - view.getTotalPaddingRight();
        String text = name + ext;
        // Before layout the width is 0 or less and the full text is set; otherwise keep drops by
        // one until the text fits or no name is left.
        for (int keep = name.length() - 1; width > 0 && keep >= 0
                && StaticLayout.Builder.obtain(text, 0, text.length(), view.getPaint(), width).build().getLineCount() > maxLines; keep--) {
            // keep name characters survive, the larger half in front: abcdefgh with keep 7 gives
            // abcd…fgh, and keep 0 leaves only … and ext.
            text = name.substring(0, keep - keep / 2) + "…" + name.substring(name.length() - keep / 2) + ext;
        }
        view.setText(text);
    }
}
