/*
 * Connects chat screens to the local store and the IM server. Incoming push messages are stored,
 * or for withdraw notices deleted, and then passed to the one message listener registered for
 * their chat. History pages come from the store. Server calls go through ask, which posts on an IO
 * thread and reports the data or the error text on the main thread, and local changes follow the
 * server's answer.
 */
package unnamed;

import android.util.Base64;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.garmelio.base.http.HttpData;
import com.garmelio.imsdk.netty.model.GroupMember;
import com.garmelio.imsdk.netty.model.MsgBean;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

/** The IM SDK: the local store and the IM server; answers come on the main thread. */
public final class ImManager {
    public static final int PAGE_SIZE = 20;
    /**
     * Null until init runs.
     */
    private static ImManager instance;

    /**
     * One listener of each kind per target id; adding another for the same id replaces the first.
     */
    private final Map<String, OnMessageListener> messageListeners = new ConcurrentHashMap<>();
    private final Map<String, OnHistoryListener> historyListeners = new ConcurrentHashMap<>();

    /** A fresh SDK state; the start calls it. */
    public static synchronized void init() { instance = new ImManager(); }
    public static synchronized ImManager getInstance() { return instance; }

    /** What the push connection calls for each message. */
    public void onReceive(MsgBean msg) {
        if (msg.getMessageType() == 9) {
            // withdraws the message with that server id
            ChatDataManager.getInstance().deleteBySMsgId(msg.getChatId(), msg.getsMsgId());
        } else {
            // Any other type is stored, replacing a copy with the same chat and fp.
            ChatDataManager.getInstance().saveMessage(msg);
        }
        // The listener is looked up on the main thread, so one removed in the meantime gets
        // nothing; withdraw notices reach it too.
        ThreadUtils.runOnUiThread(() -> {
            OnMessageListener listener = messageListeners.get(msg.getChatId());
            if (listener != null) {
                listener.onMessage(msg, msg.getFp());
            }
        });
    }

    public void addMessageListener(String targetId, OnMessageListener listener) {
        messageListeners.put(targetId, listener);
    }

    public void addHistoryListener(String targetId, OnHistoryListener listener) {
        historyListeners.put(targetId, listener);
    }

    public void removeListeners(String targetId) {
        messageListeners.remove(targetId);
        historyListeners.remove(targetId);
    }

    public void openConversation(String targetId) { }

    /** The newest page, newest last; with an anchor, the loaded messages and one page more. */
    public void loadHistory(String targetId, boolean first, boolean remote, MsgBean anchor, int loaded, int total) {
        OnHistoryListener listener = historyListeners.get(targetId);
        if (listener == null) {
            return;
        }
        // onLoadStart runs on the caller's thread, before the IO work starts.
        listener.onLoadStart();
        // With an anchor, the page grows to cover what is already shown: 40 loaded gives the
        // newest 60 messages.
        int limit = anchor == null ? PAGE_SIZE : loaded + PAGE_SIZE;
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<List<MsgBean>>() {
            private int count;

            @Override
            public List<MsgBean> doInBackground() {
                count = ChatDataManager.getInstance().countMessages(targetId);
                return ChatDataManager.getInstance().queryMessages(targetId, Long.MAX_VALUE, limit);
            }

            @Override
            public void onSuccess(List<MsgBean> list) {
                listener.onHistoryLoaded(list, count);
                // More remain when fewer rows came back than the chat holds: 20 of 50 gives true.
                listener.onLoadFinished(list, list.size() < count);
            }
        });
    }

    public void markMessageRead(MsgBean msg, String fromUid, String targetId, boolean group, BiConsumer<String, Boolean> callback) {
        // The mark is stored locally at once, whatever the server answers; Map.of throws on a null
        // value, and the callback gets the fp and whether the server returned code 0.
        ChatDataManager.getInstance().setReadMark(targetId, msg.getFp());
        ask("message/read", Map.of("userId", LoginUser.getUid(), "targetId", targetId, "fp", msg.getFp()), new TypeToken<HttpData<Boolean>>() { }, (data, error) -> callback.accept(msg.getFp(), error == null));
    }

    /** Deletes here and, with upload, on the server; the callback gets the fps and success. */
    public void deleteMessages(List<MsgBean> list, boolean upload, BiConsumer<List<String>, Boolean> callback) {
        List<String> fps = list.stream().map(MsgBean::getFp).collect(Collectors.toList());
        Runnable local = () -> {
            for (MsgBean msg : list) {
                ChatDataManager.getInstance().deleteMessage(msg.getChatId(), msg.getFp());
            }
        };
        // Without upload, the local delete runs on the caller's thread and the callback is posted
        // to the main thread with success true.
        if (!upload) {
            local.run();
            ThreadUtils.runOnUiThread(() -> callback.accept(fps, true));
            return;
        }
        // With upload, the local rows are deleted only after the server reports code 0, on the
        // main thread; on failure they stay.
        ask("message/delete", Map.of("userId", LoginUser.getUid(), "fps", fps), new TypeToken<HttpData<Boolean>>() { }, (data, error) -> {
            if (error == null) {
                local.run();
            }
            callback.accept(fps, error == null);
        });
    }

    /** Stores msg as the signed-in user's and posts it. */
    public void sendMessage(MsgBean msg) {
        // The message is marked as the signed-in user's and stored before the post, so it shows at
        // once; the server's answer is ignored.
        msg.setMeSend(true);
        msg.setFromRealUid(LoginUser.getUid());
        ChatDataManager.getInstance().saveMessage(msg);
        ask("message/send", msg, new TypeToken<HttpData<Boolean>>() { }, (data, error) -> { });
    }

    /** A file message, stored and returned at once; sent once the file is uploaded. */
    public MsgBean sendFile(String chatId, String path) {
        File file = new File(path);
        // Type 5 with a random UUID as fp; ChatManager's list of received files also filters on
        // type 5.
        MsgBean msg = new MsgBean(chatId, UUID.randomUUID().toString(), 5, "", LoginUser.getUid(), true, System.currentTimeMillis());
        msg.setFileName(file.getName());
        msg.setFileSize(file.length());
        msg.setLocalFilePath(path);
        ChatDataManager.getInstance().saveMessage(msg);
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<HttpData<String>>() {
            @Override
            public HttpData<String> doInBackground() throws Throwable {
                // The whole file is read into memory and sent as one Base64 string without line
                // breaks.
                String data = Base64.encodeToString(FileIOUtils.readFile2BytesByStream(file), Base64.NO_WRAP);
                return HttpRequests.post("file/upload", Map.of("name", file.getName(), "data", data), new TypeToken<HttpData<String>>() { }.getType());
            }

            @Override
            public void onSuccess(HttpData<String> data) {
                // The server's data becomes the file path, and sendMessage stores the message
                // again under the same fp and posts it; with no onFail given, a failed upload
                // leaves the stored message unsent.
                msg.setFilePath(data.getData());
                sendMessage(msg);
            }
        });
        return msg;
    }

    public void getGroupAdmins(String groupId, GroupMemberListCallback callback) {
        ask("group/admins", Map.of("groupId", groupId), new TypeToken<HttpData<List<GroupMember>>>() { }, (data, error) -> {
            if (error == null) {
                // A null member list is reported as an empty one; failures always carry code -1
                // with the error text.
                callback.onSuccess(data.getData() == null ? new ArrayList<>() : data.getData());
            } else {
                callback.onFail(-1, error);
            }
        });
    }

    public void setGroupAdmin(String groupId, List<String> userIds, boolean admin, OperateCallback callback) {
        ask("group/setAdmin", Map.of("groupId", groupId, "userIds", userIds, "admin", admin), new TypeToken<HttpData<Boolean>>() { }, (data, error) -> {
            if (error == null) {
                callback.onSuccess();
            } else {
                callback.onFail(-1, error);
            }
        });
    }

    /** The answer, or the error text, on the main thread. */
    private <T> void ask(String path, Object body, TypeToken<HttpData<T>> type, BiConsumer<HttpData<T>, String> answer) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<HttpData<T>>() {
            @Override
            public HttpData<T> doInBackground() throws Throwable {
                return HttpRequests.post(path, body, type.getType());
            }

            @Override
            public void onSuccess(HttpData<T> data) {
                // Code 0 means success and gives a null error; any other code passes the server's
                // msg as the error.
                answer.accept(data, data.getCode() == 0 ? null : data.getMsg());
            }

            @Override
            public void onFail(Throwable t) {
                // Network or parse failures pass null data and the exception's message, or the
                // text null when it has none.
                answer.accept(null, String.valueOf(t.getMessage()));
            }
        });
    }
}
