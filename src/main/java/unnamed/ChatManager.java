package unnamed;

import android.content.Context;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.garmelio.imsdk.netty.model.MergeForwardMessage;
import com.garmelio.imsdk.netty.model.MsgBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The chat module's side of the SDK. */
public final class ChatManager {
    private static final ChatManager INSTANCE = new ChatManager();
    private final Config config = new Config();

    public static ChatManager getInstance() { return INSTANCE; }
    public Context getContext() { return Utils.getApp(); }
    public Config getConfig() { return config; }

    /** The saved files the other side sent, newest first, on the main thread. */
    public void loadReceivedFiles(String chatId, Consumer<ArrayList<ReceivedFile>> callback) {
        new Thread(() -> {
            ArrayList<ReceivedFile> files = new ArrayList<>();
            for (MsgBean msg : ChatDataManager.getInstance().queryMessages(chatId, Long.MAX_VALUE, Integer.MAX_VALUE)) {
                File file = new File(String.valueOf(msg.getLocalFilePath()));
                if (msg.getMessageType() == 5 && !msg.isMeSend() && file.isFile()) {
                    files.add(0, new ReceivedFile(file.getName(), file.getPath(), file.length(), msg.getTime()));
                }
            }
            ThreadUtils.runOnUiThread(() -> callback.accept(files));
        }).start();
    }

    /** The merged message of stored msgFp, or of curMsgFp nested in it; null when missing. */
    public MergeForwardMessage loadMergeForwardMessage(String chatId, String msgFp, String curMsgFp, int layers) {
        MsgBean msg = ChatDataManager.getInstance().findMessage(chatId, msgFp);
        msg = msg == null ? null : ChatDataManager.find(List.of(msg), curMsgFp);
        return msg == null ? null : GsonHelper.getGson().fromJson(msg.getContent(), MergeForwardMessage.class);
    }

    public static final class Config {
        public int getMaxForwardLayers() { return AppSettings.getInstance().getMaxForwardLayers(); }

        /** The url that file paths are appended to. */
        public String getFileBaseUrl() { return AppSettings.getInstance().getBaseUrl() + "/"; }
    }
}
