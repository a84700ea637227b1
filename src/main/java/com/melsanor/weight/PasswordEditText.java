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
    private final int codeLength;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // an EditText has a length filter of its own (5000) when none is set
        codeLength = attrs == null ? 4 : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 4);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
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
                    listener.onTextChange(s.toString(), s.length() == codeLength);
                }
            }
        });
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.listener = listener;
    }
}
