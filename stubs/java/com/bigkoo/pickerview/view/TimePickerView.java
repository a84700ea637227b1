/** Stand-in for Android-PickerView's TimePickerView (not served here): year/month/day/hour/minute/second wheels as the type asks, within a range; confirm reports the date. */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * chosen() writes the wheel values into a copy of the starting date, with the month shown one
 * higher, and caps the day at the month's length; fitDays reapplies that cap when the year or
 * month changes.
 */
public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};
    private final OnTimeSelectListener mListener;
    private final Calendar mDate, mStart, mEnd;
    private final NumberPicker[] mPickers = new NumberPicker[6];

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, String cancelText, String submitText,
                          String titleText, boolean outSideCancelable, boolean cyclic, Calendar start, Calendar end,
                          Calendar date, View.OnClickListener cancelListener) {
        super(context, cancelText, submitText, titleText, outSideCancelable, cancelListener);
        mListener = listener;
        mStart = start;
        mEnd = end;
        mDate = (Calendar) (date != null ? date : Calendar.getInstance()).clone();
        int[] min = {start.get(Calendar.YEAR), 1, 1, 0, 0, 0};
        int[] max = {end.get(Calendar.YEAR), 12, 31, 23, 59, 59};
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fitDays();
            }
        };
        for (int i = 0; i < 6; i++) {
            if (type != null && (i >= type.length || !type[i])) continue;
            final String label = LABELS[i];
            NumberPicker p = addWheel(cyclic);
            p.setMinValue(min[i]);
            p.setMaxValue(max[i]);
            p.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return value + label;
                }
            });
            p.setValue(mDate.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            if (i < 2) p.setOnValueChangedListener(dayRange);
            mPickers[i] = p;
        }
        fitDays();
    }

    private Calendar chosen() {
        Calendar c = (Calendar) mDate.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            if (mPickers[i] != null && i != 2) c.set(FIELDS[i], mPickers[i].getValue() - (i == 1 ? 1 : 0));
        }
        int day = mPickers[2] != null ? mPickers[2].getValue() : mDate.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c;
    }

    private void fitDays() {
        if (mPickers[2] != null) mPickers[2].setMaxValue(chosen().getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onSubmit(View v) {
        Calendar c = chosen();
        // In the library, the month, day and time wheels stop at the ends of the range. Here only
        // the year wheel follows the range, so a pick outside it is replaced at confirm by the
        // start or end Calendar object itself.
        if (c.before(mStart)) c = mStart;
        if (c.after(mEnd)) c = mEnd;
        if (mListener != null) mListener.onTimeSelect(c.getTime(), v);
    }
}
