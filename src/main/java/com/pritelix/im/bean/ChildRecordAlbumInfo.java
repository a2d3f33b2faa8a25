/*
 * Wraps the albums of a reply. The elements are the same class the local album table stores, and
 * albums is null until set, so check it before iterating.
 */
package com.pritelix.im.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the album list request: the albums of a family.
 */
public class ChildRecordAlbumInfo implements Serializable {
    private List<ChildRecordAlbumBean> albums;

    public List<ChildRecordAlbumBean> getAlbums() {
        return albums;
    }

    public void setAlbums(List<ChildRecordAlbumBean> albums) {
        this.albums = albums;
    }
}
