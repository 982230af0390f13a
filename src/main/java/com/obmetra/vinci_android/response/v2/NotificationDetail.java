/*
 * One notification: id, content, sender name, a read flag and the time it was read as a string;
 * read is boxed, so it may be null.
 */
package com.obmetra.vinci_android.response.v2;

public class NotificationDetail {
    private Integer id;
    private String content;
    private String senderName;
    private Boolean read;
    private String readAt;

    public Integer getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getSenderName() {
        return senderName;
    }

    public Boolean getRead() {
        return read;
    }

    public String getReadAt() {
        return readAt;
    }
}
