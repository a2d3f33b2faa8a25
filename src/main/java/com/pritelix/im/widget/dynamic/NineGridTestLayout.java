/*
 * Lays out a post's pictures as square cells and opens a full-screen pager on a tap. setUrlList
 * drops null URLs, builds one FrameLayout cell per shown picture and starts a Glide load for each.
 * onMeasure then picks the column count and cell size from the child count, and onLayout places
 * the cells row by row with those saved sizes. A thumbnail that fails to load is retried once with
 * its full-size URL, and the pager always gets every URL, not only the shown ones.
 */
package com.pritelix.im.widget.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pritelix.im.activity.ImagePagerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture grid of a dynamic (post): one picture is shown large (2/3 of the width, square),
 * four as 2 x 2, others 3 per row. Unless {@link #setIsShowAll(boolean)} is true at most nine
 * are shown and the ninth cell is marked "+N" for the rest. A tap opens ImagePagerActivity on
 * the full-size pictures (thumbnail suffixes "_360x200" / "_compress" removed) at that picture,
 * with the poster's user id. An empty list hides the grid.
 */
public class NineGridTestLayout extends ViewGroup {

    private static final int MAX_SHOWN = 9;

    /**
     * Non-null URLs in the order given; the pager and the "+N" count use all of them, the cells
     * only the first shownCount().
     */
    private final List<String> urls = new ArrayList<>();
    private String userId;
    /**
     * Read only inside setUrlList, so it must be set before the URLs to change which cells exist.
     */
    private boolean showAll;
    /**
     * Gap between cells in pixels, 4 dp: at density 3 it is 12.
     */
    private int spacing;
    /**
     * columns, cellWidth and cellHeight are written by onMeasure and read by onLayout, so layout
     * depends on a measure pass having run for the current children.
     */
    private int columns = 3;
    private int cellWidth;
    private int cellHeight;

    public NineGridTestLayout(Context context) {
        super(context);
        init();
    }

    public NineGridTestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NineGridTestLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        spacing = (int) (4 * getResources().getDisplayMetrics().density);
    }

    /** Whether all pictures are shown (true) or at most nine (false). */
    public void setIsShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    /** Shows these picture URLs (thumbnails) of the post by userId. */
    public void setUrlList(List<String> urlList, String userId) {
        this.userId = userId;
        // Clearing the list and removing every child makes each call rebuild the grid from scratch
        // instead of adding to a previous one.
        urls.clear();
        if (urlList != null) {
            for (String url : urlList) {
                if (url != null) {
                    urls.add(url);
                }
            }
        }
        removeAllViews();
        // With no usable URL (a null list or only nulls) the grid takes no space at all.
        if (urls.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        int shown = shownCount();
        for (int i = 0; i < shown; i++) {
            addView(createCell(i, shown));
        }
        requestLayout();
    }

    private int shownCount() {
        return showAll ? urls.size() : Math.min(MAX_SHOWN, urls.size());
    }

    private View createCell(final int index, int shown) {
        FrameLayout cell = new FrameLayout(getContext());
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(0xFFEEEEEE);
        cell.addView(image, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // With 12 URLs and showAll false, shown is 9 and more is 3, so only the cell at index 8
        // gets a "+3" overlay; with showAll true more is 0 and no overlay appears.
        int more = urls.size() - shown;
        if (index == shown - 1 && more > 0) {
            TextView label = new TextView(getContext());
            label.setText("+" + more);
            label.setTextColor(Color.WHITE);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            label.setGravity(Gravity.CENTER);
            label.setBackgroundColor(0x66000000);
            cell.addView(label, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // The index is the picture's position in the full list, so tapping the "+N" cell opens the
        // pager at the ninth picture with the rest still reachable.
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPager(index);
            }
        });
        loadImage(image, urls.get(index));
        return cell;
    }

    private void loadImage(final ImageView image, final String url) {
        final String original = originalUrl(url);
        try {
            Glide.with(getContext()).load(url).centerCrop()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                                   boolean isFirstResource) {
                            // When the URL has no thumbnail suffix, original equals url and no
                            // retry happens, so a failing full-size URL is loaded only once.
                            if (!original.equals(url)) {
                                // the thumbnail is missing: show the original picture
                                image.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Posting runs this second load after the failed request's
                                        // callback has returned, instead of starting a new request
                                        // on the same view from inside it.
                                        loadPlain(image, original);
                                    }
                                });
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                                       Target<GlideDrawable> target,
                                                       boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(image);
        } catch (IllegalArgumentException e) {
            // the activity is already destroyed
        }
    }

    private void loadPlain(ImageView image, String url) {
        try {
            Glide.with(getContext()).load(url).centerCrop().into(image);
        } catch (IllegalArgumentException e) {
            // the activity is already destroyed
        }
    }

    /** The full-size picture URL of a thumbnail URL. */
    static String originalUrl(String url) {
        // Only a ".jpg" ending is rewritten: "a_360x200.jpg" and "a_compress.jpg" both become
        // "a.jpg", while a URL with neither suffix comes back unchanged.
        return url.replace("_360x200.jpg", ".jpg").replace("_compress.jpg", ".jpg");
    }

    private void openPager(int index) {
        String[] full = new String[urls.size()];
        for (int i = 0; i < full.length; i++) {
            full[i] = originalUrl(urls.get(i));
        }
        Context context = getContext();
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, full);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, index);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_USERID, userId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no width from the parent the screen width is used, so the cell size is never worked
        // out from zero.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        int available = width - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        if (count == 0 || available <= 0) {
            setMeasuredDimension(width, getPaddingTop() + getPaddingBottom());
            return;
        }
        // With 1080 px available and 12 px spacing: one picture gives a 720 px square; four give
        // columns 2 and cells of (1080 - 24) / 3 = 352, so the 2 x 2 block fills about two thirds
        // of the width; five give 3 columns, (5 + 2) / 3 = 2 rows and height 2 * 352 + 12 = 716
        // plus padding.
        if (count == 1) {
            columns = 1;
            cellWidth = available * 2 / 3;
        } else {
            columns = count == 4 ? 2 : 3;
            cellWidth = (available - spacing * 2) / 3;
        }
        cellHeight = cellWidth;
        int rows = (count + columns - 1) / columns;
        int height = rows * cellHeight + (rows - 1) * spacing + getPaddingTop() + getPaddingBottom();
        int childW = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int childH = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childW, childH);
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            int col = i % columns;
            // Cells go left to right and wrap every columns children; with 4 children and columns
            // 2, child 2 sits at row 1, column 0.
            int left = getPaddingLeft() + col * (cellWidth + spacing);
            int top = getPaddingTop() + row * (cellHeight + spacing);
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
    }
}
