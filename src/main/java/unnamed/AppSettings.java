package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/** The app's settings, in SharedPreferences. */
public final class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();

    public static AppSettings getInstance() { return INSTANCE; }

    public SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /** The IM server, such as http://127.0.0.1:8080. */
    public String getBaseUrl() { return prefs().getString("baseUrl", ""); }
    public void setBaseUrl(String url) { prefs().edit().putString("baseUrl", url).apply(); }

    /** In MB. */
    public String getMaxFileSizeMb() { return prefs().getString("maxFileSizeMb", "200"); }
    public String getUploadFileEnabled() { return prefs().getString("uploadFileEnabled", "true"); }
    public int getMaxForwardLayers() { return prefs().getInt("maxForwardLayers", 3); }

    /** When the chat may send again. */
    public long getCanMsgTime(String chatId) { return prefs().getLong("canMsgTime_" + chatId, 0L); }

    public void setCanMsgTime(String chatId, long time) {
        prefs().edit().putLong("canMsgTime_" + chatId, time).apply();
    }

    /** AES key of the app's encrypted files. */
    public String getFileKey() { return prefs().getString("fileKey", "gm-file-key-0001"); }
}
