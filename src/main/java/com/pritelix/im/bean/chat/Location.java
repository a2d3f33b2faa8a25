/*
 * Holds the coordinates and place text of a location message; it does no geometry or checks.
 */
package com.pritelix.im.bean.chat;

import java.io.Serializable;

/**
 * Content of a location chat message (type 5): coordinates plus a place title and address.
 */
public class Location implements Serializable {
    /**
     * Both coordinates are primitive doubles that start at 0.0, so an unset location cannot be
     * told apart from a real point at 0,0.
     */
    private double latitude;
    private double longitude;
    /**
     * Short place name, shown above subtitle.
     */
    private String title;
    private String subtitle;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public String toString() {
        // Prints all four values; null titles show as 'null'.
        return "Location{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                '}';
    }
}
