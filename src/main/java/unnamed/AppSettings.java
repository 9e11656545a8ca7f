package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/** The app's settings, in SharedPreferences. */
public final class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /** The IM server's address, such as http://127.0.0.1:8080. */
    public String getBaseUrl() {
        return prefs().getString("baseUrl", "");
    }

    public void setBaseUrl(String url) {
        prefs().edit().putString("baseUrl", url).apply();
    }
}
