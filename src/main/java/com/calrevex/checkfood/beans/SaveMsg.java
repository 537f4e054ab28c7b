package com.calrevex.checkfood.beans;

/**
 * A pushed message as stored on the device, with the time it was received.
 */
public class SaveMsg {
    private String title;
    private String content;
    private long saveTime;

    /**
     * All fields are set here and never change afterwards.
     */
    public SaveMsg(String title, String content, long saveTime) {
        this.title = title;
        this.content = content;
        this.saveTime = saveTime;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getSaveTime() {
        return saveTime;
    }
}
