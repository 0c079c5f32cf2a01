/*
 * A message with an id, a title, content and a push time string. The accessors use the short names
 * getId, getTime, getContent and getTitle over the msgOid, pushDate, msgContent and msgTitle
 * fields.
 */
package com.brarobex.data;

import java.io.Serializable;

public class MessageInfo implements Serializable {

    private int msgOid;

    private String msgContent;

    private String msgTitle;

    /**
     * Stored as text; this class does no date parsing.
     */
    private String pushDate;

    public String getContent() {
        return msgContent;
    }

    public int getId() {
        return msgOid;
    }

    public String getTime() {
        return pushDate;
    }

    public String getTitle() {
        return msgTitle;
    }

    public void setContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setId(int msgOid) {
        this.msgOid = msgOid;
    }

    public void setTime(String pushDate) {
        this.pushDate = pushDate;
    }

    public void setTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }
}
