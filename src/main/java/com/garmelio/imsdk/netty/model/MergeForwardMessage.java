/*
 * Title and inner messages of a merged forward, parsed by Gson from a type-18 message's content.
 * The inner messages can themselves be merged messages.
 */
package com.garmelio.imsdk.netty.model;

import java.util.List;

/** The content of a merged-forward message (type 18). */
public class MergeForwardMessage {
    private String title;
    private List<MsgBean> msgBeans;

    public MergeForwardMessage(String title, List<MsgBean> msgBeans) {
        this.title = title;
        this.msgBeans = msgBeans;
    }

    public String getTitle() { return title; }
    public List<MsgBean> getMsgBeans() { return msgBeans; }
}
