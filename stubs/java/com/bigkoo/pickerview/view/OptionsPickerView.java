/** Stand-in for Android-PickerView's OptionsPickerView (not served here): up to three linked option wheels; confirm reports the chosen indexes. */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * setPicker makes one wheel per non-null column. Whenever any wheel moves, fill() reloads each
 * later column from the options under the current choices. An empty or null list still shows one
 * blank item, and a column left out reports index 0.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener mListener;
    private final NumberPicker[] mPickers = new NumberPicker[3];
    private List<T> mOptions1;
    private List<List<T>> mOptions2;
    private List<List<List<T>>> mOptions3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String cancelText, String submitText,
                             String titleText, boolean outSideCancelable) {
        super(context, cancelText, submitText, titleText, outSideCancelable, null);
        mListener = listener;
    }

    /** options2 and options3 hang under each option of the column before them; null leaves the column out. */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        mOptions1 = options1;
        mOptions2 = options2;
        mOptions3 = options3;
        mWheels.removeAllViews();
        for (int i = 0; i < 3; i++) mPickers[i] = null;
        mPickers[0] = addWheel(false);
        if (options2 != null) mPickers[1] = addWheel(false);
        if (options3 != null) mPickers[2] = addWheel(false);
        NumberPicker.OnValueChangeListener relink = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill();
            }
        };
        for (NumberPicker p : mPickers) if (p != null) p.setOnValueChangedListener(relink);
        fill();
    }

    private void fill() {
        int i1 = set(mPickers[0], mOptions1);
        int i2 = mOptions2 == null || mOptions2.size() <= i1 ? -1 : set(mPickers[1], mOptions2.get(i1));
        if (mOptions3 != null && i2 >= 0 && mOptions3.size() > i1 && mOptions3.get(i1).size() > i2) set(mPickers[2], mOptions3.get(i1).get(i2));
    }

    private static int set(NumberPicker picker, List<?> items) {
        if (picker == null) return -1;
        int count = items == null ? 0 : items.size();
        String[] labels = new String[Math.max(count, 1)];
        labels[0] = "";
        for (int i = 0; i < count; i++) labels[i] = String.valueOf(items.get(i));
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        return picker.getValue();
    }

    private int value(int column) {
        return mPickers[column] == null ? 0 : mPickers[column].getValue();
    }

    @Override
    protected void onSubmit(View v) {
        if (mListener != null) mListener.onOptionsSelect(value(0), value(1), value(2), v);
    }
}
