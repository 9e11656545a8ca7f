/*
 * Forwards resource-id or text messages to the library's short toast.
 */
package unnamed;

import com.blankj.utilcode.util.ToastUtils;

public final class ToastUtil {
    public static void showToast(int resId) { ToastUtils.showShort(resId); }
    public static void showToast(String text) { ToastUtils.showShort(text); }
}
