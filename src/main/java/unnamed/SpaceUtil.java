package unnamed;

import android.os.StatFs;

public final class SpaceUtil {
    /** Free space of the download folder's storage. */
    public static boolean hasEnoughSpace(long bytes) {
        return new StatFs(ChatManager.getInstance().getContext().getFilesDir().getPath()).getAvailableBytes() >= bytes;
    }
}
