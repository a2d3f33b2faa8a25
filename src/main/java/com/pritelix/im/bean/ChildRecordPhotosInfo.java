/*
 * Wraps the day groups of an album. Each PhotosBean pairs a day with its photos, and those
 * elements are the ChildRecordPhotoBean class that is stored locally. Both lists are null until
 * set.
 */
package com.pritelix.im.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the album photo request (/api/10041041): photos grouped by day.
 */
public class ChildRecordPhotosInfo implements Serializable {
    private List<PhotosBean> photos;

    public List<PhotosBean> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotosBean> photos) {
        this.photos = photos;
    }

    /**
     * The photos added on one day (adddate is yyyy-MM-dd).
     */
    public static class PhotosBean implements Serializable {
        /**
         * The day of this group. ChildRecordPhotoBean.time holds the same day for the photos shown
         * in the group.
         */
        private String adddate;
        private List<ChildRecordPhotoBean> photos;

        public String getAdddate() {
            return adddate;
        }

        public void setAdddate(String adddate) {
            this.adddate = adddate;
        }

        public List<ChildRecordPhotoBean> getPhotos() {
            return photos;
        }

        public void setPhotos(List<ChildRecordPhotoBean> photos) {
            this.photos = photos;
        }
    }
}
