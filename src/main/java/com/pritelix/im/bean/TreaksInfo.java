/*
 * Holds the moment detail under the key "tracks" and reuses DynamicInfo.TracksBean as its type
 * instead of defining its own fields.
 */
package com.pritelix.im.bean;

import java.io.Serializable;

/**
 * Reply of the moment detail request, after the caller renamed its "track" key to "tracks".
 */
public class TreaksInfo implements Serializable {
    private DynamicInfo.TracksBean tracks;

    public DynamicInfo.TracksBean getTracks() {
        return tracks;
    }

    public void setTracks(DynamicInfo.TracksBean tracks) {
        this.tracks = tracks;
    }
}
