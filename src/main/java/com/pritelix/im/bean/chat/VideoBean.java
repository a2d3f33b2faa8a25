/*
 * Holds the four values of a video message as strings; the long overloads of setVideoLength and
 * setSize store a number as text, and toString prints every field for logging.
 */
package com.pritelix.im.bean.chat;

import java.io.Serializable;

/**
 * Content of a video chat message (type 4): video and thumbnail paths or URLs, length and size.
 */
public class VideoBean implements Serializable {
    private String videoUrl;
    private String imgUrl;
    /**
     * Kept as text so a length read from JSON and one set from a number are stored the same way.
     */
    private String videoLength;
    private String size;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    /** Stores a numeric length as its decimal text. */
    public void setVideoLength(long videoLength) {
        // For example, 15000 is stored as "15000"; getVideoLength always returns the text form.
        this.videoLength = String.valueOf(videoLength);
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /** Stores a numeric size as its decimal text. */
    public void setSize(long size) {
        this.size = String.valueOf(size);
    }

    @Override
    public String toString() {
        return "VideoBean{" +
                "videoUrl='" + videoUrl + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", videoLength='" + videoLength + '\'' +
                ", size='" + size + '\'' +
                '}';
    }
}
