/*
 * Stand-in for the ImagePicker library's ImageItem (com.lzy.imagepicker.bean), written from the
 * app's calls. Not the library's code.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/** One picked image. Serializable so a list of them travels in an Intent extra. */
public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Absolute file path of the image. */
    public String path;
    /** Display name of the image file. */
    public String name;

    @Override
    public String toString() {
        return "ImageItem{path=" + path + ", name=" + name + "}";
    }
}
