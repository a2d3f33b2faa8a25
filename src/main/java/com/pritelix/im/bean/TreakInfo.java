/*
 * Wraps the publish reply in one field, whose TrackBean gives the id and add date of the new
 * moment.
 */
package com.pritelix.im.bean;

import java.io.Serializable;

/**
 * Reply of the publish request (/api/10031002): the new moment.
 */
public class TreakInfo implements Serializable {
    private TrackBean track;

    public TrackBean getTrack() {
        return track;
    }

    public void setTrack(TrackBean track) {
        this.track = track;
    }

    /**
     * Id and date of the new moment.
     */
    public static class TrackBean implements Serializable {
        /**
         * A long, so ids beyond the int range still fit.
         */
        private long trackid;
        /**
         * Kept as the text the reply sent; this class never parses it into a date.
         */
        private String adddate;

        public long getTrackid() {
            return trackid;
        }

        public void setTrackid(long trackid) {
            this.trackid = trackid;
        }

        public String getAdddate() {
            return adddate;
        }

        public void setAdddate(String adddate) {
            this.adddate = adddate;
        }
    }
}
