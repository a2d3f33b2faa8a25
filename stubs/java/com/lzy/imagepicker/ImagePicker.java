/*
 * Stand-in for the ImagePicker library (com.lzy.imagepicker), written from the app's calls.
 * Not the library's code.
 */
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

/**
 * Process-wide picker settings, read by {@link com.lzy.imagepicker.ui.ImageGridActivity}.
 * Only the image loader, multi mode and select limit affect that activity; the camera, crop
 * and output settings are kept but not acted on (the stand-in neither shoots nor crops).
 */
public class ImagePicker {

    /** Intent extra holding the picked images, an ArrayList of ImageItem. */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    /** Result code ImageGridActivity returns when images were picked. */
    public static final int RESULT_CODE_ITEMS = 1004;

    private static final ImagePicker INSTANCE = new ImagePicker();

    private ImageLoader imageLoader;
    private boolean multiMode = true;
    private int selectLimit = 9;
    private boolean showCamera;
    private boolean crop;
    private boolean saveRectangle;
    private int focusWidth;
    private int focusHeight;
    private int outPutX;
    private int outPutY;

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public synchronized void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public synchronized ImageLoader getImageLoader() {
        return imageLoader;
    }

    /** false lets the user pick a single image, which is returned at once. */
    public synchronized void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public synchronized boolean isMultiMode() {
        return multiMode;
    }

    public synchronized void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public synchronized int getSelectLimit() {
        return selectLimit;
    }

    public synchronized void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public synchronized void setCrop(boolean crop) {
        this.crop = crop;
    }

    public synchronized void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    public synchronized void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public synchronized void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public synchronized void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public synchronized void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }
}
