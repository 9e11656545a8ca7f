/*
 * Mutable data object for one chat message, read and written through Gson, including when nested
 * inside MergeForwardMessage JSON. It does not override equals or hashCode, so adapters' selection
 * lists and indexOf match messages by identity. The transient play and progress fields hold
 * playback state only in memory.
 */
package com.garmelio.imsdk.netty.model;

/** A chat message: fp is its key, chatId its conversation here, filePath its file's server path. */
public class MsgBean {
    private String fp;
    private String sMsgId;
    private String chatId;
    private int messageType;
    private String content;
    private String fromRealUid;
    private String fromName;
    private String fromAvatar;
    private boolean meSend;
    private long time;
    private String filePath;
    private String thumbPath;
    private String localFilePath;
    private String fileName;
    private long fileSize;
    private int duration;
    private MsgBean quote;
    /**
     * Gson skips transient fields by default, so playback state is never stored or sent.
     * BaseMessageHolder shows progress only while play is true.
     */
    private transient boolean play;
    private transient int progress;

    /**
     * No-argument constructor used for creating empty instances, such as by Gson.
     */
    public MsgBean() { }

    /**
     * Fields not set here, such as sender name, avatar, file fields and quote, keep their defaults
     * of null, 0 or false.
     */
    public MsgBean(String chatId, String fp, int messageType, String content, String fromRealUid, boolean meSend, long time) {
        this.chatId = chatId;
        this.fp = fp;
        this.messageType = messageType;
        this.content = content;
        this.fromRealUid = fromRealUid;
        this.meSend = meSend;
        this.time = time;
    }

    public String getFp() { return fp; }
    public void setFp(String fp) { this.fp = fp; }
    public String getsMsgId() { return sMsgId; }
    public void setsMsgId(String sMsgId) { this.sMsgId = sMsgId; }
    public String getChatId() { return chatId; }
    public void setChatId(String chatId) { this.chatId = chatId; }
    /**
     * BaseMessageHolder branches on this value: 1 and 2 show a thumbnail, 4 voice, 5 file, and 18
     * a merged forward.
     */
    public int getMessageType() { return messageType; }
    public void setMessageType(int messageType) { this.messageType = messageType; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getFromRealUid() { return fromRealUid; }
    public void setFromRealUid(String fromRealUid) { this.fromRealUid = fromRealUid; }
    public String getFromName() { return fromName; }
    public void setFromName(String fromName) { this.fromName = fromName; }
    public String getFromAvatar() { return fromAvatar; }
    public boolean isMeSend() { return meSend; }
    public void setMeSend(boolean meSend) { this.meSend = meSend; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getThumbPath() { return thumbPath; }
    public String getLocalFilePath() { return localFilePath; }
    public void setLocalFilePath(String localFilePath) { this.localFilePath = localFilePath; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    /**
     * BaseMessageHolder prints it followed by a double-quote mark.
     */
    public int getDuration() { return duration; }
    /**
     * The quoted message, shown beneath the row by BaseMessageHolder. There is no setter, so it is
     * filled only by deserialization.
     */
    public MsgBean getQuote() { return quote; }
    public boolean isPlay() { return play; }
    public void setPlay(boolean play) { this.play = play; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
}
