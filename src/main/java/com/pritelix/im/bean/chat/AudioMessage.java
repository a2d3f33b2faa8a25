/*
 * Groups a list of audio URL strings with one shared length and a type flag that marks where the
 * list came from.
 */
package com.pritelix.im.bean.chat;

import java.util.List;

public class AudioMessage {
    private int type;//0为本地的语音列表集合,1为数据库查询到的语音列表集合
    private int audioLength;
    private List<String> audioUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(int audioLength) {
        this.audioLength = audioLength;
    }

    /**
     * getUrl and setUrl read and write the audioUrl field under a different name, and the setter
     * stores the caller's list itself.
     */
    public List<String> getUrl() {
        return audioUrl;
    }

    public void setUrl(List<String> url) {
        this.audioUrl = url;
    }

    /**
     * The output leaves out type, so two messages from different sources can print the same.
     */
    @Override
    public String toString() {
        return "AudioMessage{" +
                "audioLength=" + audioLength +
                ", url=" + audioUrl +
                '}';
    }
}
