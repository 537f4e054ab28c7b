/*
 * Holds one long message time, given at construction and replaceable through its setter.
 */
package com.calrevex.checkfood.beans;

public class BeanMessage {
    private long msgTime;

    public BeanMessage(long msgTime) {
        this.msgTime = msgTime;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }
}
