/*
 * Holds one row of a sectioned list: either a header with its text and index, or an item wrapping
 * t, whose headerIndex stays 0.
 */
package com.pritelix.im.bean;

public class SectionModole<T> {
    public boolean isHeader;
    public String header;
    public T t;
    public int headerIndex;

    public SectionModole(boolean isHeader, int headerIndex, String head) {
        this.isHeader = isHeader;
        this.header = head;
        this.headerIndex = headerIndex;
        this.t = null;
    }

    public SectionModole(T t) {
        this.isHeader = false;
        this.header = null;
        this.t = t;
    }

}
