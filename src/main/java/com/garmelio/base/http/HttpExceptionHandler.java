/*
 * Logs the failure with its stack trace under the "Http" tag and, when asked, toasts its message,
 * shown as "null" if there is none.
 */
package com.garmelio.base.http;

import android.util.Log;

import unnamed.ToastUtil;

public final class HttpExceptionHandler {
    public static void resolveException(Exception e, boolean showToast) {
        Log.w("Http", "request failed", e);
        if (showToast) {
            ToastUtil.showToast(String.valueOf(e.getMessage()));
        }
    }
}
