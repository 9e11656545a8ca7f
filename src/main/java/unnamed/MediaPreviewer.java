package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class MediaPreviewer {
    public static void open(Context ctx, PreviewMedia media) {
        ctx.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse(media.url), media.isCircle ? "video/*" : "image/*"));
    }
}
