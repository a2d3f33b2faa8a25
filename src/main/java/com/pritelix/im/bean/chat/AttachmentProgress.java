/*
 * Holds a progress snapshot for one attachment transfer: a key, an FCMessage.FCStatus value, and a
 * total size and current size as longs. It is a plain mutable holder whose setters overwrite
 * fields one at a time, so a reader can see a new status paired with old sizes.
 */
package com.pritelix.im.bean.chat;

import com.pritelix.im.bean.FCMessage;

public class AttachmentProgress {

    private String key;
    private FCMessage.FCStatus status;
    private long totalsize;
    private long currentSize;

    public AttachmentProgress() {

    }

    /**
     * Leaves totalsize and currentSize at 0, so any ratio computed from them must handle a zero
     * total.
     */
    public AttachmentProgress(String key, FCMessage.FCStatus status) {
        this.key = key;
        this.status = status;
    }

    /**
     * Sizes are stored as given, with no check that currentSize is at most totalsize or that
     * either is non-negative.
     */
    public AttachmentProgress(String key, FCMessage.FCStatus status, long totalsize, long currentSize) {
        this.key = key;
        this.status = status;
        this.totalsize = totalsize;
        this.currentSize = currentSize;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public FCMessage.FCStatus getStatus() {
        return status;
    }

    public void setStatus(FCMessage.FCStatus status) {
        this.status = status;
    }

    public long getTotalsize() {
        return totalsize;
    }

    public void setTotalsize(long totalsize) {
        this.totalsize = totalsize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    /**
     * Prints all four fields, with the key in quotes.
     */
    @Override
    public String toString() {
        return "AttachmentProgress{" +
                "key='" + key + '\'' +
                ", status=" + status +
                ", totalsize=" + totalsize +
                ", currentSize=" + currentSize +
                '}';
    }
}
