package com.garmelio.imsdk.netty.model;

import java.util.List;

/** A system notice's content: title, text and image urls. */
public class SystemNoticeMessage {
    private String title;
    private String notice;
    private List<String> images;

    public String getTitle() { return title; }
    public String getNotice() { return notice; }
    public List<String> getImages() { return images; }
}
