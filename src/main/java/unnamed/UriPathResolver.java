/*
 * Resolves a Uri to a filesystem path string, returning the empty string whenever no path can be
 * produced.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;

public final class UriPathResolver {
    /** The uri's file, its _data or a copy in the cache folder; "" when none. */
    public static String getPath(Context context, Uri uri) {
        // File URIs skip the content resolver entirely.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return "";
            }
            // The provider's _data column is used directly when present. Otherwise the content is
            // copied into the cache folder under its display name.
            int dataColumn = cursor.getColumnIndex("_data");
            if (dataColumn >= 0) {
                return cursor.getString(dataColumn);
            }
            File copy = new File(context.getCacheDir(), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            return FileIOUtils.writeFileFromIS(copy, context.getContentResolver().openInputStream(uri)) ? copy.getPath() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
