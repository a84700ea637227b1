/**
 * Stand-in for CalendarView (not served here): a month grid of days, or only the selected day's week when its
 * height holds fewer than six rows; days marked with addSchemeDate get a dot; a tap selects a day, a sideways
 * fling moves a month (a week); each selection is reported to the listener.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class CalendarView extends View {
    public interface OnCalendarSelectListener {
        /**
         * This stub never calls this, as it has no date range; the library calls it when a tapped
         * day lies outside its set minimum and maximum dates.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    /**
     * Weeks start on Monday in this stub, while the library starts them on Sunday unless told
     * otherwise.
     */
    private static final String WEEK = "一二三四五六日";
    private static final int ACCENT = Color.parseColor("#FC8D40");
    private final float mDensity = getResources().getDisplayMetrics().density;
    private final float mLabelHeight = 24 * mDensity, mRowHeight = 44 * mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Set<String> mSchemes = new HashSet<>();
    private final java.util.Calendar mSelected = java.util.Calendar.getInstance();
    private final GestureDetector mGestures;
    private OnCalendarSelectListener mListener;
    private boolean mWeekMode;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                java.util.Calendar day = dayAt(e.getX(), e.getY());
                if (day != null) select(day, true);
                return day != null;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) < Math.abs(velocityY)) return false;
                java.util.Calendar day = (java.util.Calendar) mSelected.clone();
                int step = velocityX < 0 ? 1 : -1;
                if (mWeekMode) {
                    day.add(java.util.Calendar.DAY_OF_MONTH, 7 * step);
                } else {
                    day.set(java.util.Calendar.DAY_OF_MONTH, 1);
                    day.add(java.util.Calendar.MONTH, step);
                }
                select(day, false);
                return true;
            }
        });
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mListener = listener;
    }

    public void addSchemeDate(Calendar calendar) {
        mSchemes.add(key(calendar.getYear(), calendar.getMonth(), calendar.getDay()));
        invalidate();
    }

    /** month is 1..12. */
    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll) {
        // smoothScroll is ignored here and in scrollToCurrent, so the grid jumps at once, where
        // the library can animate the page change.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        select(c, false);
    }

    public void scrollToCurrent(boolean smoothScroll) {
        select(java.util.Calendar.getInstance(), false);
    }

    private static String key(int year, int month, int day) {
        return year + "-" + month + "-" + day;
    }

    private void select(java.util.Calendar day, boolean isClick) {
        mSelected.setTimeInMillis(day.getTimeInMillis());
        invalidate();
        if (mListener == null) return;
        Calendar c = new Calendar();
        c.setYear(day.get(java.util.Calendar.YEAR));
        c.setMonth(day.get(java.util.Calendar.MONTH) + 1);
        c.setDay(day.get(java.util.Calendar.DAY_OF_MONTH));
        mListener.onCalendarSelect(c, isClick);
    }

    /** The first cell: the Monday starting the selected week, or the Monday on or before the 1st of the month. */
    private java.util.Calendar firstCell() {
        java.util.Calendar c = (java.util.Calendar) mSelected.clone();
        if (!mWeekMode) c.set(java.util.Calendar.DAY_OF_MONTH, 1);
        c.add(java.util.Calendar.DAY_OF_MONTH, -((c.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7));
        return c;
    }

    private java.util.Calendar dayAt(float x, float y) {
        if (y < mLabelHeight || getWidth() == 0) return null;
        int row = (int) ((y - mLabelHeight) / mRowHeight), col = (int) (x * 7 / getWidth());
        if (row >= (mWeekMode ? 1 : 6) || col > 6) return null;
        java.util.Calendar c = firstCell();
        c.add(java.util.Calendar.DAY_OF_MONTH, row * 7 + col);
        return c;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int full = (int) (mLabelHeight + 6 * mRowHeight);
        int height = resolveSize(full, heightMeasureSpec);
        // Week mode follows only the measured height here, where the library switches between
        // month and week view through the expand and collapse state of its CalendarLayout.
        mWeekMode = height < full;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f;
        mPaint.setTextSize(12 * mDensity);
        mPaint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) canvas.drawText(WEEK.substring(i, i + 1), cell * (i + 0.5f), mLabelHeight * 0.7f, mPaint);
        java.util.Calendar today = java.util.Calendar.getInstance();
        java.util.Calendar c = firstCell();
        int month = mSelected.get(java.util.Calendar.MONTH);
        mPaint.setTextSize(15 * mDensity);
        for (int i = 0; i < (mWeekMode ? 7 : 42); i++, c.add(java.util.Calendar.DAY_OF_MONTH, 1)) {
            float cx = cell * (i % 7 + 0.5f), cy = mLabelHeight + mRowHeight * (i / 7 + 0.5f);
            boolean selected = sameDay(c, mSelected);
            if (selected) {
                mPaint.setColor(ACCENT);
                canvas.drawCircle(cx, cy, Math.min(cell, mRowHeight) * 0.4f, mPaint);
            }
            mPaint.setColor(selected ? Color.WHITE : sameDay(c, today) ? ACCENT
                    : mWeekMode || c.get(java.util.Calendar.MONTH) == month ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawText(String.valueOf(c.get(java.util.Calendar.DAY_OF_MONTH)), cx, cy + 5 * mDensity, mPaint);
            if (mSchemes.contains(key(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH)))) {
                mPaint.setColor(selected ? Color.WHITE : ACCENT);
                canvas.drawCircle(cx, cy + 12 * mDensity, 2 * mDensity, mPaint);
            }
        }
    }

    private static boolean sameDay(java.util.Calendar a, java.util.Calendar b) {
        return a.get(java.util.Calendar.YEAR) == b.get(java.util.Calendar.YEAR)
                && a.get(java.util.Calendar.DAY_OF_YEAR) == b.get(java.util.Calendar.DAY_OF_YEAR);
    }
}
