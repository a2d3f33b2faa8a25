/*
 * Loads the EmojiOne people emojis once, trims them to 5 pages, and shows them in a ViewPager
 * whose pages are built on demand by EmoPagerAdapter. Each page is a 7-column GridView backed by
 * EmoGridAdapter over a 20-emoji sublist, with the 21st cell as a delete key. Page changes are
 * forwarded to the EmoDorView with the current index and pageCount. Taps go to the listener set by
 * initializeListener and are ignored until one is set.
 */
package com.pritelix.im.widget.chat;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.one.category.PeopleCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The chat emoji panel: pages of 3 x 7 cells (20 EmojiOne "people" emojis and a delete key) in a
 * ViewPager with page dots below. A tap reports the emoji's unicode text and drawable resource,
 * or the delete key, to the {@link OnEmoClickListener}.
 */
public class EmotView extends LinearLayout {

    private static final int COLUMNS = 7;
    private static final int ROWS = 3;
    /**
     * One cell of the 21 is kept for the delete key, so a page holds 20 emojis.
     */
    private static final int PER_PAGE = COLUMNS * ROWS - 1;
    private static final int MAX_PAGES = 5;

    private OnEmoClickListener listener;
    private final List<Emoji> emojis = new ArrayList<>();
    private ViewPager pager;
    private EmoDorView dots;
    private int pageCount;

    public EmotView(Context context) {
        super(context);
        init();
    }

    public EmotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // If loading the emoji set throws, the list stays empty and the single page shows only the
        // delete key.
        try {
            emojis.addAll(Arrays.asList(new PeopleCategory().getEmojis()));
        } catch (RuntimeException e) {
            // no emoji set available: the panel shows only the delete key
        }
        int max = PER_PAGE * MAX_PAGES;
        // Caps the list at 20 * 5 = 100 emojis by dropping from the end.
        while (emojis.size() > max) {
            emojis.remove(emojis.size() - 1);
        }
        // Rounds up: 45 emojis give (45 + 19) / 20 = 3 pages. An empty list still gives 1 page, so
        // the pager and dots never get zero.
        pageCount = Math.max(1, (emojis.size() + PER_PAGE - 1) / PER_PAGE);

        pager = new ViewPager(getContext());
        int cell = (int) (44 * density);
        // Pager height is three 44 dp rows plus the grid's 8 dp top and bottom padding.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, cell * ROWS + (int) (16 * density)));
        pager.setAdapter(new EmoPagerAdapter());

        dots = new EmoDorView(getContext());
        addView(dots, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (16 * density)));
        dots.notifyDataChanged(0, pageCount);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                dots.notifyDataChanged(position, pageCount);
            }
        });
    }

    /** Sets who receives emoji and delete taps. */
    public void initializeListener(OnEmoClickListener listener) {
        this.listener = listener;
    }

    private class EmoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Page 2, for example, covers emojis 40 up to 59, with to cut at the list size on the
            // last page. subList views the shared list, which is not changed after init.
            int from = position * PER_PAGE;
            int to = Math.min(emojis.size(), from + PER_PAGE);
            // from < to fails only when the list is empty, and then an empty list is used.
            final List<Emoji> page = from < to ? emojis.subList(from, to) : new ArrayList<Emoji>();
            float density = getResources().getDisplayMetrics().density;
            GridView grid = new GridView(getContext());
            grid.setNumColumns(COLUMNS);
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            int pad = (int) (8 * density);
            grid.setPadding(pad, pad, pad, pad);
            grid.setSelector(new android.graphics.drawable.ColorDrawable(0));
            grid.setAdapter(new EmoGridAdapter(page));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    if (listener == null) {
                        return;
                    }
                    // Cell 20 is the delete key. Cells past the page's emojis do nothing, and
                    // isEnabled already keeps them from being clicked.
                    if (pos == PER_PAGE) {
                        listener.onDeleteButtonClick();
                    } else if (pos < page.size()) {
                        Emoji emoji = page.get(pos);
                        listener.onNormalEmoClick(emoji.getUnicode(), emoji.getResource());
                    }
                }
            });
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** Cells 0..PER_PAGE-1 are emojis (or empty), the last cell is the delete key. */
    private class EmoGridAdapter extends BaseAdapter {
        private final List<Emoji> page;

        EmoGridAdapter(List<Emoji> page) {
            this.page = page;
        }

        @Override
        public int getCount() {
            return PER_PAGE + 1;
        }

        @Override
        public Object getItem(int position) {
            return position < page.size() ? page.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Blank cells on a short last page are disabled, so they cannot be selected or
            // clicked.
            return position == PER_PAGE || position < page.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is created for every cell and convertView is not reused; with 21 cells
            // per page the cost is small.
            float density = getResources().getDisplayMetrics().density;
            int height = (int) (44 * density);
            if (position == PER_PAGE) {
                TextView delete = new TextView(getContext());
                delete.setText("\u232B");
                delete.setGravity(Gravity.CENTER);
                delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                delete.setTextColor(0xFF888888);
                delete.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, height));
                return delete;
            }
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int pad = (int) (8 * density);
            image.setPadding(pad, pad, pad, pad);
            image.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, height));
            if (position < page.size()) {
                image.setImageResource(page.get(position).getResource());
            }
            return image;
        }
    }

    /** Receives taps on the emoji panel. */
    public interface OnEmoClickListener {
        void onEmoAddMoreClick();

        void onNormalEmoClick(String emo, int res);

        void onDeleteButtonClick();
    }
}
