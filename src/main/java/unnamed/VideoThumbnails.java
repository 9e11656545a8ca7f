/*
 * Writes a JPEG thumbnail of a video into the cache folder and returns that file.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;

public final class VideoThumbnails {
    /** The video's frame at second, a 144 px square JPEG in the cache folder. */
    public static File createThumbnail(Context context, File video, int second) {
        // The name comes from the path's hash, so repeated calls for one path reuse the same file.
        File out = new File(context.getCacheDir(), "thumb_" + video.getPath().hashCode() + ".jpg");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try (FileOutputStream os = new FileOutputStream(out)) {
            retriever.setDataSource(video.getPath());
            // Seconds become microseconds in long arithmetic, so second 10 gives 10,000,000 µs
            // without int overflow.
            ThumbnailUtils.extractThumbnail(retriever.getFrameAtTime(second * 1000000L), 144, 144).compress(Bitmap.CompressFormat.JPEG, 80, os);
            retriever.release();
        } catch (Exception ignored) {
        }
        // The File is returned even when extraction throws, so its content may be empty.
        return out;
    }
}
