package com.melsanor.weight;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Entry of a digit code (android:maxLength digits, 4 when not set); the listener hears every change
 * and whether the code is complete.
 */
public class PasswordEditText extends AppCompatEditText {

    public interface OnTextChangeListener {
        void onTextChange(String value, boolean isFinish);
    }

    private OnTextChangeListener listener;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        if (getCodeLength() == 0) {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onTextChange(s.toString(), s.length() == getCodeLength());
                }
            }
        });
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.listener = listener;
    }

    private int getCodeLength() {
        for (InputFilter filter : getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                return ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        return 0;
    }
}
