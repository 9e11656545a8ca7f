/*
 * Asks for permission to read and write external storage and passes the granted permissions to the
 * callback.
 */
package unnamed;

import android.Manifest;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.PermissionUtils;

import java.util.List;

/** Storage permissions; the callback runs once granted. */
public final class PermissionHelper {
    public interface Callback {
        void onGranted(@NonNull List<String> permissions);
    }

    public static void request(Callback callback) {
        PermissionUtils.permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> granted) {
                        callback.onGranted(granted);
                    }

                    // Denied permissions, even those denied forever, reach no callback, so the
                    // caller hears nothing.
                    @Override
                    public void onDenied(@NonNull List<String> deniedForever, @NonNull List<String> denied) {
                    }
                })
                .request();
    }
}
