package unnamed;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

/** The chat module's own side of the SDK: its context, its configuration and what it reads from the store. */
public final class ChatManager {
    private static final ChatManager INSTANCE = new ChatManager();
    private final Config config = new Config();

    public static ChatManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return Utils.getApp();
    }

    public Config getConfig() {
        return config;
    }

    public static final class Config {
        public int getMaxForwardLayers() {
            return AppSettings.getInstance().getMaxForwardLayers();
        }

        /** Where the server's file paths are served from; a path appended to it is the file's url. */
        public String getFileBaseUrl() {
            return AppSettings.getInstance().getBaseUrl() + "/";
        }
    }
}
