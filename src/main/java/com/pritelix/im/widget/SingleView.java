/*
 * Builds a fixed vertical cell in code, with a 50 dp square image on top and a single-line centred
 * name under it. Callers set the text through setName and load the picture into the view returned
 * by getImage, so no layout file is involved.
 */
package com.pritelix.im.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One person cell: an avatar image above a one-line name, built in code.
 */
public class SingleView extends LinearLayout {

    private ImageView image;
    private TextView name;

    public SingleView(Context context) {
        super(context);
        init();
    }

    public SingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SingleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All sizes are given in dp and multiplied by the screen density, so at density 2 the padding
     * is 12 px and the image is 100 px square.
     */
    private void init() {
        float density = getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (6 * density);
        setPadding(pad, pad, pad, pad);

        int size = (int) (50 * density);
        image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(size, size));

        name = new TextView(getContext());
        // A long name stays on one line and ends in an ellipsis, so every cell keeps the same
        // height.
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setGravity(Gravity.CENTER);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setTextColor(0xFF333333);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (4 * density);
        addView(name, lp);
    }

    public void setName(String text) {
        name.setText(text);
    }

    /**
     * Returns the live child view, so image loading, such as from a URL, is up to the caller.
     */
    public ImageView getImage() {
        return image;
    }
}
