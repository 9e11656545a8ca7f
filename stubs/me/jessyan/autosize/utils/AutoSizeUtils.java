/* Replaces AndroidAutoSize's AutoSizeUtils (not served here): dp to pixels. */
package me.jessyan.autosize.utils;

import android.content.Context;

public final class AutoSizeUtils {
    public static int dp2px(Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }
}
