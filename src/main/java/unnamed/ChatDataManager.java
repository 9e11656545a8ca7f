/*
 * Keeps chat messages in a local SQLite database, one row per chat and fp holding the whole
 * message as Gson JSON, plus contacts and one read mark per chat. getInstance returns null until
 * init has run. Writes go through saveMessage, the delete methods and setReadMark. Reads go
 * through query, which turns each row's JSON back into a message, and through findMessage, which
 * also searches inside merged forwards with find.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garmelio.imsdk.netty.model.MergeForwardMessage;
import com.garmelio.imsdk.netty.model.MsgBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The local store: messages (by chat id and fp, as JSON), contacts and read marks. */
public final class ChatDataManager extends SQLiteOpenHelper {
    private static ChatDataManager instance;

    private ChatDataManager(Context context) { super(context, "chat.db", null, 1); }
    public static synchronized void init(Context context) { instance = new ChatDataManager(context); }
    public static synchronized ChatDataManager getInstance() { return instance; }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key (chat_id, fp) makes saving the same message again replace its row; time is kept
        // outside the JSON so queries can filter and order on it.
        db.execSQL("CREATE TABLE messages (chat_id TEXT NOT NULL, fp TEXT NOT NULL, s_msg_id TEXT, time INTEGER, json TEXT, PRIMARY KEY (chat_id, fp))");
        db.execSQL("CREATE TABLE contacts (owner TEXT NOT NULL, user_id TEXT NOT NULL, json TEXT, PRIMARY KEY (owner, user_id))");
        db.execSQL("CREATE TABLE read_marks (chat_id TEXT PRIMARY KEY, fp TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    public void saveMessage(MsgBean msg) {
        // Values follow the table's column order, and a message already stored under this chat and
        // fp is overwritten.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO messages VALUES (?, ?, ?, ?, ?)",
                new Object[]{msg.getChatId(), msg.getFp(), msg.getsMsgId(), msg.getTime(), GsonHelper.getGson().toJson(msg)});
    }

    /** The chat's message of fp, or the one nested in its merged forwards. */
    public MsgBean findMessage(String chatId, String fp) {
        // LIKE picks every row whose JSON holds fp anywhere, so a merged forward that nests the
        // message is found too; fp = ? is 1 for the exact row, so DESC puts that row first and
        // find returns it before searching nested copies.
        return find(query("SELECT json FROM messages WHERE chat_id = ? AND json LIKE ? ORDER BY fp = ? DESC", chatId, "%" + fp + "%", fp), fp);
    }

    public static MsgBean find(List<MsgBean> list, String fp) {
        for (MsgBean msg : list) {
            // Type 18 content is parsed as a merged forward and its messages are searched the same
            // way, to any depth; other types without a matching fp give null and the loop moves
            // on.
            MsgBean found = fp.equals(msg.getFp()) ? msg : msg.getMessageType() == 18
                    ? find(GsonHelper.getGson().fromJson(msg.getContent(), MergeForwardMessage.class).getMsgBeans(), fp) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The newest limit messages of the chat older than before, oldest first. */
    public List<MsgBean> queryMessages(String chatId, long before, int limit) {
        // The inner query takes the newest limit rows before the given time and the outer one puts
        // them oldest first: for a chat of 50 messages, Long.MAX_VALUE and 20 return the 31st to
        // the 50th.
        return query("SELECT json FROM (SELECT json, time FROM messages WHERE chat_id = ? AND time < ? ORDER BY time DESC LIMIT ?) ORDER BY time",
                chatId, String.valueOf(before), String.valueOf(limit));
    }

    public int countMessages(String chatId) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM messages WHERE chat_id = ?", new String[]{chatId})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public void deleteMessage(String chatId, String fp) {
        getWritableDatabase().delete("messages", "chat_id = ? AND fp = ?", new String[]{chatId, fp});
    }

    public void deleteBySMsgId(String chatId, String sMsgId) {
        getWritableDatabase().delete("messages", "chat_id = ? AND s_msg_id = ?", new String[]{chatId, sMsgId});
    }

    public void deleteChat(String chatId) {
        getWritableDatabase().delete("messages", "chat_id = ?", new String[]{chatId});
    }

    public void updateLocalFilePath(String chatId, String fp, String path) {
        // Sets the path on the found message and rewrites the JSON of the row with this chat and
        // fp; nothing happens when no message matches.
        MsgBean msg = findMessage(chatId, fp);
        if (msg != null) {
            msg.setLocalFilePath(path);
            getWritableDatabase().execSQL("UPDATE messages SET json = ? WHERE chat_id = ? AND fp = ?", new Object[]{GsonHelper.getGson().toJson(msg), chatId, fp});
        }
    }

    /** files/download/chatId/fp_name: same-named files don't clash. */
    public String getDownloadPath(String chatId, MsgBean msg) {
        // Each chat gets its own folder, created if missing, and the fp prefix keeps names apart:
        // fp abc and file a_b.pdf give abc_a_b.pdf.
        File dir = new File(ChatManager.getInstance().getContext().getFilesDir(), "download/" + chatId);
        dir.mkdirs();
        return dir + "/" + msg.getFp() + "_" + msg.getFileName();
    }

    public void setReadMark(String chatId, String fp) {
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO read_marks VALUES (?, ?)", new Object[]{chatId, fp});
    }

    private List<MsgBean> query(String sql, String... args) {
        List<MsgBean> list = new ArrayList<>();
        // The cursor closes when the loop ends or parsing throws; each row's first column is read
        // as message JSON.
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                list.add(GsonHelper.getGson().fromJson(c.getString(0), MsgBean.class));
            }
        }
        return list;
    }
}
