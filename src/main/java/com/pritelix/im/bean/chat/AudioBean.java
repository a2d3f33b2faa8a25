/*
 * Holds a recorded audio clip as a local path string and a length, both as plain mutable strings.
 */
package com.pritelix.im.bean.chat;

/**
 * 录音bean类
 */

public class AudioBean {
    private String audioLocalUrl;
    /**
     * The length is kept as a String, so callers must parse it themselves before doing arithmetic.
     */
    private String audioLength;

    public String getAudioLocalUrl() {
        return audioLocalUrl;
    }

    public void setAudioLocalUrl(String audioLocalUrl) {
        this.audioLocalUrl = audioLocalUrl;
    }

    public String getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(String audioLength) {
        this.audioLength = audioLength;
    }

    @Override
    public String toString() {
        return "AudioBean{" +
                "audioLocalUrl='" + audioLocalUrl + '\'' +
                ", audioLength='" + audioLength + '\'' +
                '}';
    }
}
